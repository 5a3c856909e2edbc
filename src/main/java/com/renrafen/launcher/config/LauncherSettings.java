/*
 * Holds the settings and skin content provider authorities as mutable statics, which
 * setPackagePrefix rebuilds from a package prefix for callers reading them afterwards.
 */
package com.renrafen.launcher.config;

import android.text.TextUtils;

public class LauncherSettings {

    /**
     * The authority for the base Launcher settings provider.
     */
    public static String settingsAuthority = "com.renrafen.launcher.settings".intern();

    public static String skinAuthority = "com.renrafen.matrix.skin.provider";

    public static void setPackagePrefix(String prefix) {
        // An empty prefix or either default package name leaves both unchanged; prefix "a.b" gives
        // "a.b.settings" and "a.b.matrix.skin.provider".
        if (!TextUtils.isEmpty(prefix)
                && !TextUtils.equals(prefix, "com.renrafen.launcher")
                && !TextUtils.equals(prefix, "com.renrafen.launcher.lib")) {
            settingsAuthority = prefix + ".settings";
            skinAuthority = prefix + ".matrix.skin.provider";
        }
    }
}
