/*
 * Static checks that classify the running device by substring matches on Build.MANUFACTURER and
 * Build.BRAND.
 */
package com.renrafen.launcher.resolverhelper.permission.device;

import android.os.Build;
import android.text.TextUtils;

public class DeviceBrandChecker {

    public static boolean isSamsung() {
        // The first test is case-sensitive and the second lowercases, so a manufacturer spelled
        // with capitals matches only through the second.
        if (Build.MANUFACTURER.contains("samsung")
                || Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGoogleBrand() {
        String brand = Build.BRAND;
        // A null or empty brand returns false; otherwise a brand containing either word in any
        // case counts.
        if (!TextUtils.isEmpty(brand) && (brand.toLowerCase().contains("google") || brand.toLowerCase().contains("android"))) {
            return true;
        }
        return false;
    }
}
