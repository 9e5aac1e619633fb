package com.belrinia.mixer.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; messages without their own tag go under "xxx".
 */
public class Logger {
    private static final String TAG = "xxx";

    private Logger() {
    }

    public static void log(String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Same as log(msg), under the caller's tag.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
