package com.renrafen.launcher.lib.protocol.data.weather;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;

import java.util.Calendar;

/**
 * The weather of a city as a skin receives it from the launcher, with the units the launcher's
 * settings show it in. The fields have the names of the launcher's weather data, which the
 * launcher copies in through JSON.
 */
public class WeatherData {

    public static final int NULL_VALUE = -999;

    private static IWeatherIconAdapter sWeatherIconAdapter;

    /**
     * The units of the weather last received, e.g. "℃" for sTempUnit.
     */
    public static String sClockUnit;
    public static String sSpeedUnit;
    public static String sTempUnit;
    public static String sDistanceUnit;
    public static String sPresUnit;
    public static String sPrecUnit;

    public String mClockUnit;
    public String mSpeedUnit;
    public String mTempUnit;
    public String mDistanceUnit;
    public String mPresUnit;
    public String mPrecUnit;

    public boolean canUse = false;

    public CurrentConditions currentConditions;

    public WeatherData(Context context) {
        currentConditions = new CurrentConditions();
    }

    /**
     * A null adapter keeps the one set before.
     */
    public static synchronized void setWeatherIconAdapter(IWeatherIconAdapter adapter) {
        if (adapter != null) {
            sWeatherIconAdapter = adapter;
        }
    }

    public static class CurrentConditions {
        public int temperature = NULL_VALUE;
        public int weatherIcon = NULL_VALUE;

        public int showTemperature(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, temperature, sTempUnit);
        }

        /**
         * The drawable of the condition from the adapter set, 0 while none is set; day is from
         * 6:00 to 18:59 by the device's clock.
         */
        public int showWeatherIconRes(Context context) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return sWeatherIconAdapter == null ? 0 : sWeatherIconAdapter.getIconRes(context, weatherIcon, hour >= 6 && hour < 19);
        }
    }
}
