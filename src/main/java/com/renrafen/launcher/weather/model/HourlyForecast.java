package com.renrafen.launcher.weather.model;

import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

/**
 * One hour of the hourly card: its y position on the temperature line, and whether it is the
 * warmest or the coldest hour of the list.
 */
public class HourlyForecast {
    public WeatherData.Hour hour;
    public float y;
    public boolean highest;
    public boolean loweset;

    public HourlyForecast(WeatherData.Hour hour) {
        this.hour = hour;
    }
}
