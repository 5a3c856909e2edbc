package com.renrafen.lib.weatherdata.core.module.cityWeather;

import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

/**
 * One of the user's cities with its weather. cityId 0 is the auto-location city and -1 a new city
 * that the store has not numbered yet; two instances are equal when their cityId is.
 */
public class CityWeather {
    public static final int LOACTION_CITYID = 0;
    public static final int NOINIT_CITYID = -1;

    public int cityId = LOACTION_CITYID;
    public CityData cityData;
    public WeatherData weatherData;
    public boolean needWeather = true;
    public boolean isCurrent;

    /**
     * cityData and weatherData stay null.
     */
    public CityWeather() {
    }

    public CityWeather(CityData cityData) {
        this.cityData = cityData;
    }

    public boolean isAutoLocationCity() {
        return cityId == LOACTION_CITYID;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CityWeather && ((CityWeather) obj).cityId == cityId;
    }

    @Override
    public int hashCode() {
        return cityId;
    }
}
