package com.renrafen.launcher.bluray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the "bluray_filter" preferences file. Setters use apply(): later reads see the
 * value at once, but the disk write is asynchronous.
 */
class BluRayPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("bluray_filter", Context.MODE_PRIVATE);
    }

    // switch
    public static boolean isBlueOn(Context activity) {
        return getPrefs(activity).getBoolean("blue_status", false);
    }

    public static void setBlueOn(Context activity, boolean isOn) {
        getPrefs(activity).edit().putBoolean("blue_status", isOn).apply();
    }

    // timer switch
    public static boolean isTimerOn(Context activity) {
        return getPrefs(activity).getBoolean("timer_status", false);
    }

    public static void setTimerOn(Context activity, boolean isOn) {
        getPrefs(activity).edit().putBoolean("timer_status", isOn).apply();
    }

    // timer on time
    public static int getTimerOnHour(Context activity) {
        // With the defaults, the timer runs from 20:00 to 06:00.
        return getPrefs(activity).getInt("timer_on_hour", 20);
    }

    public static void setTimerOnHour(Context activity, int onHour) {
        getPrefs(activity).edit().putInt("timer_on_hour", onHour).apply();
    }

    public static int getTimerOnMinute(Context activity) {
        return getPrefs(activity).getInt("timer_on_minute", 0);
    }

    public static void setTimerOnMinute(Context activity, int onMinute) {
        getPrefs(activity).edit().putInt("timer_on_minute", onMinute).apply();
    }

    // timer off time
    public static int getTimerOffHour(Context activity) {
        return getPrefs(activity).getInt("timer_off_hour", 6);
    }

    public static void setTimerOffHour(Context activity, int offHour) {
        getPrefs(activity).edit().putInt("timer_off_hour", offHour).apply();
    }

    public static int getTimerOffMinute(Context activity) {
        return getPrefs(activity).getInt("timer_off_minute", 0);
    }

    public static void setTimerOffMinute(Context activity, int offMinute) {
        getPrefs(activity).edit().putInt("timer_off_minute", offMinute).apply();
    }
    // screen dimmer service status
    public final static String SERVICE_START = "start_service";
    public final static String SERVICE_PAUSE = "pause_service";
    public final static String SERVICE_STOP = "stop_service";

    public static String getScreenDimmerStatus(Context activity) {
        return getPrefs(activity).getString("screen_dimmer_service_status", SERVICE_STOP);
    }

    public static void setScreenDimmerStatus(Context activity, String status) {
        getPrefs(activity).edit().putString("screen_dimmer_service_status", status).apply();
    }

    // level
    public static int getBlueNumber(Context activity) {
        // Levels are percentages (0 to 100) fed to the overlay alpha formula. The default 0 gives
        // the base alpha.
        return getPrefs(activity).getInt("blue_number", 0);
    }

    public static void setBlueNumber(Context activity, int number) {
        getPrefs(activity).edit().putInt("blue_number", number).apply();
    }

    public static int getLightNumber(Context activity) {
        return getPrefs(activity).getInt("light_number", 0);
    }

    public static void setLightNumber(Context activity, int number) {
        getPrefs(activity).edit().putInt("light_number", number).apply();
    }

    public static boolean isBlueGuideShown(Context activity) {
        return getPrefs(activity).getBoolean("blue_guide", false);
    }

    public static void setBlueGuideShown(Context activity, boolean isShown) {
        getPrefs(activity).edit().putBoolean("blue_guide", isShown).apply();
    }

    public static void recordLastStartTime(Context activity) {
        // Wall-clock milliseconds; 0 if never recorded.
        getPrefs(activity).edit().putLong("last_start_time", System.currentTimeMillis()).apply();
    }

    public static long getLastStartTime(Context activity) {
        return getPrefs(activity).getLong("last_start_time", 0);
    }
}
