package com.renrafen.launcher.feature;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Features whose uses are counted, e.g. to decide when to ask for a rating.
 */
public enum FeatureFlag {
    FUNCTION_RATING_DIALOG,
    FUNCTION_HIBOARD,
    FUNCTION_HIBOARD_MODEL,
    FUNCTION_ONE_KEY_BOOST,
    FUNCTION_THEME_STORE,
    FUNCTION_WEATHER;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("feature_flag", Context.MODE_PRIVATE);
    }

    /**
     * Counts one more use of the feature.
     */
    public void addCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(name(), prefs.getInt(name(), 0) + 1).apply();
    }

    public int getCount(Context context) {
        return getPrefs(context).getInt(name(), 0);
    }
}
