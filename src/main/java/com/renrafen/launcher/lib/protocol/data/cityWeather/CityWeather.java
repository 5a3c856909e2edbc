/*
 * Pairs a CityData with its WeatherData under an integer cityId and moves the pair through JSON
 * with Gson. createJson writes the whole object. revertJson parses a fresh copy, takes over its
 * fields, and then pushes the restored weather's unit settings into WeatherData's static unit
 * fields, so every reader of those statics sees the units of the most recently restored city. The
 * nested builder stores the current-city flag in a Bundle. Equality and hashing depend on cityId
 * alone.
 */
package com.renrafen.launcher.lib.protocol.data.cityWeather;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.data.city.CityData;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CityWeather extends IProtocol {
    public static final int LOACTION_CITYID = 0;
    public static final int NOINIT_CITYID = -1;
    public static final class VERSION_CODES{
        static final int VERSION_1                               = 1;
        static final String VERSION_INFO_1                       = "";
    }
    public CityWeather(Context context) {
        super(context);
        // With a null context, cityData and weatherData stay null and needWeather stays false.
        if(context != null){
            cityData = new CityData(context);
            weatherData = new WeatherData(context);
            needWeather = true;
            isCurrent = false;
        }
    }


    public CityData cityData;
    public WeatherData weatherData;
    public boolean needWeather;
    public boolean isCurrent;
    /**
     * Defaults to the auto-location id, so isAutoLocationCity is true until another id is assigned
     * or restored.
     */
    public int cityId = LOACTION_CITYID;


    @Override
    public int getVersion() {
        return VERSION_CODES.VERSION_1;
    }

    @Override
    public String getVersionInfo() {
        return VERSION_CODES.VERSION_INFO_1;
    }

    @Override
    public String createJson() {

        // Nested cityData and weatherData are written too, with the shown address under the key
        // shownAddressName.
        return new Gson().toJson(this);
    }



    @Override
    public void revertJson(String json, int oldVersion) {
        // needWeather is not copied from the parsed instance, so it keeps its current value here.
        CityWeather cityWeather = new Gson().fromJson(json,new TypeToken<CityWeather>(){}.getType());
        weatherData = cityWeather.weatherData;
        cityData = cityWeather.cityData;
        cityId = cityWeather.cityId;
        isCurrent = cityWeather.isCurrent;
        // Static units change only when the restored JSON carried weather data. Otherwise the
        // previous statics remain.
        if(weatherData != null){
            WeatherData.sClockUnit = weatherData.mClockUnit;
            WeatherData.sSpeedUnit = weatherData.mSpeedUnit;
            WeatherData.sTempUnit = weatherData.mTempUnit;
            WeatherData.sDistanceUnit = weatherData.mDistanceUnit;
            WeatherData.sPresUnit = weatherData.mPresUnit;
            WeatherData.sPrecUnit = weatherData.mPrecUnit;
            WeatherData.sClockUnit = weatherData.mClockUnit;
        }
    }


    public boolean isAutoLocationCity(){
        return this.cityId == LOACTION_CITYID;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public static class BundleBuilder extends IProtocolBuilder{
        private static final String IS_CURRENT = "IS_CURRENT";

        public BundleBuilder(){}

        public BundleBuilder(Bundle bundle) {
            super(bundle);
        }

        public BundleBuilder setCurrent(boolean isCurrent){
            getBundle().putBoolean(IS_CURRENT,isCurrent);
            return this;
        }

        public boolean isCurrent(){
            // Defaults to false when the key was never set.
            return getBundle().getBoolean(IS_CURRENT,false);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only cityId is compared, so two entries with different city data but the same id are
        // equal, which is consistent with hashCode returning cityId.
        return obj != null && obj instanceof CityWeather && ((CityWeather) obj).cityId == this.cityId;
    }

    @Override
    public int hashCode() {
        return cityId;
    }
}
