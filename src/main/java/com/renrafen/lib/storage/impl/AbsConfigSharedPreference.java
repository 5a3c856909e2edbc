/*
 * Typed key-value store over one SharedPreferences file whose name and mode a subclass supplies.
 * int, long, String, boolean and float map directly onto SharedPreferences. byte, short and Double
 * are written as decimal strings and parsed back when read. Every setter writes synchronously with
 * commit.
 */
package com.renrafen.lib.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrafen.lib.storage.IConfig;

public abstract class AbsConfigSharedPreference implements IConfig {

    private SharedPreferences mPreferences = null;

    /**
     * The abstract getters run from this constructor, before any subclass field initialiser or
     * constructor body, so implementations must not depend on subclass instance state.
     */
    public AbsConfigSharedPreference(Context context) {
        String name = getTabName(context);
        int mode = getTabMode(context);
        mPreferences = context.getSharedPreferences(name, mode);
    }

    /**
     * 获取名称（需要子类实现）
     */
    protected abstract String getTabName(Context context);

    /**
     * 模式（需要子类实现）
     */
    protected abstract int getTabMode(Context context);

    /**
     * commit() writes synchronously and returns whether it succeeded, and these setters do not
     * pass that result on.
     */
    public void setConfig(Context context, String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getConfig(Context context, String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setConfig(Context context, String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getConfig(Context context, String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setConfig(Context context, String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getConfig(Context context, String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setConfig(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getConfig(Context context, String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Stored as a string, so it shares storage with the String overload: a value written with
     * setConfig(key, "12") reads back here as 12.
     */
    public void setConfig(Context context, String key, byte value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value+"");
        editor.commit();
    }

    public byte getConfig(Context context, String key, byte defValue) {
        // The default is turned into a string and parsed the same way as a stored value. A stored
        // string that does not parse as a byte, such as "abc" or "300", yields 0 rather than the
        // default.
        String value = mPreferences.getString(key, defValue+"");
        byte valNumber = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                valNumber = Byte.parseByte(value);
            } catch (Exception e) {
                valNumber = 0;
            }
        }
        return valNumber;
    }

    public void setConfig(Context context, String key, Double value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value+"");
        editor.commit();
    }

    public Double getConfig(Context context, String key, Double defValue) {
        // A null default becomes "null", which fails to parse, so a missing key with a null
        // default reads back as 0.0. A null passed to the setter is stored as "null" and reads
        // back the same way.
        String value = mPreferences.getString(key, defValue+"");
        Double valNumber = 0.0;
        if (!TextUtils.isEmpty(value)) {
            try {
                valNumber = Double.parseDouble(value);
            } catch (Exception e) {
                valNumber = 0.0;
            }
        }
        return valNumber;
    }

    public void setConfig(Context context, String key, float value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getConfig(Context context, String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void setConfig(Context context, String key, short value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value+"");
        editor.commit();
    }

    /**
     * Uses the same string scheme as byte: a stored "70000" is outside the short range and returns
     * 0.
     */
    public short getConfig(Context context, String key, short defValue) {
        String value = mPreferences.getString(key, defValue+"");
        short valNumber = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                valNumber = Short.parseShort(value);
            } catch (Exception e) {
                valNumber = 0;
            }
        }
        return valNumber;
    }

    /**
     * True for a key of any stored type, including the string-backed byte, short and Double
     * values.
     */
    public boolean contains(Context context, String key) {
        return mPreferences.contains(key);
    }
}
