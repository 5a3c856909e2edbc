package com.renrafen.launcher.lib.protocol.data.weather.icon;

import android.content.Context;

/**
 * Picks the drawable of a weather condition code, by day or by night.
 */
public interface IWeatherIconAdapter {

    int getIconRes(Context context, int condition, boolean isDayTime);
}
