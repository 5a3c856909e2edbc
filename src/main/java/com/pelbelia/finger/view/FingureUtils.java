/*
 * Reads and writes the selected finger effect name and an on/off flag in one shared preferences
 * file. A null context means no storage: getters return an empty name or false, and setters do
 * nothing.
 */
package com.pelbelia.finger.view;

import android.content.Context;

public final class FingureUtils {
    private static final String PREFS_NAME_FINGURE = "prefs_fingure";
    private static final String KEY_FINGURE_ENABLE = "key_fingure_enable";
    private static final String KEY_CURRENT_FINGURE_NAME = "key_current_fingure_name";
    public static final boolean ENABLE_FINGURE_DEFAULT = true;

    public static String getCurrentFingureName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_NAME_FINGURE, Context.MODE_APPEND).getString(KEY_CURRENT_FINGURE_NAME, "");
    }

    public static void setCurrentFingureName(Context context, String name) {
        if (context == null) {
            return;
        }
        if(name == null){
            // Null is stored as an empty string, which FingerWrapper treats as no choice.
            name = "";
        }
        // commit() writes synchronously, so the new name is saved before the method returns.
        context.getSharedPreferences(PREFS_NAME_FINGURE, Context.MODE_APPEND).edit().putString(KEY_CURRENT_FINGURE_NAME, name).commit();
    }

    public static boolean isFingureEnable(Context context, boolean defaultValue) {
        if (context == null) {
            // Returns false here even when defaultValue is true.
            return false;
        }
        return context.getSharedPreferences(PREFS_NAME_FINGURE, Context.MODE_APPEND).getBoolean(KEY_FINGURE_ENABLE, defaultValue);
    }

    public static void setFingureEnable(Context context, boolean fingureEnable) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME_FINGURE, Context.MODE_APPEND).edit().putBoolean(KEY_FINGURE_ENABLE, fingureEnable).commit();
    }
}
