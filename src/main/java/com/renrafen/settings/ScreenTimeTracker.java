/*
 * Counts screen-on and screen-off events per calendar day and per part of the day in a private
 * SharedPreferences file, then hands the counts to subclass hooks. Each screen event asks the
 * subclass for the current DayPeriod, records the event, reads back the period count, the
 * whole-day count and a per-day random number from 1 to 3, and passes them to onScreenOnStats or
 * onScreenOffStats. The on and off counters are kept apart by suffixing every key with "_on" or
 * "_off", and each side resets itself the first time it sees a new day. Each read or update of the
 * counters runs under the instance lock.
 */
package com.renrafen.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.lib.screen.OnScreenStatusListener;

import java.util.Calendar;
import java.util.Random;

/**
 * 屏幕开关屏统计
 *
 */
public abstract class ScreenTimeTracker implements OnScreenStatusListener {
    /**
     * The event is recorded before reading so the counts passed on include it. The period is
     * fetched once so recording and reading use the same one.
     */
    @Override
    public void onScreenOn(Context context) {
        DayPeriod dayPeriod = getCurrentPeriod();
        recordEvent(context, VALUE_KEY_SCREEN_ON, dayPeriod);
        long periodCount = loadCount(context, VALUE_KEY_SCREEN_ON, dayPeriod);
        long dayTimes = loadCount(context, VALUE_KEY_SCREEN_ON, null);
        int randomNumber = getDayRandomNumber(context, VALUE_KEY_SCREEN_ON);
        onScreenOnStats(context, dayPeriod, periodCount, dayTimes, randomNumber);
    }

    /**
     * Same flow as onScreenOn, but on the separate "_off" counters.
     */
    @Override
    public void onScreenOff(Context context) {
        DayPeriod dayPeriod = getCurrentPeriod();
        recordEvent(context, VALUE_KEY_SCREEN_OFF, dayPeriod);
        long periodCount = loadCount(context, VALUE_KEY_SCREEN_OFF, dayPeriod);
        long dayTimes = loadCount(context, VALUE_KEY_SCREEN_OFF, null);
        int randomNumber = getDayRandomNumber(context, VALUE_KEY_SCREEN_OFF);
        onScreenOffStats(context, dayPeriod, periodCount, dayTimes, randomNumber);
    }

    /**
     * The names double as key prefixes: the screen-on count for MORNING is stored under
     * "MORNING_on".
     */
    public enum DayPeriod {
        MORNING_BEFORE, MORNING, NORMAL, NIGHT, NIGHT_AFTER
    }

    /**
     * Must not return null, because recordEvent calls toString on the period when the day has not
     * changed.
     */
    public abstract DayPeriod getCurrentPeriod();

    /**
     * periodCount and dayTimes already include the event that triggered the call; randomNumber is
     * 1, 2 or 3 and stays the same for one day per event type.
     */
    public abstract void onScreenOnStats(Context context, DayPeriod dayPeriod,
                                         long periodCount, long dayTimes, int randomNumber);

    public abstract void onScreenOffStats(Context context, DayPeriod dayPeriod,
                                          long periodCount, long dayTimes, int randomNumber);

    /**
     * Key layout for a suffix T: "day"+T holds the stored day key, a period name plus T holds that
     * period's count, "day_count"+T holds the day total and "key_day_random_number"+T holds the
     * random number, e.g. "day_count_on".
     */
    private static final String APP_SCREEN_TIME_PREF_NAME = "app_screen_time";
    private static final String PREFIX_DAY = "day";
    private static final String KEY_DAY_COUNT = "day_count";
    private static final String KEY_DAY_RANDOM_NUMBER = "key_day_random_number";
    private static final String VALUE_KEY_SCREEN_ON = "_on";
    private static final String VALUE_KEY_SCREEN_OFF = "_off";


    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(APP_SCREEN_TIME_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If the stored day differs from today, this stores today, zeroes every period count and the
     * day total, picks a new random number and returns 0. Otherwise it returns the period count,
     * or the day total when dayPeriod is null. recordEvent has already stored today before this
     * runs from the screen handlers, so there the same-day branch is the normal path.
     */
    @SuppressLint("ApplySharedPref")
    private synchronized long loadCount(Context context, String type, DayPeriod dayPeriod) {
        long result = 0;
        SharedPreferences prefs = getPrefs(context);
        String dayKey = PREFIX_DAY + type;
        int storedDay = prefs.getInt(dayKey, 0);
        int curDay = getTodayKey();
        if (storedDay != curDay) {//day changed
            SharedPreferences.Editor editor = prefs.edit();
            // The day key is committed through a separate editor; the resets gathered in editor
            // are committed further down.
            prefs.edit().putInt(dayKey, curDay).commit();
            for (DayPeriod period : DayPeriod.values()) {
                editor.putLong(period.toString() + type, 0);
            }
            editor.putLong(KEY_DAY_COUNT + type, 0);
            // nextInt(3) + 1 yields 1, 2 or 3.
            int randomNumber = new Random(System.currentTimeMillis()).nextInt(3) + 1;//1,2,3
            editor.putInt(KEY_DAY_RANDOM_NUMBER + type, randomNumber);
            editor.commit();
        } else {
            if (dayPeriod == null) {//全天
                result = prefs.getLong(KEY_DAY_COUNT + type, 0);
            } else {
                result = prefs.getLong(dayPeriod.toString() + type, 0);
            }
        }
        return result;
    }

    /**
     * On a new day the counts restart with this event as the first: the current period and the day
     * total become 1, every other period 0, and a fresh random number is stored. On the same day
     * the period count and the day total each grow by one. All count changes go through one editor
     * applied at the end.
     */
    private synchronized void recordEvent(Context context, String type,
                                          DayPeriod dayPeriod) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        String dayKey = PREFIX_DAY + type;
        int storedDay = prefs.getInt(dayKey, 0);
        int curDay = getTodayKey();
        if (curDay != storedDay) {//日期变化
            prefs.edit().putInt(dayKey, curDay).apply();

            for (DayPeriod period : DayPeriod.values()) {
                editor.putLong(period.toString() + type, period == dayPeriod ? 1 : 0);
            }
            editor.putLong(KEY_DAY_COUNT + type, 1);
            int randomNumber = new Random(System.currentTimeMillis()).nextInt(3) + 1;//1,2,3
            editor.putInt(KEY_DAY_RANDOM_NUMBER + type, randomNumber);
        } else {
            // This branch needs a non-null dayPeriod.
            long times = prefs.getLong(dayPeriod.toString() + type, 0) + 1;
            editor.putLong(dayPeriod.toString() + type, times);
            long dayTimes = prefs.getLong(KEY_DAY_COUNT + type, 0) + 1;
            editor.putLong(KEY_DAY_COUNT + type, dayTimes);
        }
        editor.apply();
    }

    /**
     * A stored -1 default means no number exists yet for this type; one from 1 to 3 is then
     * created and committed before returning.
     */
    @SuppressLint("ApplySharedPref")
    private synchronized int getDayRandomNumber(Context context, String type) {
        SharedPreferences prefs = getPrefs(context);
        int result = prefs.getInt(KEY_DAY_RANDOM_NUMBER + type, -1);
        if (result == -1) {
            int randomNumber = new Random(System.currentTimeMillis()).nextInt(3) + 1;//1,2,3
            prefs.edit().putInt(KEY_DAY_RANDOM_NUMBER + type, randomNumber).commit();
            result = randomNumber;
        }
        return result;
    }

    /**
     * Calendar.MONTH is zero-based, so March 5th maps to year*10000 + 205. Month*100+day stays
     * below 10000, so no two days share a key, and the 0 read from empty prefs never matches,
     * making the first event a day change.
     */
    private int getTodayKey() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }

}
