/*
 * Static helpers that keep an ad update timestamp and two JSON strings in the private
 * SharedPreferences file "AmberAd_Preference". Writes use apply, so they are saved asynchronously.
 * Reads return ConfigConstants.DEFAULT_TIMESTAMP or an empty string when nothing has been stored.
 */
package com.dorroto.sdk.amberadsdk.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorroto.sdk.amberadsdk.constants.ConfigConstants;

public class AdPreferences {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("AmberAd_Preference", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("AmberAd_Preference", Context.MODE_PRIVATE).edit();
    }

    /**
     * Each save opens its own editor and writes only its own key.
     */
    public static void saveUpdateTime(Context context, long timestamp) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong("update_ad_data_time", timestamp).apply();
    }

    public static long loadUpdateTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong("update_ad_data_time", ConfigConstants.DEFAULT_TIMESTAMP);
    }


    public static void saveAdData(Context context, String json) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("ad_data_json", json).apply();
    }

    public static String loadAdData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // An empty string is returned both when nothing was saved and when an empty string was
        // saved.
        return preferences.getString("ad_data_json", "");
    }

    public static void saveAdConfig(Context context, String json) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("ad_data_config", json).apply();
    }

    public static String loadAdConfig(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString("ad_data_config", "");
    }
}
