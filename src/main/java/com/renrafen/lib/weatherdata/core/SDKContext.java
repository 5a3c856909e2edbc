/*
 * Holds the process-wide state of a weather-data library: the application context, a main-thread
 * handler, the data-source order, the sync manager, the city weather storage and an optional
 * service-start proxy. `initialize()` must run first, because `getContext()` and `getInstance()`
 * both depend on the static context it sets. `getInstance()` lazily builds one `SDKContext`, which
 * gathers the config, unit and city weather managers and registers a recurring ticker task that
 * starts `AutoUpdateService`. `init()` runs an `AsyncTask` that refreshes the location city and
 * any stale city weather, and reports numeric progress codes to a listener. The static observer
 * lists remember content observers registered on the main provider's URIs, so that
 * `resetMainApp()` can move them after the main provider changes. `syncCityWeatherData()` copies
 * city rows from the main provider into this process's own provider.
 */
package com.renrafen.lib.weatherdata.core;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrafen.lib.ticker.TimeTickerManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.IUnitDeafult;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.core.service.AutoUpdateService;
import com.renrafen.lib.weatherdata.core.sync.AbsSDKSyncManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IDataSql;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class SDKContext {
    public static final int SDKCONTEXT_VERSION = 2;
    static final boolean DEBUG = false;
    public static final String TAG = SDKContext.class.getSimpleName();
    //单例
    private static volatile SDKContext mInstance = null;

    private static final int INIT_STATUS = 0;

    public static final int INIT_STATUS_NO = INIT_STATUS;
    /**
     * The status codes count up from the base 0: NO=0, ING=1, SUC=2, ERROR=3.
     */
    public static final int INIT_STATUS_ING = INIT_STATUS + 1;
    public static final int INIT_STATUS_SUC = INIT_STATUS + 2;
    public static final int INIT_STATUS_ERROR = INIT_STATUS + 3;

    private SDKConfigManager mSDKConfigManager;
    private WeatherDataUnitManager mWeatherDataUnitManager;
    private CityWeatherManager mCityWeatherManager;

    private static Context sContext;
    private static Handler sHandler;
    /**
     * Set once in `initialize()` and handed out only as clones through `getOrder()`, so callers
     * cannot change the shared order.
     */
    private static volatile WeatherDataSource.Order ORDER = null;
    //同步封装类
    private static volatile AbsSDKSyncManager mSyncManage;

    private static volatile IDataSql<CityWeather> mCityWeatherStorage;

    // 第一次开始定位回调
    public static final int STATISTICAL_FIRST_LOCATION = 1;

    private static volatile StartServiceProxy sStartServiceProxy;

    /**
     * Created when the class loads, but registered only inside `initialize()`, and only under the
     * API-level condition there.
     */
    private static SDKInstallBroadcastReceiver sdkInstallBroadcastReceiver = new SDKInstallBroadcastReceiver();

    /**
     * Reached only through `getInstance()`, which passes `getContext()`, so `initialize()` must
     * already have run or that call throws. Each manager is taken as its own singleton before the
     * timer is registered.
     */
    private SDKContext(Context context) {
        LogUtil.logTime(context, SDKContext.class, "SDKContext", "start");

        LogUtil.logTime(context, SDKContext.class, "initUmeng", "start");

        //初始化配置
        LogUtil.logTime(context, SDKContext.class, "mSDKConfigManager", "start");
        mSDKConfigManager = SDKConfigManager.getInstance();

        LogUtil.logTime(context, SDKContext.class, "mWeatherDataUnitManager", "start");
        mWeatherDataUnitManager = WeatherDataUnitManager.getInstance();

        //初始化城市天气管理类
        LogUtil.logTime(context, SDKContext.class, "initCityWeatherManager", "start");
        mCityWeatherManager = CityWeatherManager.getInstance();

        //初始化定时
        initTimer(context);
    }

    /**
     * 初始话定时器
     *
     * @param context
     */
    private void initTimer(Context context) {
        // The ticker runnable is keyed by the simple name of `AutoUpdateService`. Because the
        // constructor runs once per process singleton, this registration is made once per
        // `SDKContext`.
        TimeTickerManager
            .getInstance(context)
            .addRunnable(
                context,
                new TimeTickerManager.AbsTimeTickerRunnable(
                    context,
                    AutoUpdateService.class.getSimpleName(),
                    true,
                    true,
                    300000L) {
                    // A host-supplied proxy takes priority over a plain startService() call.
                    // Returning true is passed back to the ticker; false, when Android 8.0 and
                    // later refuse the start while the app is in the background, keeps the
                    // update due for a later tick.
                    @Override
                    public boolean onPerform(Context context, int time) {
                        LogUtil.logTime(context, SDKContext.class, "AutoUpdateService", "start");
                        // The intent is built from the stored application context, not from the
                        // context the ticker passes in.
                        Intent intent = new Intent(SDKContext.getContext(), AutoUpdateService.class);

                        if (SDKContext.getStartServiceProxy() != null) {
                            SDKContext.getStartServiceProxy().onStartService(context, intent);
                        } else {
                            try {
                                SDKContext.getContext().startService(intent);
                            } catch (IllegalStateException e) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
    }

    public static void initialize(Context context, AbsSDKSyncManager syncManage, WeatherDataSource.Order order) {
        initialize(context, syncManage, order, null);
    }

    /**
     * Everything inside is guarded by `sContext == null`, so only the first call has any effect. A
     * later call with a different order, sync manager or proxy is ignored.
     */
    public static void initialize(Context context, AbsSDKSyncManager syncManage, WeatherDataSource.Order order, StartServiceProxy serviceProxy) {
        if (sContext == null) {
            // An `Application` is stored directly. Any other context is swapped for its
            // application context, and the given context is kept only if that comes back null.
            if (context instanceof Application) {
                sContext = context;
            } else {
                sContext = context.getApplicationContext();
                if (sContext == null) {
                    sContext = context;
                }
            }

            //litepal 初始化
            LitePal.initialize(sContext);

            // This handler is posted to by `runOnUiThread()`, so runnables passed there run on the
            // main thread.
            sHandler = new Handler(Looper.getMainLooper());
            if (order != null) {
                ORDER = order;
            } else {
                // When no order is given, the default lists three sources in a fixed priority:
                // `AMBER_WEATHER_DATA`, then `ACCU_WEATHER_DATA`, then
                // `ACCU_WEATHER_DATA_ANOTHER`.
                ORDER = new WeatherDataSource.Order.OrderBuilder()
                    .addOrder(WeatherDataSource.AMBER_WEATHER_DATA)
                    .addOrder(WeatherDataSource.ACCU_WEATHER_DATA)
                    .addOrder(WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER)
                    .build();
            }

            if (syncManage != null) {
                mSyncManage = syncManage;
            } else {
                mSyncManage = SDKSyncManager.getInstance(sContext);
            }

            mCityWeatherStorage = CityWeatherDB.getInstance(sContext);
            sStartServiceProxy = serviceProxy;

            // The package-removed receiver is registered when the device runs API 26 or later and
            // the app also targets 26 or later. A null `ApplicationInfo` counts as targeting 26.
            // The receiver is registered on the caller's context, not on `sContext`.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (applicationInfo == null
                    || applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                context.registerReceiver(sdkInstallBroadcastReceiver, filter);
            }
        }
    }

    //Handler post
    public final static void runOnUiThread(Runnable runnable) {
        // A null runnable is dropped silently, and so is any runnable posted before `initialize()`
        // has created the handler.
        if (runnable != null && sHandler != null) {
            sHandler.post(runnable);
        }
    }

    /**
     * 自定义天气图片adapter
     *
     * @param weatherIconAdapter
     */
    public final static void setWeatherDataAdapter(IWeatherIconAdapter weatherIconAdapter) {
        WeatherData.setWeatherIconAdapter(weatherIconAdapter);
    }

    public final static void setWeatherUnitDefault(IUnitDeafult unitDefault) {
        // Passes `sContext`, so this should be called after `initialize()`.
        WeatherDataUnit.setDefaultUnit(sContext, unitDefault);

    }

    public static IWeatherIconAdapter getWeatherDataAdapter() {
        return WeatherData.getWeatherIconAdapter();
    }

    public static StartServiceProxy getStartServiceProxy() {
        return sStartServiceProxy;
    }

    public static Context getContext() {
        if (sContext == null) {
            // The message tells callers to call `initialize()` in the `Application`, after
            // multidex setup, for example as the last line of `attachBaseContext`.
            throw new NullPointerException(
                "必须在 Application中初始化，如果有分包，需要在进行分包之后，如放在attachBaseContext(base)最后一行，调用 SDKContext.initialize() 方法");
        }
        return sContext;
    }

    //获取数据顺序的副本，为了不被修改
    public final static WeatherDataSource.Order getOrder() {
        // Assumes `initialize()` has already set `ORDER`.
        return ORDER.clone();
    }

    public static AbsSDKSyncManager getSDKSyncManager() {
        return mSyncManage;
    }

    public static IDataSql<CityWeather> getSDKCityWeatherStorage() {
        return mCityWeatherStorage;
    }

    /**
     * Double-checked locking on the volatile `mInstance` builds the singleton exactly once.
     * `getContext()` is called first, so this throws before `initialize()`.
     */
    public final static SDKContext getInstance() {
        LogUtil.logTime(getContext(), SDKContext.class, "getmInstance", "start");

        if (mInstance == null) {
            synchronized (SDKContext.class) {
                if (mInstance == null) {
                    mInstance = new SDKContext(getContext());
                }
            }
        }
        LogUtil.logTime(getContext(), SDKContext.class, "getmInstance", "end");
        return mInstance;
    }


    /**
     * 初始化SDK操作，异步更新城市天气。
     *
     * @param listener
     */
    public final synchronized void init(
        final IDataResult<Object> listener) {
        // Uses the stored application context in place of a caller-supplied one.
        init(sContext, listener);
    }


    @Deprecated
    public final synchronized void init(final Context context,
                                        final IDataResult<Object> listener) {
        // `synchronized` only serialises creating the task. The work itself runs asynchronously on
        // `AsyncTask`'s executor, so two `init` calls can overlap.
        new InitTask(context, listener).execute(context);
    }

    /**
     * 通知监听者
     *
     * @param what     What
     * @param data     返回的数据
     * @param argument 参数
     */
    private void notifyListener(Context context,
                                IDataResult<Object> listener, int what, Object data,
                                Bundle argument) {
        if (listener != null) {
            IDataResult<Object> callBack = listener;
            if (callBack != null) {
                callBack.onResult(context, what, data, null);
            }
        }
    }

    /**
     * Does nothing before `initialize()`. On a pool thread it resets the provider URI helper, logs
     * the main authority before and after, and then re-registers every tracked observer so it
     * listens on the new main provider's URIs.
     */
    protected static synchronized void resetMainApp() {
        if (sContext != null) {
            ThreadPoolManager.runThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logText("sdk_sync", "resetMianApp", "old Mian:" + SDKContentProvider.ContentProviderUriUtil.getInstance(sContext).getMainContentProviderConfig().mAuthority);
                    SDKContentProvider.ContentProviderUriUtil.getInstance(sContext).reset(sContext);
                    LogUtil.logText("sdk_sync", "resetMianApp", "new Mian:" + SDKContentProvider.ContentProviderUriUtil.getInstance(sContext).getMainContentProviderConfig().mAuthority);

                    synchronized (SDKContext.class) {
                        // Iterates over copies because `unRegisterObs()` removes from, and
                        // `addWeatherUnitObs()` appends to, the same static list; looping over the
                        // live list would throw a `ConcurrentModificationException`.
                        List<ContentObserver> unitTemp = new ArrayList<>(mUnitContentObserver);
                        for (ContentObserver c : unitTemp) {
                            unRegisterObs(sContext, c);
                            addWeatherUnitObs(sContext, c);
                        }

                        List<ContentObserver> configTemp = new ArrayList<>(mConfigContentObserver);
                        for (ContentObserver c : configTemp) {
                            unRegisterObs(sContext, c);
                            addSDKConfigObs(sContext, c);
                        }
                    }

                    // Outside the class lock: the city weather manager's lock is taken before it
                    // elsewhere.
                    if (mInstance != null) {
                        mInstance.getCityWeatherManager().resetMianApp(true);
                    }
                }
            });
        }
    }

    public CityWeatherManager getCityWeatherManager() {
        return mCityWeatherManager;
    }


    public SDKConfigManager getSDKConfig() {
        return mSDKConfigManager;
    }

    public WeatherDataUnitManager getWeatherConfig() {
        return mWeatherDataUnitManager;
    }


    /**
     * Both lists are public, but the methods below change them only while holding the
     * `SDKContext.class` lock.
     */
    public static List<ContentObserver> mConfigContentObserver = new ArrayList<>();
    public static List<ContentObserver> mUnitContentObserver = new ArrayList<>();

    public static synchronized void addSDKConfigObs(Context context, ContentObserver obs) {
        // The URI is read from the current main provider config when the observer is registered.
        // Registration uses `notifyForDescendants = true`, and adding the same observer twice
        // creates two list entries.
        Uri sdkConfigObserverUri = SDKContentProvider.ContentProviderUriUtil.getInstance(context)
            .getMainContentProviderConfig().mSDKConfigObserverUri;

        mConfigContentObserver.add(obs);
        context.getContentResolver().registerContentObserver(sdkConfigObserverUri, true, obs);
    }

    public static synchronized void addWeatherUnitObs(Context context, ContentObserver obs) {
        Uri unitConfigObserverUri = SDKContentProvider.ContentProviderUriUtil.getInstance(context)
            .getMainContentProviderConfig().mUnitConfigObserverUri;

        mUnitContentObserver.add(obs);
        context.getContentResolver().registerContentObserver(unitConfigObserverUri, true, obs);
    }

    /**
     * `List.remove(Object)` drops only the first matching entry from each list. The observer is
     * then unregistered from the resolver whether or not it was tracked.
     */
    public static synchronized void unRegisterObs(Context context, ContentObserver obs) {
        if (mUnitContentObserver.contains(obs)) {
            mUnitContentObserver.remove(obs);
        }
        if (mConfigContentObserver.contains(obs)) {
            mConfigContentObserver.remove(obs);
        }
        context.getContentResolver().unregisterContentObserver(obs);
    }

    /**
     * 从主进程同步城市天气数据
     */
    protected void syncCityWeatherData() {
        // 非主进程才需要同步
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logText("sdk_sync", "SDKContetx:", "syncCityWeatherData");
                if (SDKContentProvider.ContentProviderUriUtil.getInstance(sContext).isMainApp(sContext)) {
                    // 主进程不操作
                    LogUtil.logText("sdk_sync", "SDKContetx:", "is mainApp");
                } else {
                    LogUtil.logText("sdk_sync", "SDKContetx:", "not mainApp");
                    // 读取本进程数据，并删除本进程中 cityid 为 -5 和 -4 的数据
                    ContentResolver resolver = sContext.getContentResolver();

                    Cursor ownCursor = resolver.query(SDKContentProvider.ContentProviderUriUtil
                        .getInstance(sContext).getOwnContentProviderConfig().mDataQueryUri, null, null, null, null);
                    CityWeatherDB.getInstance(sContext).cursor2List(sContext, ownCursor);


                    Uri deleteUri = SDKContentProvider.ContentProviderUriUtil
                        .getInstance(sContext).getOwnContentProviderConfig().mDataDeleteUri;
                    resolver.delete(deleteUri, "cityid = ? ", new String[]{"-5"});
                    resolver.delete(deleteUri, "cityid = ? ", new String[]{"-4"});

                    Cursor curCursor = resolver.query(SDKContentProvider.ContentProviderUriUtil.getInstance(sContext)
                        .getMainContentProviderConfig().mDataQueryUri, null, null, null, null);
                    final List<CityWeather> cityWeathers = CityWeatherDB.getInstance(sContext).cursor2List(sContext, curCursor);

                    // 把主进程的数据写入本进程
                    Uri insertUri = SDKContentProvider.ContentProviderUriUtil
                        .getInstance(sContext).getOwnContentProviderConfig().mDataInsertUri;
                    for (CityWeather cur : cityWeathers) {
                        ContentValues values = new ContentValues();
                        CityWeatherMiddleware middleware = new CityWeatherMiddleware(sContext, cur);

                        // Only the auto-location city keeps its real cityId; every other city is
                        // written with `CityWeather.NOINIT_CITYID`. Each row is flagged
                        // `updateweather = false` and `updatecurrent = true`.
                        values.put("cityid", cur.isAutoLocationCity() ? cur.cityId : CityWeather.NOINIT_CITYID);
                        values.put("citydata", middleware.cityData);

                        values.put("weatherdata", middleware.weatherData);
                        values.put("iscurrent", middleware.isCurrent);
                        values.put("updateweather", false);
                        values.put("updatecurrent", true);

                        resolver.insert(insertUri, values);
                    }
                }
            }
        });
    }

    /**
     * 同步天气单位配置
     */
    public void syncWeatherUnitConfig() {
        // The sync runs on a pool thread, so it has not finished when this method returns. The SDK
        // config sync below works the same way.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                WeatherDataUnitManager.getInstance().sync();
            }
        });
    }

    /**
     * 同步SDK配置
     */
    public void syncSDKUnitConfig() {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                SDKConfigManager.getInstance().sync();
            }
        });
    }

    /**
     * An inner class, so it works directly on the enclosing instance's city weather and config
     * managers.
     */
    private class InitTask extends AsyncTask<Context, Integer, SDKContext> {
        private Context mContext;
        private IDataResult<Object> mResultListener;

        public InitTask(Context context, IDataResult<Object> listener) {
            mContext = context;
            mResultListener = listener;
        }

        @Override
        protected SDKContext doInBackground(Context... params) {
            if (params == null || params.length == 0 || params[0] == null) {
                // When no context is passed, code 769 is published to the listener.
                publishProgress(769);
            }
            Context context = params[0];
            LogUtil.logTime(context, InitTask.class, "doInBackground", "start");
            if (context == null) {
                publishProgress(769);
                LogUtil.logTime(context, InitTask.class, "doInBackground error", "end");
                return null;
            }

            mContext = context;

            LogUtil.logTime(context, InitTask.class, "getAddressSync", "start");

            // The location city is refreshed synchronously first, then 774 is published before the
            // other cities are checked.
            mCityWeatherManager.updateLocationCityWeatherSync(false);
            publishProgress(774);
            LogUtil.logTime(context, InitTask.class, "updateCityWeatherSync All", "start");

            //更新所有
            List<CityWeather> cityWeathers = mCityWeatherManager.getAllCityWeathersSync();
            for (CityWeather cw : cityWeathers) {
                // A city is refreshed when it needs weather, has both lat and lng non-zero, and
                // either has no weather data or data older than the configured interval. For
                // example, with a config value of 3600000 and `updateTime` 7200000 ms in the past,
                // 7200000 > 3600000, so it updates. A city at exactly lat 0 or lng 0 is always
                // skipped.
                boolean isUpdateCW = cw.needWeather
                    && (cw.weatherData == null || System.currentTimeMillis()
                    - cw.weatherData.updateTime > mSDKConfigManager
                    .getAutoUpdateWeatherConfig(context))
                    && cw.cityData.lat != 0d
                    && cw.cityData.lng != 0d;
                if (isUpdateCW) {
                    mCityWeatherManager.updateCityWeather(cw, true);
                    Log.d("UPDATE_WEATHER", "初始化更新天气数据～");
                }
            }

            LogUtil.logTime(context, InitTask.class, "updateCityWeatherSync All", "end");

            // 775 is published after every city has been checked.
            publishProgress(775);
            return SDKContext.this;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mResultListener != null) {
                mResultListener.onResult(mContext, values[0], null, null);
            }
        }
    }

    public StatisticalListener getStatisticalListener() {
        return statisticalListener;
    }

    public void setStatisticalListener(StatisticalListener statisticalListener) {
        this.statisticalListener = statisticalListener;
    }

    private StatisticalListener statisticalListener;

    public interface StatisticalListener {
        void onStatistical(Context context, int code);

        void onStatistical(Context context, int code, Map<String, String> args);
    }

    /**
     * When set, the ticker calls this in place of `startService()`, and no `IllegalStateException`
     * is caught on that path.
     */
    public interface StartServiceProxy {
        void onStartService(Context context, Intent intent);
    }
}
