/*
 * Declares paired overloads that Java picks by the static type of the value or default, so the
 * getter must match the setter's type: a plain literal 1 selects the int pair, 1L the long pair,
 * (byte) 1 the byte pair and 1.0f the float pair.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.Context;

/**
 * Key-value settings, one setter and one getter per value type.
 */
public interface IConfig<T> {
    void setConfig(Context context, String key, int value);

    int getConfig(Context context, String key, int defValue);

    void setConfig(Context context, String key, long value);

    long getConfig(Context context, String key, long defValue);

    void setConfig(Context context, String key, String value);

    String getConfig(Context context, String key, String defValue);

    void setConfig(Context context, String key, boolean value);

    boolean getConfig(Context context, String key, boolean defValue);

    /**
     * A byte value needs a cast or a byte variable, since an int literal resolves to the int
     * overload.
     */
    void setConfig(Context context, String key, byte value);

    byte getConfig(Context context, String key, byte defValue);

    /**
     * A double literal such as 1.0 boxes to Double here, and a bare null matches both this and the
     * String overload, so it does not compile.
     */
    void setConfig(Context context, String key, Double value);

    Double getConfig(Context context, String key, Double defValue);

    void setConfig(Context context, String key, float value);

    float getConfig(Context context, String key, float defValue);

    void setConfig(Context context, String key, short value);

    short getConfig(Context context, String key, short defValue);
}
