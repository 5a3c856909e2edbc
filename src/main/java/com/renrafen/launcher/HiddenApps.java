/*
 * Keeps the hidden components as one string set in the private preferences file "hidden_apps":
 * isHidden reads it, while hideApp and showApp rewrite it through setHidden.
 */
package com.renrafen.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps the user hid, by flattened component name (package/class), kept in preferences.
 */
public class HiddenApps {

    private static final String KEY = "hidden_components";

    private final SharedPreferences prefs;

    HiddenApps(Context context) {
        prefs = context.getSharedPreferences("hidden_apps", Context.MODE_PRIVATE);
    }

    public boolean isHidden(String component) {
        // When the key is absent the set reads as empty, so no app is hidden.
        return prefs.getStringSet(KEY, new HashSet<String>()).contains(component);
    }

    public void hideApp(Context context, AppItemInfo info) {
        setHidden(info.componentName.flattenToString(), true);
    }

    public void showApp(Context context, AppItemInfo info) {
        setHidden(info.componentName.flattenToString(), false);
    }

    /**
     * Synchronized so that two changes through this object cannot both read the old set and lose
     * each other's edit.
     */
    private synchronized void setHidden(String component, boolean hidden) {
        // The stored set is copied before it is changed, since the set that SharedPreferences
        // returns must not be modified.
        Set<String> components = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        if (hidden) {
            components.add(component);
        } else {
            components.remove(component);
        }
        // apply writes to disk in the background but updates the in-memory values at once, so
        // isHidden sees the change immediately.
        prefs.edit().putStringSet(KEY, components).apply();
    }
}
