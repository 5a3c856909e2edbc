/*
 * Stores and serves city weather records for the whole process through one lazily built instance;
 * every read and write goes through SDKContentProvider.ContentProviderHelper. Each blocking *Sync
 * method has an asynchronous twin that runs it on ThreadPoolManager and posts an IDataResult back
 * via SDKContext.runOnUiThread. Updates reload the stored row by cityId, then either resolve the
 * device address with AddressUtil (auto-location city) or go straight to WeatherDataSource, and
 * write the merged object back. A ContentObserver on the provider's observer URI turns insert,
 * delete and update URIs into calls on registered CityWeatherObserver instances. Before any
 * provider access, tryMigrateData imports cities from an older configuration table once.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.tool.AddressUtil;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.AmberLocation;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result codes used by the callbacks: -1 means success or a value found, 1 means nothing found or
 * a rejected argument, 1024 a null update argument, 1025 no usable location, 1026 weather could
 * not be loaded. Callbacks arrive on the UI thread, except the early null or negative argument
 * rejections in the add and delete methods, which call back directly on the caller's thread.
 */
public class CityWeatherManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CityWeatherManager mInstance = null;

    /**
     * Passed as dataType to observers: DATA_TYPE_CITY for inserts, deletes and city-level updates,
     * DATA_TYPE_WEATHER for updates whose URI id is zero or positive.
     */
    public static final int DATA_TYPE_CITY = 1;
    public static final int DATA_TYPE_WEATHER = 2;

    /**
     * Operation codes handed to observers; update notifications are sent with OP_TYPE_UPDAYE,
     * which has the same value 3 as OP_TYPE_UPDATE, so a listener comparing against either
     * constant matches them.
     */
    public static final int OP_TYPE_ADD = 1;
    public static final int OP_TYPE_DELETE = 2;
    public static final int OP_TYPE_UPDATE = 3;

    /**
     * @deprecated
     */
    @Deprecated
    public static final int OP_TYPE_UPDAYE = 3;

    /**
     * The first call builds the instance, which creates the observer's Handler on the calling
     * thread; new Handler() needs a Looper on that thread, so the first call must come from a
     * thread that has one, and onChange is later delivered on that Looper.
     */
    public static final CityWeatherManager getInstance() {
        if (mInstance == null) {
            synchronized (CityWeatherManager.class) {
                if (mInstance == null) {
                    mInstance = new CityWeatherManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Field initializers run before this body, so mContentObserver already exists when
     * resetMianApp(false) registers it; mOldDataDB is assigned afterwards and is read only by
     * tryMigrateData.
     */
    private CityWeatherManager() {
        resetMianApp(false);
        mOldDataDB = new OldDataDB(SDKContext.getContext());
    }

    // --------------------------------------- set current city weather---------------------------------------
    public final boolean setCurrentCityWeatherSync(CityWeather cityWeather) {
        // Migration runs before the null check, so even a null argument triggers the one-time
        // import; a null argument then returns false without touching the provider.
        tryMigrateData(SDKContext.getContext());
        return cityWeather == null ? false : new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).setCurrentCityWeather(SDKContext.getContext(), cityWeather);
    }

    /**
     * The write happens whether or not a callback is given. The callback gets -1 when the helper
     * reported success and 1 otherwise, together with the current city read back after the write
     * rather than the argument itself.
     */
    public final void setCurrentCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final boolean updated = setCurrentCityWeatherSync(cityWeather);
                if (result != null) {
                    final CityWeather currentCityWeather = getCurrentCityWeatherSync();
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(SDKContext.getContext(), (updated ? -1 : 1), currentCityWeather, null);
                        }
                    });
                }
            }
        });
    }

    // --------------------------------------- get current city weather---------------------------------------
    public final CityWeather getCurrentCityWeatherSync() {
        // Every public Sync read or write starts with tryMigrateData so that entries from the
        // older table are in the provider before the first query is answered.
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findCurrentCityWeather(SDKContext.getContext());
    }

    /**
     * Without a callback nothing is queried at all. The code is 1 for a null result and -1
     * otherwise.
     */
    public final void getCurrentCityWeather(final IDataResult<CityWeather> result) {
        if (result == null) {
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeather = getCurrentCityWeatherSync();
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(SDKContext.getContext(), cityWeather == null ? 1 : -1, cityWeather, null);
                    }
                });
            }
        });
    }

    // --------------------------------------- get location city weather---------------------------------------
    public final CityWeather getLocationCityWeatherSync() {
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findLocationCityWeather(SDKContext.getContext());
    }

    public final void getLocationCityWeather(final IDataResult<CityWeather> result) {
        if (result == null) {
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as getCurrentCityWeather: query on a pool thread, report on the UI
                // thread.
                final CityWeather cityWeather = getLocationCityWeatherSync();
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(SDKContext.getContext(), cityWeather == null ? 1 : -1, cityWeather, null);
                    }
                });
            }
        });
    }
    // --------------------------------------- get all city weather---------------------------------------

    public final List<CityWeather> getAllCityWeathersSync() {
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findAllCityWeathers(SDKContext.getContext());
    }

    /**
     * Without a callback nothing is queried at all.
     */
    public final void getAllCityWeathers(final IDataResult<List<CityWeather>> result) {
        if (result == null) {
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final List<CityWeather> lists = getAllCityWeathersSync();
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list counts as failure (code 1) just like null, but the list
                        // itself is still passed through to the callback.
                        result.onResult(SDKContext.getContext(), lists == null || lists.isEmpty() ? 1 : -1, lists, null);
                    }
                });
            }
        });
    }

    // --------------------------------------- get city weather by id---------------------------------------

    public final CityWeather getCityWeathersByIdSync(int id) {
        tryMigrateData(SDKContext.getContext());
        // The id is handed to the helper, which looks up the stored row with that cityId; null
        // means no such row.
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findCityWeatherByCityID(SDKContext.getContext(), id);
    }

    public final void getCityWeathersById(int id, final IDataResult<CityWeather> result) {
        if (result == null) {
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeather = getCityWeathersByIdSync(id);
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(SDKContext.getContext(), cityWeather == null ? 1 : -1, cityWeather, null);
                    }
                });
            }
        });
    }

    // --------------------------------------- add city weather---------------------------------------
    public final CityWeather addCityWeatherSync(CityData cityData) {
        // Every add overload ends in addCityWeatherSync(CityWeather, boolean); a CityData is first
        // wrapped in a new CityWeather, and isUpdateNow defaults to false.
        return addCityWeatherSync(cityData, false);
    }

    public final CityWeather addCityWeatherSync(CityData cityData, boolean isUpdateNow) {
        return addCityWeatherSync(new CityWeather(cityData), isUpdateNow);
    }

    public final CityWeather addCityWeatherSync(CityWeather cityWeather) {
        return addCityWeatherSync(cityWeather, false);
    }

    /**
     * Blocking add: optionally fetches weather first, then inserts through the helper and returns
     * whatever the helper returns, or null for a null argument.
     */
    public final CityWeather addCityWeatherSync(CityWeather cityWeather, boolean isUpdateNow) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeather == null) {
            return null;
        }
        // Any cityId already on the object is overwritten with NOINIT_CITYID before the insert, so
        // callers cannot choose the id of the new row.
        cityWeather.cityId = CityWeather.NOINIT_CITYID;
        if (isUpdateNow) {
            WeatherData weatherData = WeatherDataSource.getSync(SDKContext.getContext(), cityWeather.cityData, null);
            // A failed fetch switches isUpdateNow off, so the helper is passed false and the row
            // is added with the weatherData the object already carried.
            if (weatherData == null) {
                isUpdateNow = false;
            } else {
                cityWeather.weatherData = weatherData;
            }
        }
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).addCityWeather(SDKContext.getContext(), cityWeather, isUpdateNow);
    }

    public final void addCityWeather(CityData cityData, final IDataResult<CityWeather> result) {
        addCityWeather(cityData, false, result);
    }

    /**
     * A null CityData is rejected with code 1 on the caller's thread, without starting a pool
     * task.
     */
    public final void addCityWeather(CityData cityData, boolean isUpdateNow, final IDataResult<CityWeather> result) {
        if (cityData == null) {
            if (result != null) {
                result.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        CityWeather cityWeatherTemp = new CityWeather(cityData);
        addCityWeather(cityWeatherTemp, isUpdateNow, result);
    }

    /**
     * Differs from the overload below only in that it never fetches weather before inserting.
     */
    public final void addCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> result) {
        if (cityWeather == null) {
            if (result != null) {
                result.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeatherTemp = addCityWeatherSync(cityWeather);
                if (result != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback carries the helper's returned object, not the argument;
                            // null from the helper becomes code 1.
                            result.onResult(SDKContext.getContext(), cityWeatherTemp == null ? 1 : -1, cityWeatherTemp, null);
                        }
                    });
                }
            }
        });
    }

    public final void addCityWeather(final CityWeather cityWeather, final boolean isUpdateNow, final IDataResult<CityWeather> result) {
        if (cityWeather == null) {
            if (result != null) {
                result.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeatherTemp = addCityWeatherSync(cityWeather, isUpdateNow);
                if (result != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(SDKContext.getContext(), cityWeatherTemp == null ? 1 : -1, cityWeatherTemp, null);
                        }
                    });
                }
            }
        });
    }

    // --------------------------------------- delete city weather---------------------------------------
    public final CityWeather deleteCityWeatherSync(CityWeather cityWeather) {
        tryMigrateData(SDKContext.getContext());
        // The auto-location city is never deleted here: it returns null, which async callers see
        // as code 1.
        if (cityWeather == null || cityWeather.isAutoLocationCity()) {
            return null;
        }
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).deleteCityWeather(SDKContext.getContext(), cityWeather);
    }

    public final CityWeather deleteCityWeatherByIdSync(int cityId) {
        // Negative ids are rejected. The probe carries only cityId, so finding the row to delete
        // depends on the helper matching by id alone.
        if (cityId < 0) {
            return null;
        }
        CityWeather cityTemp = new CityWeather();
        cityTemp.cityId = cityId;
        return deleteCityWeatherSync(cityTemp);
    }

    /**
     * A null argument is answered with code 1 on the caller's thread; otherwise the delete runs on
     * a pool thread.
     */
    public final void deleteCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> result) {
        if (cityWeather == null) {
            if (result != null) {
                result.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather deleteCityWeatherSync = deleteCityWeatherSync(cityWeather);
                if (result != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code reflects the helper's return, but the object passed to the
                            // callback is always the argument.
                            result.onResult(SDKContext.getContext(), deleteCityWeatherSync == null ? 1 : -1, cityWeather, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Negative ids get code 1 immediately; other ids are wrapped in a probe and go through
     * deleteCityWeather.
     */
    public final void deleteCityWeatherById(int cityId, final IDataResult<CityWeather> result) {
        if (cityId < 0) {
            if (result != null) {
                result.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        CityWeather cityWeatherTemp = new CityWeather();
        cityWeatherTemp.cityId = cityId;
        deleteCityWeather(cityWeatherTemp, result);
    }

    // --------------------------------------- update location city weather---------------------------------------
    public final CityWeather updateLocationCityWeatherSync() {
        return updateLocationCityWeatherSync(true);
    }

    /**
     * When no location city is stored, a blank CityWeather around a new CityData is used;
     * updateCityWeatherInnerSync then looks it up again by the blank object's cityId and, if
     * nothing matches, updates the blank object itself.
     */
    public final CityWeather updateLocationCityWeatherSync(boolean isNeedLoadWeather) {
        CityWeather currentLocationCityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findLocationCityWeather(SDKContext.getContext());
        if (currentLocationCityWeather == null) {
            currentLocationCityWeather = new CityWeather(new CityData(SDKContext.getContext()));
        }
        return updateCityWeatherSync(currentLocationCityWeather, isNeedLoadWeather);
    }

    /**
     * Weather loading defaults to on and no callback is given, so the result is only visible
     * through the provider and observers.
     */
    public final void updateLocationCityWeather() {
        updateLocationCityWeather(true);
    }

    public final void updateLocationCityWeather(final boolean isNeedLoadWeather) {
        updateLocationCityWeather(isNeedLoadWeather, null);
    }

    public final void updateLocationCityWeather(final boolean isNeedLoadWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // The lookup is repeated here rather than calling updateLocationCityWeatherSync,
                // so that the asynchronous inner path with its callback codes is used.
                CityWeather currentLocationCityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findLocationCityWeather(SDKContext.getContext());
                if (currentLocationCityWeather == null) {
                    currentLocationCityWeather = new CityWeather(new CityData(SDKContext.getContext()));
                }

                updateCityWeatherInner(currentLocationCityWeather, isNeedLoadWeather, result);
            }
        });
    }

    // --------------------------------------- update  current city weather---------------------------------------
    public final CityWeather updateCurrentCityWeatherSync() {
        return updateCurrentCityWeatherSync(true);
    }

    public final CityWeather updateCurrentCityWeatherSync(boolean isNeedLoadWeather) {
        // Same fallback as the location variant: a blank CityWeather is built when no current city
        // is stored.
        CityWeather currentCityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findCurrentCityWeather(SDKContext.getContext());
        if (currentCityWeather == null) {
            currentCityWeather = new CityWeather(new CityData(SDKContext.getContext()));
        }
        return updateCityWeatherSync(currentCityWeather, isNeedLoadWeather);
    }

    public final void updateCurrentCityWeather() {
        updateCurrentCityWeather(true);
    }

    public final void updateCurrentCityWeather(boolean isNeedLoadWeather) {
        updateCurrentCityWeather(isNeedLoadWeather, null);
    }

    public final void updateCurrentCityWeather(final boolean isNeedLoadWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // Lookup and fallback run on the pool thread, then the asynchronous inner update
                // takes over.
                CityWeather currentCityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext()).findCurrentCityWeather(SDKContext.getContext());
                if (currentCityWeather == null) {
                    currentCityWeather = new CityWeather(new CityData(SDKContext.getContext()));
                }

                updateCityWeatherInner(currentCityWeather, isNeedLoadWeather, result);
            }
        });
    }
    // --------------------------------------- update city weather---------------------------------------
    public final CityWeather updateCityWeatherSync(CityWeather cityWeatherUpdate) {
        // Weather loading defaults to true for the one-argument form.
        return updateCityWeatherSync(cityWeatherUpdate, true);
    }

    public final CityWeather updateCityWeatherByIdSync(int cityId) {
        // The probe holds only the id; the stored row is found inside updateCityWeatherInnerSync.
        CityWeather cityWeatherTemp = new CityWeather();
        cityWeatherTemp.cityId = cityId;
        return updateCityWeatherSync(cityWeatherTemp, true);
    }

    public final CityWeather updateCityWeatherSync(CityWeather cityWeatherUpdate, boolean isLoadWeather) {
        // All blocking update variants end here, so the return value is null whenever location or
        // weather could not be obtained.
        return updateCityWeatherInnerSync(cityWeatherUpdate, isLoadWeather);
    }

    public final CityWeather updateCityWeatherByIdSync(int cityId, boolean isLoadWeather) {
        CityWeather cityWeatherTemp = new CityWeather();
        cityWeatherTemp.cityId = cityId;
        return updateCityWeatherSync(cityWeatherTemp, isLoadWeather);
    }

    public final void updateCityWeatherById(final int cityId) {
        CityWeather cityWeatherTemp = new CityWeather();
        cityWeatherTemp.cityId = cityId;
        // The probe is queued for an asynchronous update with weather loading on and no callback.
        updateCityWeather(cityWeatherTemp, true);
    }

    public final void updateCityWeatherById(final int cityId, final boolean isLoadWeather) {
        CityWeather cityWeatherTemp = new CityWeather();
        cityWeatherTemp.cityId = cityId;
        updateCityWeather(cityWeatherTemp, isLoadWeather);
    }

    public final void updateCityWeather(final CityWeather cityWeatherUpdate) {
        updateCityWeather(cityWeatherUpdate, true);
    }

    public final void updateCityWeather(final CityWeather cityWeatherUpdate, final boolean isLoadWeather) {
        updateCityWeather(cityWeatherUpdate, isLoadWeather, null);
    }

    /**
     * Every asynchronous update variant ends here; the pool thread only starts the work, and the
     * callback is fired later from inside the AddressUtil or WeatherDataSource callbacks.
     */
    public final void updateCityWeather(final CityWeather cityWeatherUpdate, final boolean isLoadWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                updateCityWeatherInner(cityWeatherUpdate, isLoadWeather, result);
            }
        });
    }

    /**
     * This task only builds the probe and calls updateCityWeather, which queues a second pool
     * task, so the work runs two hops away from the caller.
     */
    public final void updateCityWeatherById(final int cityId, final boolean isLoadWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                CityWeather cityWeatherTemp = new CityWeather();
                cityWeatherTemp.cityId = cityId;
                updateCityWeather(cityWeatherTemp, isLoadWeather, result);
            }
        });
    }

    /**
     * Asynchronous core of every update. Outcomes: 1024 for a null argument, 1025 when the
     * location is unusable, 1026 when weather could not be loaded, -1 on success. Provider writes
     * happen inside the nested callbacks, so this method returns before anything is stored.
     */
    private void updateCityWeatherInner(final CityWeather cityWeatherUpdate, final boolean isLoadWeather, final IDataResult<CityWeather> result) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeatherUpdate == null) {
            if (result != null) {
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(SDKContext.getContext(), 1024, null, null);
                    }
                });
            }
            return;
        }
        final SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext());

        // A stored row with the same cityId takes precedence over the argument, so fields changed
        // only on the argument are ignored; the argument is used as-is only when no row matches.
        CityWeather cityWeatherTemp = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeatherUpdate.cityId);
        if (cityWeatherTemp == null) {
            cityWeatherTemp = cityWeatherUpdate;
        }
        final CityWeather cityWeather = cityWeatherTemp;
        // Filling in missing parts guarantees the later field writes, getLId calls and helper
        // writes have objects to act on.
        if (cityWeather.cityData == null) {
            cityWeather.cityData = new CityData(SDKContext.getContext());
        }
        if (cityWeather.weatherData == null) {
            cityWeather.weatherData = new WeatherData(SDKContext.getContext());
        }
        final boolean isAutoLocation = cityWeather.isAutoLocationCity();
        // 定位城市
        if (isAutoLocation) {
            // AddressUtil.ADDRESS_TYPE_ALL is requested, and the rest of the update continues in
            // this callback.
            AddressUtil.getAddress(SDKContext.getContext(), AddressUtil.ADDRESS_TYPE_ALL, new IDataResult<AmberLocation>() {
                @Override
                public void onResult(final Context context, int resultCode, final AmberLocation amberLocation, Bundle bundle) {
                    // A location is rejected only when both the address and the coordinates are
                    // unusable; either one alone is enough to continue.
                    if (!amberLocation.isCanUse() && !amberLocation.canUseLatLng()) {
                        if (result != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.onResult(context, 1025, cityWeather, amberLocation.getExtraInfo());
                                }
                            });
                        }
                        return;
                    }
                    // The resolved address, coordinates and current time are copied into cityData
                    // before weather is requested, so WeatherDataSource queries for the new
                    // position.
                    cityWeather.cityData.cityName = amberLocation.getCityName();
                    cityWeather.cityData.longName = amberLocation.getLongName();
                    cityWeather.cityData.showAddressName = amberLocation.getShownAddressName();
                    cityWeather.cityData.lastUpdateTimeMills = System.currentTimeMillis();
                    cityWeather.cityData.lat = amberLocation.getLatitude();
                    cityWeather.cityData.lng = amberLocation.getLongitude();

                    if (isLoadWeather) {
                        // update weather info
                        WeatherDataSource.get(context, cityWeather.cityData, new IDataResult<WeatherData>() {
                            @Override
                            public void onResult(final Context context, int resultWeatherCode, WeatherData weatherData, Bundle extInfo) {
                                // Success requires both the -1 code and a non-null WeatherData;
                                // anything else takes the failure branch.
                                if (resultWeatherCode == -1 && weatherData != null) {
                                    cityWeather.weatherData = weatherData;
                                    // The weather response's lId is adopted only when the city has
                                    // no positive one, so an existing id is never replaced.
                                    if (cityWeather.cityData.getLId(context) <= 0 && cityWeather.weatherData != null && cityWeather.weatherData.lId != null) {
                                        cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
                                    }
                                    // Both the location and weather flags are passed as true here,
                                    // since the new address and the new weather are written
                                    // together.
                                    helper.updateCityWeather(context, cityWeather, true, true, false);
                                    if (result != null) {
                                        SDKContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                result.onResult(context, -1, cityWeather, amberLocation.getExtraInfo());
                                            }
                                        });
                                    }
                                } else {
                                    // Weather failed, but the new location is still written
                                    // (second flag false) and the caller gets 1026 with the object
                                    // holding the new address.
                                    helper.updateCityWeather(context, cityWeather, true, false, false);
                                    if (result != null) {
                                        SDKContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                result.onResult(context, 1026, cityWeather, amberLocation.getExtraInfo());
                                            }
                                        });
                                    }
                                }
                            }
                        }, null);
                    } else {
                        // Without weather loading the new location is reported with -1, and no
                        // provider write is made on this path.
                        if (result != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.onResult(context, -1, cityWeather, amberLocation.getExtraInfo());
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // update weather info
            WeatherDataSource.get(SDKContext.getContext(), cityWeather.cityData, new IDataResult<WeatherData>() {
                @Override
                public void onResult(final Context context, int resultWeatherCode, WeatherData weatherData, Bundle extInfo) {
                    // Non-location city: on success only the weather side is written (first flag
                    // false); on failure nothing is written and 1026 is reported.
                    if (resultWeatherCode == -1 && weatherData != null) {
                        cityWeather.weatherData = weatherData;
                        // Same lId adoption rule as in the location branch: only when the city has
                        // no positive lId yet.
                        if (cityWeather.cityData.getLId(context) <= 0 && cityWeather.weatherData != null && cityWeather.weatherData.lId != null) {
                            cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
                        }
                        helper.updateCityWeather(context, cityWeather, false, true, false);
                        if (result != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.onResult(context, -1, cityWeather, null);
                                }
                            });
                        }
                    } else {
                        if (result != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.onResult(context, 1026, cityWeather, null);
                                }
                            });
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * Blocking twin of updateCityWeatherInner with the same lookup and null-filling; where the
     * async path reports 1025 or 1026 this returns null.
     */
    private CityWeather updateCityWeatherInnerSync(CityWeather cityWeatherUpdate, boolean isLoadWeather) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeatherUpdate == null) {
            return null;
        }
        final SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext());

        CityWeather cityWeather = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeatherUpdate.cityId);
        if (cityWeather == null) {
            cityWeather = cityWeatherUpdate;
        }
        if (cityWeather.cityData == null) {
            cityWeather.cityData = new CityData(SDKContext.getContext());
        }
        if (cityWeather.weatherData == null) {
            cityWeather.weatherData = new WeatherData(SDKContext.getContext());
        }

        // 定位城市
        if (cityWeather.isAutoLocationCity()) {
            // Blocks the calling thread until an address result is available, so this must not run
            // on the UI thread.
            AmberLocation amberLocation = AddressUtil.getAddressSync(SDKContext.getContext(), AddressUtil.ADDRESS_TYPE_ALL);
            if (!amberLocation.isCanUse() && !amberLocation.canUseLatLng()) {
                return null;
            }
            cityWeather.cityData.cityName = amberLocation.getCityName();
            cityWeather.cityData.longName = amberLocation.getLongName();
            cityWeather.cityData.showAddressName = amberLocation.getShownAddressName();
            cityWeather.cityData.lastUpdateTimeMills = System.currentTimeMillis();
            cityWeather.cityData.lat = amberLocation.getLatitude();
            cityWeather.cityData.lng = amberLocation.getLongitude();

            // The location is stored before weather is fetched, so a later weather failure returns
            // null even though the new address is already in the provider.
            CityWeather updatedCityWeather = helper.updateCityWeather(SDKContext.getContext(), cityWeather, true, false, false);
            // Without weather loading, the helper's result of the location write is returned.
            if (!isLoadWeather) {
                return updatedCityWeather;
            }
            WeatherData weatherData = WeatherDataSource.getSync(SDKContext.getContext(), cityWeather.cityData, null);
            if (weatherData == null) {
                return null;
            } else {
                cityWeather.weatherData = weatherData;
                // getLId is called with a null Context here, whereas the async path passes the
                // callback's context.
                if (cityWeather.cityData.getLId(null) <= 0 && cityWeather.weatherData != null && cityWeather.weatherData.lId != null) {
                    cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
                }
                // The second write passes the weather flag only, since the location was already
                // stored above.
                cityWeather = helper.updateCityWeather(SDKContext.getContext(), cityWeather, false, true, false);
                return cityWeather;
            }

        } else {
            // Non-location city: only weather is fetched, and null is returned when that fails,
            // with nothing written.
            WeatherData weatherData = WeatherDataSource.getSync(SDKContext.getContext(), cityWeather.cityData, null);
            if (weatherData == null) {
                return null;
            } else {
                cityWeather.weatherData = weatherData;
                if (cityWeather.cityData.getLId(null) <= 0 && cityWeather.weatherData != null && cityWeather.weatherData.lId != null) {
                    cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
                }
                cityWeather = helper.updateCityWeather(SDKContext.getContext(), cityWeather, false, true, false);
                return cityWeather;
            }
        }
    }

    // --------------------------------------- regist city weather change observer---------------------------------------
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI path selects the operation and its last segment, parsed by
            // ContentUris.parseId and narrowed to int, supplies the id; paths matching none of the
            // three patterns are ignored.
            super.onChange(selfChange, uri);
            int opType = OP_TYPE_ADD;

            if (uri == null) {
                return;
            }

            String path = uri.getPath();
            int id = (int) ContentUris.parseId(uri);

            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (path.contains("CityWeather/insert")) {
                opType = OP_TYPE_ADD;
                // an insert without a valid id is not reported
                if (id <= 0) {
                    return;
                }
                notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, opType, id);
            } else if (path.contains("CityWeather/delete")) {
                opType = OP_TYPE_DELETE;
                // Deletes are reported for any id, including zero or negative ones.
                notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, opType, id);
            } else if (path.contains("CityWeather/update")) {
                // Update ids are sign-encoded: -1 is a city-level update with no particular city,
                // reported as id 0; other negatives are city updates for the absolute value, e.g.
                // -7 becomes a DATA_TYPE_CITY update for city 7; zero and positive ids are weather
                // updates for that id.
                if (id == -1) {
                    notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_UPDAYE, 0);
                } else if (id < 0) {
                    notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_UPDAYE, -id);
                } else {
                    notifyChange(SDKContext.getContext(), DATA_TYPE_WEATHER, OP_TYPE_UPDAYE, id);
                }
            }
        }
    };

    /**
     * Unregistering first when resetting keeps the same observer from being registered twice; the
     * descendants flag true lets URIs with further segments, such as CityWeather/insert followed
     * by an id, reach onChange.
     */
    public synchronized void resetMianApp(boolean isReset) {
        if (isReset) {
            SDKContext.getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        // The observer listens on the main provider configuration's observer URI, while migration
        // inserts go to the own provider configuration's insert URI.
        Uri uri = SDKContentProvider.ContentProviderUriUtil.getInstance(SDKContext.getContext()).getMainContentProviderConfig().mDataObserverUri;
        SDKContext.getContext().getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    /**
     * Register, unregister and notifyChange are all synchronized on this instance, so changes to
     * the list are serialized with the notification loop.
     */
    private List<CityWeatherObserver> mObservers = new ArrayList<>();

    public synchronized void registerCityWeatherObserver(Context context, CityWeatherObserver observer) {
        // Adding an observer that is already present has no effect, so each observer is called at
        // most once per notification.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void unregisterCityWeatherObserver(Context context, CityWeatherObserver observer) {
        if (observer != null && mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    /**
     * Runs on the observer's Handler thread while holding this instance's lock, so observer
     * callbacks run under that lock too. Each notification re-reads the full list through
     * getAllCityWeathersSync, so observers always receive the provider's current list.
     */
    private synchronized void notifyChange(final Context context, final int dataType, final int opType, final int cityId) {
        LogUtil.logText(CityWeatherManager.class.getSimpleName(), "notifyChange", "data:" + dataType, "op:" + opType, "id:" + cityId);
        List<CityWeather> cityWeathers = getAllCityWeathersSync();
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = cityId;
        // The probe carries only cityId; when the list contains an equal element that stored
        // element is reported, otherwise (for example after a delete) observers get the probe with
        // just the id.
        if (cityWeathers.contains(cityWeather)) {
            cityWeather = cityWeathers.get(cityWeathers.indexOf(cityWeather));
        }
        if (mObservers != null && mObservers.size() > 0) {
            // The warning callback is armed only for weather updates whose city has no warning
            // recorded in WarningDB. It is decided once before the loop, so every observer is
            // asked even after an earlier observer's true answer has recorded the warning.
            boolean isWeatherData = dataType == DATA_TYPE_WEATHER;
            boolean haveWarningInfo = WarningDB.getInstance(context).hadCityWarningInfo(context, cityWeather);
            boolean notify = true;
            if (!isWeatherData || haveWarningInfo) {
                notify = false;
            }
            // Per observer, onCityWeatherChange is always called first, then onCityChange or
            // onWeatherChange depending on dataType, and finally onWeatherWarning when armed.
            for (CityWeatherObserver observer : mObservers) {
                observer.onCityWeatherChange(context, cityWeathers, dataType, opType, cityWeather);

                if (dataType == DATA_TYPE_CITY) {
                    observer.onCityChange(context, cityWeathers, opType, cityWeather);
                }
                if (dataType == DATA_TYPE_WEATHER) {
                    observer.onWeatherChange(context, cityWeathers, opType, cityWeather);
                    if (notify) {
                        // A true answer records the warning in WarningDB, which disarms the
                        // warning callback for later notifications about that city.
                        if (observer.onWeatherWarning(context, cityWeather)) {
                            WarningDB.getInstance(context).setCityWarningInfo(context, cityWeather);
                        }
                    }
                }
            }
        }
    }

    /**
     * Implementations are called on the observer Handler's thread while the manager's lock is
     * held; see notifyChange for the order of the four callbacks.
     */
    public interface CityWeatherObserver {
        /**
         * city and city's weather data on change
         * you should update your widget or weather info
         *
         * @param context     context
         * @param citys       all citys
         * @param dataType    data type(DATA_TYPE_CITY | DATA_TYPE_WEATHER)
         * @param op          operate type(OP_TYPE_ADD | OP_TYPE_DELETE | OP_TYPE_UPDATE)
         * @param city        who has modify
         */
        void onCityWeatherChange(Context context, List<CityWeather> citys, int dataType, int op, CityWeather city);

        /**
         * city on change
         *
         * @param context
         * @param citys   all citys
         * @param op      operate type(add | delete | update)
         * @param city    who has modify
         */
        void onCityChange(Context context, List<CityWeather> citys, int op, CityWeather city);

        /**
         * city weather info on change
         *
         * @param context
         * @param citys   all citys
         * @param op      operate type(only update)
         * @param city    who has modify, the modify area is include address,weather info
         * @see #onCityWeatherChange(Context, List, int, int, CityWeather)
         */
        void onWeatherChange(Context context, List<CityWeather> citys, int op, CityWeather city);

        /**
         * city weather warning change
         * return true when the warning has been handled; it is then recorded for the city
         *
         * @param context
         * @param city    who has modify, the modify area is include address,weather info,warning info
         */
        boolean onWeatherWarning(Context context, CityWeather city);
    }


    // --------------------------------- old data migrated --------------------------------------
    private boolean isMigrated = false;
    /**
     * Guards both isMigrated and mOldDataDB in tryMigrateData, so concurrent first calls import
     * the old data only once.
     */
    private final Object MIGRATED_LOCK = new Object();


    private OldDataDB mOldDataDB;

    /**
     * Reads the older storage through AbsConfigSharedPreference: a private table named mul_widget
     * holding a JSON array of cities, the index of the current city, and the flag marking the
     * import as done.
     */
    private static class OldDataDB extends AbsConfigSharedPreference {
        private final String IS_MIGRATED = "__lib_old_is_migrated";

        private final String CITY_DATAS = "city_data";
        private final String CURRENT_CITY_ID = "current_city_id";

        public OldDataDB(Context context) {
            super(context);
        }

        @Override
        protected String getTabName(Context context) {
            return "mul_widget";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        /**
         * An absent flag reads as false, so a table that was never written counts as not yet
         * migrated.
         */
        public boolean isMigrated(Context context) {
            return getConfig(context, IS_MIGRATED, false);
        }

        public void setMigrate(Context context) {
            setConfig(context, IS_MIGRATED, true);
        }

        /**
         * Returns null when nothing is stored or parsing fails; a stored but empty array yields an
         * empty list.
         */
        public List<CityWeather> getAllCityWeathers(Context context) {
            List<CityWeather> list = null;
            String json = getConfig(context, CITY_DATAS, "");
            if (!TextUtils.isEmpty(json)) {
                // Defaults to 0, so without a stored current index the entry at position 0 is
                // chosen when it exists.
                int currentCityId = getConfig(context, CURRENT_CITY_ID, 0);
                try {
                    list = new LinkedList<>();
                    JSONArray array = new JSONArray(json);
                    CityWeather cityWeather;
                    for (int i = 0, length = array.length(); i < length; i++) {
                        // Empty entries are skipped, but i still advances, so later cities keep
                        // their original positions for the current-index comparison.
                        String jsonSub = array.get(i).toString();
                        if (TextUtils.isEmpty(jsonSub)) {
                            continue;
                        }
                        JSONObject subObj = new JSONObject(jsonSub);
                        cityWeather = new CityWeather();
                        list.add(cityWeather);

                        double lat = subObj.optDouble("lat");
                        double lon = subObj.optDouble("lon");
                        String longName = subObj.optString("longName");
                        String showName = subObj.optString("cityName");
                        String detailName = subObj.optString("detailName");
                        String weatherJson = subObj.optString("weatherDataJson");
                        long lastUpdateTimeMills = subObj.optLong("lastUpdateTimeMills");
                        boolean isAutoLocate = subObj.optBoolean("isAutoLocated");
                        int datasourceId = subObj.optInt("weatherDataSourceId");

                        // The auto-located city gets LOACTION_CITYID; other cities temporarily use
                        // their array position, which is what the isCurrent test below compares
                        // against.
                        cityWeather.cityId = isAutoLocate ? CityWeather.LOACTION_CITYID : i;
                        cityWeather.isCurrent = currentCityId == i;
                        CityData cityData = cityWeather.cityData;
                        cityData.lat = lat;
                        cityData.lng = lon;
                        // Old keys map crosswise: stored longName goes to cityName, cityName to
                        // showAddressName, and detailName to longName.
                        cityData.cityName = longName;
                        cityData.showAddressName = showName;
                        cityData.longName = detailName;
                        cityData.lastUpdateTimeMills = lastUpdateTimeMills;

                        WeatherData weatherData = cityWeather.weatherData;

                    }
                    boolean haveCurrent = false;
                    for (CityWeather city : list) {
                        if (city.isCurrent) {
                            haveCurrent = true;
                        }
                    }

                    // If no entry matches the stored index, e.g. index 3 with only two entries,
                    // the first city becomes current so exactly one current city is imported.
                    if (!haveCurrent && list.size() > 0) {
                        list.get(0).isCurrent = true;
                    }

                } catch (Exception | NoSuchFieldError e) {
                    // Any JSON error or NoSuchFieldError discards everything parsed so far, and
                    // the import then stores nothing.
                    list = null;
                }
            }
            return list;
        }
    }

    /**
     * Imports old cities into the provider the first time any public Sync method runs. Once the
     * in-memory or stored flag is set, every later call returns immediately.
     */
    private void tryMigrateData(Context context) {
        synchronized (MIGRATED_LOCK) {
            // The in-memory flag is tested first; after it is set, mOldDataDB is set to null, and
            // the short-circuit keeps that null from being dereferenced on later calls.
            if (isMigrated || mOldDataDB.isMigrated(context)) {
                // have been migrated
                isMigrated = true;
                mOldDataDB = null;
                return;
            }

            // The done flag is written before the old data is read, so the import is attempted at
            // most once for this table, even if parsing fails or finds no cities.
            mOldDataDB.setMigrate(context);
            isMigrated = true;
            List<CityWeather> cityWeathers = mOldDataDB.getAllCityWeathers(context);

            if (cityWeathers == null || cityWeathers.size() == 0) {
                return;
            }

            ContentValues values;
            // Rows are inserted directly through the ContentResolver at the own provider
            // configuration's insert URI, not through ContentProviderHelper.
            Uri uri = SDKContentProvider.ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig().mDataInsertUri;
            String cityIdColumn = "cityid";
            String cityDataColumn = "citydata";
            String weatherDataColumn = "weatherdata";
            String currentColumn = "iscurrent";
            String updateWeatherColumn = "updateweather";

            for (CityWeather cityWeather : cityWeathers) {
                values = new ContentValues();
                CityWeatherMiddleware citymw = new CityWeatherMiddleware(context, cityWeather);
                boolean isAuto = cityWeather.isAutoLocationCity();
                // Only the auto-location city keeps its id; other cities get NOINIT_CITYID so the
                // temporary array positions are never written as ids.
                values.put(cityIdColumn, isAuto ? cityWeather.cityId : CityWeather.NOINIT_CITYID);
                values.put(cityDataColumn, citymw.cityData);
                values.put(weatherDataColumn, citymw.weatherData);
                values.put(currentColumn, citymw.isCurrent);
                // Every migrated row is inserted with updateweather false and updatecurrent true.
                values.put(updateWeatherColumn, false);
                values.put("updatecurrent", true);
                context.getContentResolver().insert(uri, values);
            }

        }
    }
}
