/*
 * Static accessors over one private SharedPreferences file. It holds the data collection choice,
 * whether the GDPR and privacy dialogs were shown, and an EEA user value. Writes use apply, so
 * they are stored asynchronously.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

public class StatisticalLibPreference {

    /**
     * Storing either value makes hasGdprChoice return true from then on.
     */
    public static void setUserRefusedDataCollection(Context context, boolean value) {
        context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).edit().putBoolean("_user_refused_authorize_data_collection", value).apply();
    }

    /**
     * Returns false both after an explicit acceptance and when no choice has been saved yet;
     * hasGdprChoice tells these apart.
     */
    public static boolean isUserRefusedDataCollection(Context context) {
        return context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).getBoolean("_user_refused_authorize_data_collection", false);
    }

    public static boolean hasGdprChoice(Context context) {
        // True once a refusal or an acceptance has been saved.
        return context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).contains("_user_refused_authorize_data_collection");
    }

    public static void setGdprDialogShown(Context context) {
        context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).edit().putBoolean("_has_showed_gdpr_dialog", true).apply();
        // Showing the GDPR dialog also marks the privacy dialog as shown
        setPrivacyDialogShown(context);
    }

    /**
     * Defaults to false until setGdprDialogShown has run.
     */
    public static boolean isGdprDialogShown(Context context) {
        return context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).getBoolean("_has_showed_gdpr_dialog", false);
    }

    /**
     * The shown code only ever writes true here.
     */
    public static void setPrivacyDialogShown(Context context) {
        context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).edit().putBoolean("_has_showed_privacy_dialog", true).apply();
    }

    public static boolean isPrivacyDialogShown(Context context) {
        return context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).getBoolean("_has_showed_privacy_dialog", false);
    }

    public static void setEeaUser(Context context, int value) {
        context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).edit().putInt("_is_eea_user", value).apply();
    }

    /**
     * Returns 0 when the value has never been set.
     */
    public static int getEeaUser(Context context) {
        return context.getSharedPreferences("_statistical_lib_preference", Context.MODE_PRIVATE).getInt("_is_eea_user", 0);
    }
}
