/*
 * Gives empty bodies for the four CityWeatherObserver callbacks shown here, so a subclass
 * overrides only the ones it needs.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;

import java.util.List;

public abstract class CityWeatherObserverAdapter implements CityWeatherManager.CityWeatherObserver {

    /**某一个城市天气发生数据改变时的回调*/
    @Override
    public void onCityWeatherChange(Context context, List<CityWeather> cityWeathers, int changeIndex, int changeFlag, CityWeather pre) {

    }

    /**当城市数据发生数据更新时的回调*/
    @Override
    public void onCityChange(Context context, List<CityWeather> cityWeathers, int flag, CityWeather changeCity) {

    }

    /**表现层对象的天气内容发生变化回调*/
    @Override
    public void onWeatherChange(Context context, List<CityWeather> cityWeathers, int flag, CityWeather changeUniViewWeather) {

    }

    /**
     * By default every warning gets false.
     */
    @Override
    public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
        return false;
    }
}
