/* Stand-in for the ad SDK's permission dialog: asks the user to grant access in the app's settings. */
package com.bsoft.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import belrinia.cutvideo.trimvideo.mixer.R;

public class PermissionDialog {

    private PermissionDialog() {
    }

    /**
     * Shows the rationale; "go to settings" opens the app's details page for {@code requestCode},
     * cancel calls {@code onCancel}.
     */
    public static void show(Activity activity, int requestCode, DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.msg_need_permission)
                .setMessage(R.string.msg_need_write_setting_permission)
                .setPositiveButton(R.string.goto_settings, (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(android.R.string.cancel, onCancel)
                .setCancelable(false)
                .show();
    }
}
