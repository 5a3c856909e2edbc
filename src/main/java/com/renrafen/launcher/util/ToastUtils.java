/*
 * Shows short toasts through one shared Toast built from the application context, reused with new
 * text on every call.
 */
package com.renrafen.launcher.util;

import android.widget.Toast;

import com.renrafen.launcher.LauncherApplication;

public class ToastUtils {
    private static final Toast toast = Toast.makeText(LauncherApplication.getContext(), "", Toast.LENGTH_SHORT);

    public static void showText(CharSequence text) {
        toast.setText(text);
        toast.show();
    }

    public static void showTextRes(int resId) {
        showText(LauncherApplication.getContext().getString(resId));
    }
}
