/*
 * Stores charging-screen settings in one private preferences file: the battery capacity, and the
 * time the user hid the screen for today.
 */
package com.renrafen.launcher.battery;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChargingPrefs {
    static final String CHARGING_PREFS = "powerbattery";
    static final String PHONE_BATTERY_CAP = "phone_battery_cap";// 手机电池容量
    static final String PHONE_BATTERY_DONT_SHOW_TIME = "phont_battery_dont_show_time";// 上一次点了按钮的时间

    public static void savePhoneBatteryCapacity(Context context, float cap) {

        context.getSharedPreferences(CHARGING_PREFS, Context.MODE_PRIVATE).edit().putFloat(PHONE_BATTERY_CAP, cap).apply();
    }

    /**
     * apply writes asynchronously. The stored value is the current wall-clock time in
     * milliseconds.
     */
    public static void saveDontShowTime(Context context) {
        context.getSharedPreferences(CHARGING_PREFS, Context.MODE_PRIVATE).edit().putLong(PHONE_BATTERY_DONT_SHOW_TIME, System.currentTimeMillis()).apply();
    }


    /**
     * Compares calendar dates in the default time zone. Only a dismissal saved on today's date
     * suppresses the screen. With nothing saved, the default 0 formats to the epoch date, so the
     * result is true.
     */
    public static boolean shouldShowToday(Context context) {
        long lastTime = context.getSharedPreferences(CHARGING_PREFS, Context.MODE_PRIVATE).getLong(PHONE_BATTERY_DONT_SHOW_TIME, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String pastDay = dateFormat.format(new Date(lastTime));
        String currentDay = dateFormat.format(new Date(System.currentTimeMillis()));
        return !TextUtils.equals(pastDay, currentDay);
    }
}
