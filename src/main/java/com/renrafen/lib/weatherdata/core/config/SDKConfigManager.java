/*
 * Holds the SDK's auto-location and weather-refresh intervals in one process-wide instance, loaded
 * through SDKContentProvider and cached in an SDKConfigUnit. refreshSDKConfigUnit merges the
 * provider's copy into the cache and tells registered ConfigChangeObserver objects which interval
 * changed. The setters change the cache, flag the change and write it back, so the next refresh
 * notifies observers. sync refreshes first and writes the cache back when the merge took newer
 * data. The setters and getters need the first load to have returned a unit.
 */
package com.renrafen.lib.weatherdata.core.config;

import android.content.Context;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SDKConfigManager {
    private SDKConfigUnit mSDKConfigUnit;
    /**
     * Default auto-location interval is 15 × 60 × 1000 = 900,000 ms, and UPDATE_WEATHER is 3 × 60
     * × 60 × 1000 = 10,800,000 ms; both seed every new SDKConfigUnit.
     */
    public static final int UPDATE_AUTO_LOCATION = (int) (15f * 60 * 1000);//15 min
    public static final long UPDATE_WEATHER = 3L * 60 * 60 * 1000;//3H

    private static volatile SDKConfigManager mInstance = null;
    private static final String CONFIG_UPDATE_LOCATION = "sdk_config_update_location";
    private static final String CONFIG_UPDATE_WEATHER = "sdk_config_update_weather";
    /**
     * Set by the local setters so the next refresh notifies observers even though the provider
     * then returns the value already cached; cleared only after a round of notifications.
     */
    private boolean mLocationUpdated;
    private boolean mWeatherUpdated;
    private Object OBSERVER_LOCK = new Object();
    private List<ConfigChangeObserver> mObservers = new ArrayList<>();

    private SDKConfigManager() {
        refreshSDKConfigUnit();
    }

    private static final long UPDATE_WEATHER_INTERVAL_MILLS_30m = 30 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_1h = 60 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_3h = 3 * 60 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_6h = 6 * 60 * 60 * 1000;

    private static final int UPDATE_WEATHER_INTERVAL_RES_30m = R.string._lib_weatherdata_refresh_time_30m;
    private static final int UPDATE_WEATHER_INTERVAL_RES_1h = R.string._lib_weatherdata_refresh_time_1h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_3h = R.string._lib_weatherdata_refresh_time_3h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_6h = R.string._lib_weatherdata_refresh_time_6h;

    /**
     * Parallel to UPDATE_WEATHER_INTERVALS_RES: index i of one matches index i of the other, e.g.
     * index 2 pairs 10,800,000 ms with the 3h label, so both arrays must be edited together.
     */
    private static final long[] UPDATE_WEATHER_INTERVALS_MILLS = {
            UPDATE_WEATHER_INTERVAL_MILLS_30m,
            UPDATE_WEATHER_INTERVAL_MILLS_1h,
            UPDATE_WEATHER_INTERVAL_MILLS_3h,
            UPDATE_WEATHER_INTERVAL_MILLS_6h,
    };
    private static final int[] UPDATE_WEATHER_INTERVALS_RES = {
            UPDATE_WEATHER_INTERVAL_RES_30m,
            UPDATE_WEATHER_INTERVAL_RES_1h,
            UPDATE_WEATHER_INTERVAL_RES_3h,
            UPDATE_WEATHER_INTERVAL_RES_6h,
    };

    public interface ConfigChangeObserver {
        public void onChangeAutoLocationConfig(Context cxt, long newUpdateTime);

        public void onChangeAutoUpdateWeatherConfig(Context cxt, long newUpdateTime);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Config {
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the fully built
     * instance, whose constructor already ran the first refresh.
     */
    public static final SDKConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (WeatherDataUnitManager.class) {
                if (mInstance == null) {
                    mInstance = new SDKConfigManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized SDKConfigManager refreshSDKConfigUnit() {
        Context cxt = SDKContext.getContext();
        LogUtil.log(cxt, SDKConfigManager.class, "refreshSDKConfigUnit", "");
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(cxt);
        SDKConfigUnit unit = helper.getSDKConfig(cxt);
        // The first load stores the provider's unit as is, possibly null; later loads merge into
        // the same object, and a null result keeps the old cache.
        if (mSDKConfigUnit == null) {
            mSDKConfigUnit = unit;
        } else {
            if (unit != null) {
                // Both flags are computed before updateData overwrites the cache; observers then
                // get the cached value after the merge, which stays the old one when updateData
                // skips the copy because the updateTime values match.
                boolean locationChanged = (mSDKConfigUnit.getAutoLocationTime() != unit.getAutoLocationTime())
                        || mLocationUpdated;
                boolean weatherChanged = (mSDKConfigUnit.getUpdateWeatherTime() != unit.getUpdateWeatherTime())
                        || mWeatherUpdated;
                mSDKConfigUnit.updateData(unit);
                if (locationChanged || weatherChanged) {// 有配置改变时，通知观察者
                    for (ConfigChangeObserver observer : mObservers) {
                        if (locationChanged) {// 定位时间
                            observer.onChangeAutoLocationConfig(cxt, mSDKConfigUnit.getAutoLocationTime());
                        }
                        if (weatherChanged) {// 天气刷新时间
                            observer.onChangeAutoUpdateWeatherConfig(cxt, mSDKConfigUnit.getUpdateWeatherTime());
                        }
                    }
                    // Flags reset only when some change was reported, so a local change made while
                    // the provider returns nothing stays pending for the next refresh.
                    mLocationUpdated = false;
                    mWeatherUpdated = false;
                }
            }
        }
        return this;
    }

    public void setAutoLocationConfig(long newUpdateTime) {
        Context cxt = SDKContext.getContext();
        // Only the cache changes here; the unit's setter also stamps its updateTime, and
        // updateSettting writes it with isSelf false.
        mSDKConfigUnit.setAutoLocationTime(newUpdateTime);
        mLocationUpdated = true;
        updateSettting(cxt, false);
    }

    public long getAutoLocationConfig(Context cxt) {
        return mSDKConfigUnit.getAutoLocationTime();
    }

    public void setAutoUpdateWeatherConfig(Context cxt, long newUpdateTime) {
        mSDKConfigUnit.setUpdateWeatherTime(newUpdateTime);
        mWeatherUpdated = true;
        updateSettting(cxt, false);
    }

    public long getAutoUpdateWeatherConfig(Context cxt) {
        return mSDKConfigUnit.getUpdateWeatherTime();
    }

    public long[] getUpdateWeatherIntervalsMills() {
        // Returns the shared array itself, not a copy.
        return UPDATE_WEATHER_INTERVALS_MILLS;
    }

    public int[] getUpdateWeatherIntervalsRes() {
        return UPDATE_WEATHER_INTERVALS_RES;
    }

    public void sync() {
        Context cxt = SDKContext.getContext();
        LogUtil.log(cxt, SDKConfigManager.class, "sync", "star");
        refreshSDKConfigUnit();
        // updateData sets needUpdate when the provider's unit had a different updateTime and was
        // merged; it is cleared before writing so the write happens once per merge, passing isSelf
        // true.
        if (mSDKConfigUnit.needUpdate) {
            LogUtil.log(cxt, SDKConfigManager.class, "sync", "doing");
            mSDKConfigUnit.needUpdate = false;
            updateSettting(cxt, true);
        }
    }

    /**
     * Synchronized on the manager, so a write never interleaves with a refresh that reads and
     * merges the same unit.
     */
    private synchronized void updateSettting(Context cxt, boolean isSelf) {
        LogUtil.log(cxt, WeatherDataUnitManager.class, "updateSettting", "doing");
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(cxt);
        helper.updateSDKConfig(cxt, mSDKConfigUnit, isSelf);
    }

    public synchronized void registerConfigObserver(Context cxt,
                                                    ConfigChangeObserver observer) {
        // Null observers are ignored and duplicates are added once, so one unregister call removes
        // an observer fully.
        if (observer != null) {
            synchronized (OBSERVER_LOCK) {
                if (!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }
            }
        }
    }

    public synchronized void unregisterConfigObserver(Context cxt,
                                                      ConfigChangeObserver observer) {
        if (observer != null) {
            synchronized (OBSERVER_LOCK) {
                if (mObservers.contains(observer)) {
                    mObservers.remove(observer);
                }
            }
        }
    }
}
