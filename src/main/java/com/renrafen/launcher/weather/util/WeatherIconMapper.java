/*
 * Maps a numeric weather icon id to a drawable resource, picking the _d or _n variant through
 * isLight where both variants exist.
 */
package com.renrafen.launcher.weather.util;

import com.renrafen.launcher.lib.R;

public class WeatherIconMapper {

    /**
     * isLight chooses between _d and _n only for the cloudy, rain, snow and clear groups. Two
     * separate case groups map to the same cloudy pair. Ids 5 and 11 return the _d fog drawable
     * and 37 returns the _n one, whatever isLight is. Any id not listed, including 0, 9, 10, 24,
     * 27 and 28, falls back to the clear pair for the given isLight.
     */
    public static int getIconRes(int id, boolean isLight) {
        int resId;
        switch (id) {
            case 2:
            case 3:
            case 4:
            case 34:
            case 36:
                resId = isLight ? R.drawable.wic_cloudy_d : R.drawable.wic_cloudy_n;
                break;
            case 5:
            case 11:
                resId = R.drawable.wic_fog_mist_d;
                break;
            case 6:
            case 7:
            case 8:
            case 35:
            case 38:
                resId = isLight ? R.drawable.wic_cloudy_d : R.drawable.wic_cloudy_n;
                break;
            case 12:
            case 13:
            case 15:
            case 18:
            case 39:
            case 40:
            case 41:
            case 42:
                resId = isLight ? R.drawable.wic_rain_d : R.drawable.wic_rain_n;
                break;
            case 14:
            case 32:
                resId = R.drawable.wic_storm;
                break;
            case 16:
            case 17:
                resId = R.drawable.wic_thunder;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44:
                resId = isLight ? R.drawable.wic_snow_d : R.drawable.wic_snow_n;
                break;
            case 25:
                resId = R.drawable.wic_hail;
                break;
            case 26:
            case 29:
                resId = R.drawable.wic_sleet;
                break;
            case 30:
                resId = R.drawable.wic_hot;
                break;
            case 31:
                resId = R.drawable.wic_cold;
                break;
            case 1:
            case 33:
                resId = isLight ? R.drawable.wic_clear_d : R.drawable.wic_clear_n;
                break;
            case 37:
                resId = R.drawable.wic_fog_mist_n;
                break;
            default:
                resId = isLight ? R.drawable.wic_clear_d : R.drawable.wic_clear_n;
                break;
        }
        return resId;
    }

}
