/*
 * Maps a numeric weather condition code and a day/night flag to a drawable resource ID from the
 * weather library's R class, through the IWeatherIconAdapter interface. A single switch sorts the
 * codes into icon families. Some families pick a day or night variant from isDayTime, others
 * return one drawable whatever the time, and every code not listed gets the unknown icon.
 */
package com.renrafen.launcher.lib.protocol.data.weather.icon.impl;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.data.weather.R;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;

/**
 * Default weather icon adapter
 * 天气图标适配器
 */
public class DefaultWeatherIconAdapter implements IWeatherIconAdapter {
    /**
     * The result comes only from condition and isDayTime; the context argument is never read. Any
     * code without its own case, such as 0, 9, 10, 24, 27, 28, a negative value or anything above
     * 44, reaches the default branch.
     */
    @Override
    public int getIconRes(Context context, int condition, boolean isDayTime) {
        int iconResId;
        // Codes that share an icon are stacked as fall-through cases above one assignment. For
        // example, condition 33 with isDayTime false enters the first group and returns the moon
        // drawable, while condition 1 by day returns the sunny one.
        switch (condition) {
            case 1:
            case 33:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_sunny : R.drawable._lib_weatherdatalib_ic_moon;
                break;
            case 2:
            case 3:
            case 4:
            case 6:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_cloudy : R.drawable._lib_weatherdatalib_ic_cloudy_n;
                break;
            case 5:
            case 37:
                // Codes 5 and 37 ignore isDayTime and return the night-suffixed mist drawable both
                // by day and by night.
                iconResId = R.drawable._lib_weatherdatalib_ic_mist_n;
                break;
            case 7:
            case 8:
            case 35:
            case 38:
                iconResId = R.drawable._lib_weatherdatalib_ic_big_cloudy;
                break;
            case 11:
                iconResId = R.drawable._lib_weatherdatalib_ic_fog;
                break;
            case 12:
            case 13:
            case 14:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_big_rain : R.drawable._lib_weatherdatalib_ic_big_rain_n;
                break;
            case 15:
            case 18:
            case 40:
            case 41:
            case 42:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_big_rain : R.drawable._lib_weatherdatalib_ic_big_rain_n;
                break;
            case 16:
            case 17:
                iconResId = R.drawable._lib_weatherdatalib_ic_thunder;
                break;
            case 19:
            case 22:
            case 43:
            case 44:
                // Codes 19, 22, 43 and 44 pick the same snow pair as codes 20, 21 and 23 below.
                // For example, condition 43 at night yields the snow_n drawable.
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_snow_d : R.drawable._lib_weatherdatalib_ic_snow_n;
                break;
            case 20:
            case 21:
            case 23:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_snow_d : R.drawable._lib_weatherdatalib_ic_snow_n;
                break;
            case 25:
                iconResId = R.drawable._lib_weatherdatalib_ic_hail;
                break;
            case 26:
                iconResId = R.drawable._lib_weatherdatalib_ic_sleet;
                break;
            case 29:
                iconResId = R.drawable._lib_weatherdatalib_ic_sleet;
                break;
            case 30:
                iconResId = R.drawable._lib_weatherdatalib_ic_hot;
                break;
            case 31:
                iconResId = R.drawable._lib_weatherdatalib_ic_cold;
                break;
            case 32:
                iconResId = R.drawable._lib_weatherdatalib_ic_storm;
                break;
            case 34:
            case 36:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_cloudy : R.drawable._lib_weatherdatalib_ic_cloudy_n;
                break;
            case 39:
                iconResId = isDayTime ? R.drawable._lib_weatherdatalib_ic_rain_d : R.drawable._lib_weatherdatalib_ic_rain_n;
                break;
            // Unlisted codes fall back to the unknown icon rather than throwing, so the method
            // always returns some drawable ID.
            default:
                iconResId = R.drawable._lib_weatherdatalib_ic_unknow;
        }
        return iconResId;
    }
}
