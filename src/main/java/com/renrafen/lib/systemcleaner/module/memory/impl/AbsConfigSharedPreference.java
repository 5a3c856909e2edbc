/*
 * Opens one SharedPreferences table in the constructor, using the name and mode the subclass
 * returns, and reads string values from it; getConfig ignores its context argument.
 */
package com.renrafen.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbsConfigSharedPreference implements IConfig {
    private SharedPreferences preferences;

    /**
     * getTabName and getTabMode run here, before subclass fields are initialised, so they must not
     * rely on such fields.
     */
    public AbsConfigSharedPreference(Context context) {
        preferences = null;
        preferences = context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    public String getConfig(Context context, String field, String defValue) {
        return preferences.getString(field, defValue);
    }

    protected abstract int getTabMode(Context context);

    protected abstract String getTabName(Context context);
}
