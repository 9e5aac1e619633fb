/* Stand-in for the ad SDK's exit dialog (which would also hold a native ad): asks before leaving. */
package com.bsoft.core;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;

import belrinia.cutvideo.trimvideo.mixer.R;

public class ExitDialog {

    private final Activity activity;
    private final Runnable onExit;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final int layoutRes;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        onExit = builder.onExit;
        cancelable = builder.cancelable;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
        layoutRes = builder.layoutRes;
    }

    /**
     * Shows the dialog: exit runs the exit action, cancel only closes it.
     *
     * @return whether an ad was shown with it, which is never
     */
    public boolean show() {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.setContentView(layoutRes);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            dialog.dismiss();
            onExit.run();
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return false;
    }

    public static class Builder {
        private final Activity activity;
        private final String nativeAdUnitId;
        private final Runnable onExit;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private int layoutRes;

        public Builder(Activity activity, String nativeAdUnitId, Runnable onExit) {
            this.activity = activity;
            this.nativeAdUnitId = nativeAdUnitId;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
