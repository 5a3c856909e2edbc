package com.renrafen.lib.weatherdata.core.module.weather.icon;

import android.content.Context;

import com.renrafen.lib.weatherdata.utils.DateUtils;

/**
 * Maps a weather icon code to a drawable, by day or by night.
 */
public interface IWeatherIconAdapter {
    int getIconRes(Context context, int pType, boolean isLight);

    /**
     * Day or night comes from the current city's weather.
     */
    default int getIconRes(Context context, int pType) {
        return getIconRes(context, pType, DateUtils.isLight(context));
    }
}
