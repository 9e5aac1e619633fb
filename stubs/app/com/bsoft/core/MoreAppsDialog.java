/* Stand-in for the ad SDK's cross-promotion "more apps" screen: lists no apps. */
package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class MoreAppsDialog extends DialogFragment {

    private static final String TAG = "more_apps";

    public static void show(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("More apps")
                .setMessage("No other apps are listed here.")
                .setPositiveButton("Close", (dialog, which) -> dismiss())
                .create();
    }
}
