/*
 * Wraps a title-less AppCompatDialog around the inflated dialog_detail layout and exposes that
 * view and its close button.
 */
package com.belrinia.mixer.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Shows a video's details. The caller fills the TextViews of dialog_detail through
 * getContentView() and sets what the close button does.
 */
public class DetailDialog {

    private final AppCompatDialog dialog;
    private final View contentView;

    public DetailDialog(Context context) {
        dialog = new AppCompatDialog(context);
        // Window features must be requested before setContentView, or AppCompat throws.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_detail, null);
        dialog.setContentView(contentView);
    }

    /**
     * The dialog never dismisses itself on close, so this listener must call dismiss.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.btn_close).setOnClickListener(listener);
    }

    /**
     * This is the same view the dialog shows, so text set on it appears directly.
     */
    public View getContentView() {
        return contentView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
