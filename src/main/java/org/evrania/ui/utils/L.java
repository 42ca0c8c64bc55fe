package org.evrania.ui.utils;

import android.util.Log;

/**
 * Log wrapper of the connectivity layer: one tag for the layer, or the caller's tag.
 */
public final class L {

    private static final String TAG = "Connectivity";

    private L() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
