/*
 * Stores the hidden-apps settings in the private SharedPreferences file "hide_apps" behind an
 * in-memory cache, and reads or rebinds which second-swipe gesture opens hidden apps. Each PrefKey
 * carries its value type and default. get fills the cache on first read, and put writes to disk
 * and the cache together, then reports some changes to Firebase statistics. get and put are
 * synchronized on the single instance, so they never touch the cache at the same time.
 */
package com.renrafen.launcher.hideapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.util.HashMap;
import java.util.Map;

public class HideAppPrefs {

    /**
     * The cache is keyed by PrefKey.toString(), which is the enum constant name, and holds boxed
     * values as last read or written.
     */
    private Map<String, Object> cache = new HashMap<>();
    private Context context = LauncherApplication.getContext();

    /**
     * The holder class creates the instance on the first call to getInstance, and class
     * initialization makes that happen only once.
     */
    private static class Holder {
        static HideAppPrefs instance = new HideAppPrefs();
    }

    public static HideAppPrefs getInstance() {
        return Holder.instance;
    }

    private HideAppPrefs() {

    }

    /**
     * Returns null for a null key. Otherwise it returns the cached value, or the stored value with
     * the key's default as fallback. With the current keys this is always a Boolean, so callers
     * unbox it directly.
     */
    public synchronized Object get(PrefKey key) {
        Object result = null;

        if (key != null) {
            String keyString = key.toString();
            if (cache.containsKey(keyString)) {
                result = cache.get(keyString);
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("hide_apps", Context.MODE_PRIVATE);
                if (key.valueType == ValueType.BOOLEAN) {
                    boolean value = sharedPreferences.getBoolean(keyString, (boolean) key.defaultValue);
                    result = value;
                } else if (key.valueType == ValueType.INT) {
                    int value = sharedPreferences.getInt(keyString, (int) key.defaultValue);
                    result = value;
                } else if (key.valueType == ValueType.STRING) {
                    String value = sharedPreferences.getString(keyString, (String) key.defaultValue);
                    result = value;
                }

                // A null result can only come from a STRING key; it is not cached, so it is read
                // from disk again on the next call.
                if (result != null) {
                    cache.put(keyString, result);
                }
            }
        }

        return result;
    }

    public synchronized void put(PrefKey key, Object value) {
        if (key != null && value != null) {
            // A value whose type does not match the key's type is dropped, and nothing is written
            // or cached.
            if ((key.valueType == ValueType.BOOLEAN && value instanceof Boolean) || (value.getClass() == boolean.class)
                    || (key.valueType == ValueType.INT && value instanceof Integer) || (value.getClass() == int.class)
                    || (key.valueType == ValueType.STRING && value instanceof String)) {
                String keyString = key.toString();
                SharedPreferences sharedPreferences = context.getSharedPreferences("hide_apps", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (key.valueType == ValueType.BOOLEAN) {
                    editor.putBoolean(keyString, (Boolean) value);
                } else if (key.valueType == ValueType.INT) {
                    editor.putInt(keyString, (Integer) value);
                } else if (key.valueType == ValueType.STRING) {
                    editor.putString(keyString, (String) value);
                }

                if (cache.containsKey(keyString)) {
                    cache.remove(keyString);
                }
                cache.put(keyString, value);
                // commit writes to disk synchronously while the lock is held, before the change is
                // reported.
                editor.commit();

                onKeyChanged(key, value);
            }
        }
    }

    /**
     * Only changes to IS_HIDE_ENTER and PASSWORD_ENABLE are reported, each as a named user
     * property; the new value itself is not passed on.
     */
    private void onKeyChanged(PrefKey key, Object value) {
        if (key == PrefKey.IS_HIDE_ENTER) {
            FirebaseStatistics.getInstance(context).reportUserProperties(context, "hide_app_super");
        }
        if (key == PrefKey.PASSWORD_ENABLE) {
            FirebaseStatistics.getInstance(context).reportUserProperties(context, "hide_app_lock");
        }
    }

    /**
     * Checks down, up, left, then right, and returns the name of the first second-swipe gesture
     * whose action is "open_hidden_app", or null if none is.
     */
    public String getSwipeGesture() {
        if (TextUtils.equals(LauncherPrefs.getIntentSwipeDown2(context), "open_hidden_app")) {
            return "intent_swipe_down2";
        } else if (TextUtils.equals(LauncherPrefs.getIntentSwipeUp2(context), "open_hidden_app")) {
            return "intent_swipe_up2";
        } else if (TextUtils.equals(LauncherPrefs.getIntentSwipeLeft2(context), "open_hidden_app")) {
            return "intent_swipe_left2";
        } else if (TextUtils.equals(LauncherPrefs.getIntentSwipeRight2(context), "open_hidden_app")) {
            return "intent_swipe_right2";
        }
        return null;
    }

    /**
     * First sets every gesture currently bound to "open_hidden_app" back to "disabled", then binds
     * only the requested one, so afterwards at most one of the four opens hidden apps. A name
     * other than the four listed leaves all of them unbound.
     */
    public void setSwipeGesture(Context context, String gesture) {
        if (TextUtils.equals(LauncherPrefs.getIntentSwipeDown2(context), "open_hidden_app")) {
            LauncherPrefs.setIntentSwipeDown2(context, "disabled");
        }
        if (TextUtils.equals(LauncherPrefs.getIntentSwipeUp2(context), "open_hidden_app")) {
            LauncherPrefs.setIntentSwipeUp2(context, "disabled");
        }
        if (TextUtils.equals(LauncherPrefs.getIntentSwipeLeft2(context), "open_hidden_app")) {
            LauncherPrefs.setIntentSwipeLeft2(context, "disabled");
        }
        if (TextUtils.equals(LauncherPrefs.getIntentSwipeRight2(context), "open_hidden_app")) {
            LauncherPrefs.setIntentSwipeRight2(context, "disabled");
        }

        if (TextUtils.equals("intent_swipe_down2", gesture)) {
            LauncherPrefs.setIntentSwipeDown2(context, "open_hidden_app");
        } else if (TextUtils.equals("intent_swipe_up2", gesture)) {
            LauncherPrefs.setIntentSwipeUp2(context, "open_hidden_app");
        } else if (TextUtils.equals("intent_swipe_left2", gesture)) {
            LauncherPrefs.setIntentSwipeLeft2(context, "open_hidden_app");
        } else if (TextUtils.equals("intent_swipe_right2", gesture)) {
            LauncherPrefs.setIntentSwipeRight2(context, "open_hidden_app");
        }
    }

    /**
     * Each default must match its value type, because get casts it to that type when nothing is
     * stored.
     */
    public enum PrefKey {
        IS_HIDE_ENTER(ValueType.BOOLEAN, false),
        IS_FIRST_HIDE_ENTER(ValueType.BOOLEAN, true),
        PASSWORD_ENABLE(ValueType.BOOLEAN, false),
        NEED_SHOW_GUIDE(ValueType.BOOLEAN, false),;

        private final ValueType valueType;
        private final Object defaultValue;

        PrefKey(ValueType valueType, Object value) {
            this.valueType = valueType;
            this.defaultValue = value;
        }
    }

    private enum ValueType {
        BOOLEAN,
        INT,
        STRING,
    }

}
