/*
 * Reads the running app's label, version name and version code from the package manager, and
 * builds a user-agent style string from device build info and the current locale. The three
 * package lookups share one pattern: get the PackageManager, look up the app's own package, and
 * fall back to a fixed value ("", "can_not_find_version_name" or -1) when either is null or any
 * exception is thrown. getUserAgent catches nothing, so a failure there reaches the caller.
 */
package com.renrafen.lib.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class AppUtil {
    /**
     * get the application name of the given context
     * @param context
     * @return application name
     */
    public static final String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager == null)
                return "";

            // Flags 0 asks for no extra package details; an unknown package name throws
            // NameNotFoundException, which the catch below absorbs.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if(packageInfo == null)
                return "";
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
        }
        // Reached only after an exception was caught.
        return "";
    }

    /**
     * get the application version name of the given context
     * @param context
     */
    public static final String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager == null)
                return "can_not_find_version_name";
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if(packageInfo == null)
                return "can_not_find_version_name";
            return packageInfo.versionName;
        } catch (Exception e) {
        }
        return "can_not_find_version_name";
    }

    /**
     * get application version code
     * @param context
     */
    public static final int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager == null)
                return -1;
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            if(packageInfo == null)
                return -1;
            return packageInfo.versionCode;
        } catch (Exception e) {
        }
        // Reached only after an exception, so -1 marks both a failed lookup and a missing
        // PackageInfo.
        return -1;
    }

    /**
     * get device user agent
     * @param context
     */
    public static final String getUserAgent(Context context) {
        String model = Build.MODEL;
        if(!TextUtils.isEmpty(model)) {
            // Spaces become underscores so the model reads as one token, e.g. "Pixel 7" gives
            // "(Android;13;33;Pixel_7;en)".
            model = model.replaceAll(" ", "_");
        }

        return "(Android;" + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK
                + ";" + model + ";" +
                context.getResources().getConfiguration().locale.getLanguage() + ")";
    }
}
