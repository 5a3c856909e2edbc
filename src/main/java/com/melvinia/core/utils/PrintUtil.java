package com.melvinia.core.utils;

import android.util.Log;

/**
 * Log output of the live-wallpaper code.
 */
public class PrintUtil {
    private static final String TAG = "melvinia";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
