package com.renrafen.notifier;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * The badge settings: which sources show counts on the app icons, the intro cards already seen,
 * and the permissions each source needs.
 */
public class NotifierConfig {

    private static NotifierConfig instance;

    private final Context context;
    private final SharedPreferences prefs;

    private NotifierConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("notifier_config", Context.MODE_PRIVATE);
    }

    public static synchronized NotifierConfig getInstance(Context context) {
        if (instance == null) {
            instance = new NotifierConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowGotIt() {
        return prefs.getBoolean("show_got_it", true);
    }

    public void setShowGotIt(boolean show) {
        prefs.edit().putBoolean("show_got_it", show).apply();
    }

    public boolean isShowAssisIntro() {
        return prefs.getBoolean("show_assis_intro", true);
    }

    public void setShowAssisIntro(boolean show) {
        prefs.edit().putBoolean("show_assis_intro", show).apply();
    }

    public boolean isMissedCallsEnabled() {
        return prefs.getBoolean("missed_calls", false);
    }

    public void setMissedCallsEnabled(boolean enabled) {
        prefs.edit().putBoolean("missed_calls", enabled).apply();
    }

    public boolean isUnreadSmsEnabled() {
        return prefs.getBoolean("unread_sms", false);
    }

    public void setUnreadSmsEnabled(boolean enabled) {
        prefs.edit().putBoolean("unread_sms", enabled).apply();
    }

    public boolean isAppBadgeEnabled(String packageName) {
        return prefs.getBoolean("app_badge_" + packageName, false);
    }

    public void setAppBadgeEnabled(String packageName, boolean enabled) {
        prefs.edit().putBoolean("app_badge_" + packageName, enabled).apply();
    }

    public boolean hasCallLogPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasSmsPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasNotificationListenerPermission() {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
