/*
 * Wraps one private SharedPreferences file, "bluray_filter", with typed getters and setters for
 * the filter switch, the scheduled on and off times, the service status, the two levels, a guide
 * flag and the last start time. Each read goes through getPrefs and returns a fixed default when
 * the key is missing. Each write uses apply, which updates the in-memory values at once and writes
 * to disk in the background.
 */
package com.renrafen.launcher.bluray;

import android.content.Context;
import android.content.SharedPreferences;

class BluRayPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("bluray_filter", Context.MODE_PRIVATE);
    }

    // switch
    public static boolean isBlueOn(Context context) {
        return getPrefs(context).getBoolean("blue_status", false);
    }

    public static void setBlueOn(Context context, boolean isOn) {
        getPrefs(context).edit().putBoolean("blue_status", isOn).apply();
    }

    // timer switch
    public static boolean isTimerOn(Context context) {
        return getPrefs(context).getBoolean("timer_status", false);
    }

    public static void setTimerOn(Context context, boolean isOn) {
        getPrefs(context).edit().putBoolean("timer_status", isOn).apply();
    }

    // timer on time
    public static int getTimerOnHour(Context context) {
        // The default schedule runs from 20:00 to 06:00; BluRayTimeUtils.isInTimerWindow handles a
        // window that wraps past midnight.
        return getPrefs(context).getInt("timer_on_hour", 20);
    }

    public static void setTimerOnHour(Context context, int onHour) {
        getPrefs(context).edit().putInt("timer_on_hour", onHour).apply();
    }

    public static int getTimerOnMinute(Context context) {
        return getPrefs(context).getInt("timer_on_minute", 0);
    }

    public static void setTimerOnMinute(Context context, int onMinute) {
        getPrefs(context).edit().putInt("timer_on_minute", onMinute).apply();
    }

    // timer off time
    public static int getTimerOffHour(Context context) {
        return getPrefs(context).getInt("timer_off_hour", 6);
    }

    public static void setTimerOffHour(Context context, int offHour) {
        getPrefs(context).edit().putInt("timer_off_hour", offHour).apply();
    }

    public static int getTimerOffMinute(Context context) {
        return getPrefs(context).getInt("timer_off_minute", 0);
    }

    public static void setTimerOffMinute(Context context, int offMinute) {
        getPrefs(context).edit().putInt("timer_off_minute", offMinute).apply();
    }
    // screen dimmer service status
    public final static String SERVICE_START = "start_service";
    public final static String SERVICE_PAUSE = "pause_service";
    public final static String SERVICE_STOP = "stop_service";

    public static String getScreenDimmerStatus(Context context) {
        return getPrefs(context).getString("screen_dimmer_service_status", SERVICE_STOP);
    }

    public static void setScreenDimmerStatus(Context context, String status) {
        getPrefs(context).edit().putString("screen_dimmer_service_status", status).apply();
    }

    // level
    public static int getBlueNumber(Context context) {
        // Levels are read as percentages: BluRayOverlayManager divides them by 100 to scale its
        // alpha ranges. Both default to 0, which gives the lowest alpha.
        return getPrefs(context).getInt("blue_number", 0);
    }

    public static void setBlueNumber(Context context, int number) {
        getPrefs(context).edit().putInt("blue_number", number).apply();
    }

    public static int getLightNumber(Context context) {
        return getPrefs(context).getInt("light_number", 0);
    }

    public static void setLightNumber(Context context, int number) {
        getPrefs(context).edit().putInt("light_number", number).apply();
    }

    public static boolean isBlueGuideShown(Context context) {
        return getPrefs(context).getBoolean("blue_guide", false);
    }

    public static void setBlueGuideShown(Context context, boolean isShown) {
        getPrefs(context).edit().putBoolean("blue_guide", isShown).apply();
    }

    /**
     * Stored as epoch milliseconds; getLastStartTime returns 0 until a start has been recorded.
     */
    public static void recordLastStartTime(Context context) {
        getPrefs(context).edit().putLong("last_start_time", System.currentTimeMillis()).apply();
    }

    public static long getLastStartTime(Context context) {
        return getPrefs(context).getLong("last_start_time", 0);
    }
}
