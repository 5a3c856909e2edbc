/*
 * Keeps two notification settings in a private preferences file of their own: a one-way flag set
 * when the notification settings entry is clicked, and an integer style that defaults to 1. Writes
 * use apply, so they return before the value reaches disk.
 */
package com.renrafen.launcher.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifyConfigPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("launcher_notify_config", Context.MODE_PRIVATE);
    }

    public static boolean isNotifyClicked(Context context) {
        return getPrefs(context).getBoolean("CLICKED_NOTIFY_SETTINGS", false);
    }

    /**
     * Takes no value and only writes true, so nothing in this class clears the flag.
     */
    public static void setNotifyClicked(Context context) {
        getPrefs(context).edit().putBoolean("CLICKED_NOTIFY_SETTINGS", true).apply();
    }

    public static int getNotifyStyle(Context context) {
        return getPrefs(context).getInt("NOTIFY_STYLE", 1);
    }

    public static void setNotifyStyle(Context context, int notifyStyle) {
        getPrefs(context).edit().putInt("NOTIFY_STYLE", notifyStyle).apply();
    }
}
