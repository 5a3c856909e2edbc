package com.renrafen.launcher.lib.protocol.base;

import android.text.TextUtils;
import android.util.Log;

/**
 * Debug log of the protocol between the launcher and its skins.
 */
public class Debug {

    private static final String TAG = "LauncherProtocol";

    public static void showLog(String... msgs) {
        Log.d(TAG, TextUtils.join("\n", msgs));
    }
}
