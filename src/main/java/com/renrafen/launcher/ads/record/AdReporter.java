package com.renrafen.launcher.ads.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the ad of each position last showed, so a screen can keep a gap between two
 * showings.
 */
public class AdReporter {
    private static final String PREFS_NAME = "ad_reporter";

    /** 0 when the position never showed. */
    public static long getLastShowTime(Context context, String position) {
        return getPrefs(context).getLong(position, 0L);
    }

    public static void recordShowTime(Context context, String position) {
        getPrefs(context).edit().putLong(position, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
