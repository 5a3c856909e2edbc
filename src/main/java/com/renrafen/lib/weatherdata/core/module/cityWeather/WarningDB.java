/*
 * Remembers, per city, an MD5 fingerprint of the last weather warning recorded, so the same
 * warning can be recognised later. It is a lazily created singleton over the store
 * AbsConfigSharedPreference opens under the name from getTabName, in private mode.
 * setCityWarningInfo writes the hash under "city_id_" plus the city ID. hadCityWarningInfo
 * recomputes the hash and compares it with the stored one.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.tools.MD5Util;

public class WarningDB extends AbsConfigSharedPreference {
	
	private final String DB_NAME = "__sdk_weather_data_worring_infos";
	
	private final String KEY_START = "city_id_";
	
	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private volatile static WarningDB mInstance = null;
	
	private WarningDB(Context context){
		super(context);
	}
	
	/**
	 * Only the context of the very first call is used to construct the instance; later contexts
	 * are ignored here.
	 */
	static WarningDB getInstance(Context context) {
		if(mInstance == null){
			synchronized(WarningDB.class){
				if(mInstance == null){
					mInstance = new WarningDB(context);
				}
			}
		}
		return mInstance;
	}
	
	@Override
	protected String getTabName(Context context) {
		return DB_NAME;
	}

	@Override
	protected int getTabMode(Context context) {
		return Context.MODE_PRIVATE;
	}
	
	/**
	 * Reports true when there is no active warning. It reports false only when a warning exists
	 * and its hash is missing or differs from the stored one.
	 */
	public boolean hadCityWarningInfo(Context context, CityWeather weather){
        if (weather == null || weather.weatherData == null
                || weather.weatherData.weatherWarning == null
                || !weather.weatherData.weatherWarning.hasWarning()) {
            return true;
        }

        // Example: cityId 12 is looked up under "city_id_12".
        String defMD5 = getConfig(context, KEY_START + weather.cityId, "");
        if (TextUtils.isEmpty(defMD5)) {
            return false;
        }
        if (TextUtils.equals(defMD5, toMD5(weather))) {
            return true;
        }
        return false;
    }
	
	public void setCityWarningInfo(Context context, CityWeather weather){
        if (weather == null || weather.weatherData == null
                || weather.weatherData.weatherWarning == null
                || !weather.weatherData.weatherWarning.hasWarning()) {
            return;
        }
        
        // Overwrites any earlier hash for this city, so only the latest warning is remembered.
        setConfig(context, KEY_START + weather.cityId, toMD5(weather));
    }
	
	private String toMD5(CityWeather weather) {
		if (weather == null || weather.weatherData == null
				|| weather.weatherData.weatherWarning == null)
			return "";
		// A change in any of these fields produces a different hash, so an updated warning no
		// longer matches. Null fields are appended as "null".
		return MD5Util.md5(new StringBuffer()
				.append(weather.weatherData.weatherWarning.type)
				.append(weather.weatherData.weatherWarning.grade)
				.append(weather.weatherData.weatherWarning.number)
				.append(weather.weatherData.weatherWarning.startTime)
				.append(weather.weatherData.weatherWarning.endTime)
				.append(weather.weatherData.weatherWarning.startTimeUTC)
				.append(weather.weatherData.weatherWarning.endTimeUTC)
				.append(weather.weatherData.weatherWarning.attr)
				.append(weather.weatherData.weatherWarning.numberNWS)
				.append(weather.weatherData.weatherWarning.content)
				.append(weather.weatherData.weatherWarning.mBackgroundColor)
				.append(weather.weatherData.weatherWarning.isShowWarning)
				.append(weather.weatherData.weatherWarning.releaseText)
				.append(weather.weatherData.weatherWarning.releaseTime)
				.append(weather.weatherData.weatherWarning.displayTime)
				.toString());
	}
}
