/*
 * Maps a numeric weather code to a drawable resource id for the realism icon set. Any code that no
 * case lists (9, 10, 24, 27, 28, and anything outside 1 to 44) gets the unknown icon. Some code
 * groups choose a day or a night drawable from the isLight flag, while the others return one
 * drawable either way. The two-argument overload works out isLight through DateUtils from the
 * current city's stored forecast and then delegates to the three-argument one.
 * setThisAdapterToDefault installs a new instance as the adapter that WeatherData uses.
 */
package com.renrafen.lib.weatherdata.icon.realism;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;

public class RealismWeatherIconAdapter implements IWeatherIconAdapter {

    @Override
    public int getIconRes(Context context, int pType, boolean isLight) {
        // This is the fallback when no case matches; each matched case overwrites it once and then
        // breaks.
        int res = R.drawable._lib_weatherdatalib_ic_unknow;
        // Example: code 12 with isLight false falls into the 12–14 group and returns big_rain_n,
        // while code 7 returns big_cloudy whatever isLight is.
        switch(pType) {
        case 1:
        case 33:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_sunny : R.drawable._lib_weatherdatalib_ic_moon;
            break;
        case 2:
        case 3:
        case 4:
        case 6:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_cloudy : R.drawable._lib_weatherdatalib_ic_cloudy_n;
            break;
        case 7:
        case 8:
        case 35:
        case 38:
            res = R.drawable._lib_weatherdatalib_ic_big_cloudy;
            break;
        case 11:
            res = R.drawable._lib_weatherdatalib_ic_fog;
            break;
        case 12:
        case 13:
        case 14:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_big_rain : R.drawable._lib_weatherdatalib_ic_big_rain_n;
            break;
        case 15:
        case 18:
        case 40:
        case 41:
        case 42:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_big_rain : R.drawable._lib_weatherdatalib_ic_big_rain_n;
            break;
        case 16:
        case 17:
            res = R.drawable._lib_weatherdatalib_ic_thunder;
            break;
        case 20:
        case 21:
        case 23:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_snow_d : R.drawable._lib_weatherdatalib_ic_snow_n;
            break;
        case 25:
            res = R.drawable._lib_weatherdatalib_ic_hail;
            break;
        case 26:
            res = R.drawable._lib_weatherdatalib_ic_sleet;
            break;
        case 29:
            res = R.drawable._lib_weatherdatalib_ic_sleet;
            break;
        case 30:
            res = R.drawable._lib_weatherdatalib_ic_hot;
            break;
        case 31:
            res = R.drawable._lib_weatherdatalib_ic_cold;
            break;
        case 32:
            res = R.drawable._lib_weatherdatalib_ic_storm;
            break;
        case 34:
        case 36:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_cloudy : R.drawable._lib_weatherdatalib_ic_cloudy_n;
            break;
        case 39:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_rain_d : R.drawable._lib_weatherdatalib_ic_rain_n;
            break;
        case 5:
        case 37:
            res = R.drawable._lib_weatherdatalib_ic_mist_n;
            break;
        case 43:
        case 44:
        case 19:
        case 22:
            res = isLight ? R.drawable._lib_weatherdatalib_ic_snow_d : R.drawable._lib_weatherdatalib_ic_snow_n;
            break;
        }

        return res;
    }

    @Override
    public int getIconRes(Context context, int pType) {
        // Day or night comes from the current city's sunrise and sunset, not from the code. When
        // there is no current city weather, DateUtils answers true, so the day drawables are
        // chosen.
        boolean isLight = DateUtils.isLight(context);
        return getIconRes(context, pType, isLight);
    }
    
    /**
     * This replaces whatever adapter was set before, so call it before icons are requested for
     * lookups through WeatherData to use this mapping.
     */
    public static void setThisAdapterToDefault() {
        WeatherData.setWeatherIconAdapter(new RealismWeatherIconAdapter());
    }
}
