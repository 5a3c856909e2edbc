package com.renrafen.lib.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers about the app and the device.
 */
public class ToolUtils {

    /** When this app was first installed, in ms since the epoch; 0 if the package can't be read. */
    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** When this app was last updated, in ms since the epoch; 0 if the package can't be read. */
    public static long getLastUpdateTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
