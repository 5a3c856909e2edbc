package com.renrafen.launcher.weather.model;

import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

/**
 * One day of the daily card, with the y positions of its high and low points on the curve.
 */
public class DailyForecast {
    public WeatherData.Day day;
    public int highY;
    public int lowY;

    public DailyForecast(WeatherData.Day day) {
        this.day = day;
    }
}
