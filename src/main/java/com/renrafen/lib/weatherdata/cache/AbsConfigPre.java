/*
 * Key-value config store backed by one private SharedPreferences file, whose name the subclass
 * supplies through getTabName. int, long, String, boolean and float are stored natively; byte,
 * short and Double are stored as decimal strings and parsed back on read. Every setter uses
 * commit, which writes synchronously before returning. The Context arguments of the accessors are
 * not used; every call goes to the preferences opened in the constructor.
 */
package com.renrafen.lib.weatherdata.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.interf.IConfig;

abstract public class AbsConfigPre implements IConfig<String> {

    /**
     * Opened once in the constructor and shared by every getter and setter.
     */
    private SharedPreferences mPreferences = null;

    public AbsConfigPre(Context context) {
        // getTabName runs inside this constructor, before subclass fields are set, so it must not
        // rely on them.
        mPreferences = context.getSharedPreferences(getTabName(context), Context.MODE_PRIVATE);
    }

    /**
     * Returns the preference file name; instances returning the same name read and write the same
     * file.
     */
    protected abstract String getTabName(Context context);

    @Override
    public void setConfig(Context context, String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public int getConfig(Context context, String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public long getConfig(Context context, String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String getConfig(Context context, String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public boolean getConfig(Context context, String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, byte value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // A byte is kept as text, e.g. 5 becomes "5", so reading this key with getInt would throw
        // ClassCastException.
        editor.putString(key, "" + value);
        editor.commit();
    }

    @Override
    public byte getConfig(Context context, String key, byte defValue) {
        String defV = "" + defValue;
        // The default is passed as a string so a missing key parses back to defValue, e.g. 7
        // becomes "7" then 7. getString sits outside the try, so a key stored under a non-string
        // type throws to the caller.
        String value = mPreferences.getString(key, defV);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Byte.parseByte(value);
            } catch (Exception e) {
            }
        }
        // An unparsable or out-of-range value such as "300" returns 0, not defValue.
        return 0;
    }

    @Override
    public void setConfig(Context context, String key, Double value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, "" + value);
        editor.commit();

    }

    @Override
    public Double getConfig(Context context, String key, Double defValue) {
        // A null defValue becomes the text "null", which fails to parse, so a missing key with a
        // null default returns 0.0.
        String defV = "" + defValue;
        String value = mPreferences.getString(key, defV);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
            }
        }
        // Any parse failure returns 0.0 rather than the given default.
        return Double.valueOf(0);
    }

    @Override
    public void setConfig(Context context, String key, float value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    @Override
    public float getConfig(Context context, String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    @Override
    public void setConfig(Context context, String key, short value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, "" + value);
        editor.commit();
    }

    @Override
    public short getConfig(Context context, String key, short defValue) {
        String defV = "" + defValue;
        String value = mPreferences.getString(key, defV);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Short.parseShort(value);
            } catch (Exception e) {
            }
        }
        // As with byte, an out-of-range value such as "40000" returns 0.
        return 0;
    }
}
