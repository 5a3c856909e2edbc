/*
 * Each constant describes a feature by a minimum version code, a preference key tag and a
 * debug-log offset. shouldShow combines two checks: the feature is offered when the version code
 * first recorded by LauncherPrefs is below the minimum and the tag's flag in the "user_properties"
 * preferences is still unset. markShown sets that flag so later checks return false. logDebug
 * writes to logcat under the tag, but only for constants whose minimum plus offset reaches 195.
 */
package com.renrafen.launcher.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.prefs.LauncherPrefs;

/**
 * This enum defines features in this app.
 */

public enum LauncherFeature {
    NOTIFY_STYLE(197, "notifyStyle"),
    H5GAME(192, "h5game"),
    NOTIFY_SERVICE(191, "notifyService"),
    DIALER(188, "dialer"),
    PERSUADE(153, "persuade"),
    WORLD_CUP(143, "WorldCup", 10),
    /**
     * 桌面搜索推荐词
     */
    HotWord(140, "hot_word"),
    DailyTheme(134, "daily_theme"),
    RatingWeatherDetail(132, "RatingWeatherDetail"),
    /**
     * Integer.MAX_VALUE plus the default offset of 3 wraps to a negative int, so logDebug stays
     * silent here, while the version check fails for every first version code below
     * Integer.MAX_VALUE.
     */
    GDPR(Integer.MAX_VALUE, "GDPR"),
    News(129, "news"),
    Report(127, "report", 3),
    HiboardDrawerAd(125, "hiboard_drawer_log"),
    HiboardAd(122, "hiboard_ad_log"),
    AddWeatherShortcut(101, "ADD_WEATHER_SHORTCUT"),
    HandleWidgetChange(101, "HANDLE_WIDGET_CHANGE");

    private final int minVersionCode;
    private final String tag;
    private int versionOffset;
    final String prefsName = "user_properties";

    LauncherFeature(int minVersionCode, String tag, int versionOffset) {
        this.minVersionCode = minVersionCode;
        this.tag = tag;
        this.versionOffset = versionOffset;
    }

    LauncherFeature(int minVersionCode, String tag) {
        this(minVersionCode, tag, 3);
    }

    public void logDebug(String method, String... tagMsg) {
        // With offset 3, NOTIFY_STYLE (197+3=200) and H5GAME (192+3=195) pass; NOTIFY_SERVICE
        // (191+3=194) and WORLD_CUP (143+10=153) return here, as do all other constants.
        if (minVersionCode + versionOffset < 195) {
            return;
        }
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(method)) {
            return;
        }
        if (tagMsg == null || tagMsg.length == 0) {
            Log.d(tag, method);
            return;
        }
        // Blank padding as wide as the method name, used to align following lines
        String splitStr = method.replaceAll(".", " ");
        StringBuilder debugInfo = new StringBuilder();
        debugInfo.append(method);
        debugInfo.append("-->");
        // Example: method "onEvent" with messages "a" and "b" gives "onEvent-->a\n" then seven
        // spaces and "-->b\n", since the regex "." replaces each character.
        for (int i = 0; i < tagMsg.length; i++) {
            if (i != 0) {
                debugInfo.append(splitStr);
                debugInfo.append("-->");
            }
            debugInfo.append(tagMsg[i]).append("\n");
        }
        Log.d(tag, debugInfo.toString());
    }

    public boolean isVersionSatisfied(Context context) {
        boolean isVersionSatisfied = true;

        // A null context or a negative minimum counts as satisfied, so shouldShow then returns
        // false without reading preferences.
        if (context != null && minVersionCode >= 0) {

            int firstVersionCode = LauncherPrefs.getFirstVersionCode(context);
            // Example: News has minimum 129; a first version code of 120 is unsatisfied, while 129
            // or above is satisfied.
            if (firstVersionCode < minVersionCode) {
                isVersionSatisfied = false;
            }
        }
        return isVersionSatisfied;
    }

    public boolean isMarked(Context context) {
        if (TextUtils.isEmpty(tag)) {
            // An empty tag counts as already marked, so shouldShow returns false for it.
            return true;
        }
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(tag, false);
    }

    @SuppressLint("ApplySharedPref")
    public void markShown(Context context) {
        if (!TextUtils.isEmpty(tag)) {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before markShown returns; the
            // lint suppression above allows this.
            pref.edit().putBoolean(tag, true).commit();
        }
    }

    public boolean shouldShow(Context context) {
        // Short-circuit evaluation means isMarked reads preferences only when the version check
        // fails.
        return !isVersionSatisfied(context) && !isMarked(context);
    }
}
