/* Stand-in for the ad SDK's interstitial helper: never fills, show does nothing. */
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialHelper {

    /** The ad SDK's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private InterstitialHelper() {
    }

    /**
     * Starts a load; it always ends with no fill, reported on the main thread.
     */
    public static void load(Context context, String unitId, InterstitialLoader.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Shows the loaded interstitial; none is ever loaded, so nothing is shown.
     */
    public static void show() {
    }

    public static void release() {
    }
}
