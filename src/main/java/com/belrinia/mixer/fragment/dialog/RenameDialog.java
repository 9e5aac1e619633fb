package com.belrinia.mixer.fragment.dialog;

import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.belrinia.mixer.listener.CutDialogListener;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Asks for a file name. OK checks the trimmed name and passes it on, but leaves the dialog open:
 * the listener dismisses it once it accepts the name (it may refuse an existing file).
 */
public class RenameDialog {

    /** Characters a file name can't hold. */
    private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

    private final AppCompatDialog dialog;
    private final EditText nameEdit;
    private final CutDialogListener listener;

    public RenameDialog(Context context, CutDialogListener listener, String defaultName, String title) {
        this.listener = listener;
        dialog = new AppCompatDialog(context);
        // Must come before setContentView.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);

        TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
        titleText.setText(title);

        nameEdit = dialog.findViewById(R.id.edt_name);
        nameEdit.setText(defaultName);
        // Typing replaces the whole default name.
        nameEdit.selectAll();

        // Cancel only tells the listener; the listener does the dismissing.
        dialog.findViewById(R.id.btn_cancel_rename).setOnClickListener(v -> listener.onCloseDialog());
        dialog.findViewById(R.id.btn_ok_rename).setOnClickListener(v -> onOkClicked());
    }

    private void onOkClicked() {
        // Trimmed first, so a name of spaces only counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            listener.onNameEmpty();
            return;
        }
        for (int i = 0; i < name.length(); i++) {
            // The first rejected character ends the check, e.g. "a:b".
            if (INVALID_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
                listener.onNameInvalid();
                return;
            }
        }
        // The dialog stays open; the listener dismisses it.
        listener.onNameConfirmed(name);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
