/*
 * Serves requests that skins make through the protocol layer for weather, clock and calendar
 * widgets. For CityWeather with protocol type 1, it builds a snapshot of the current city's
 * weather and answers with responseData or responseList. Any other CityWeather type, and every
 * ClockProtocol or CalendarProtocol request, instead opens the weather screen, a clock app or a
 * calendar app. As a city-weather and unit-config observer, it also pushes a rebuilt snapshot to
 * ProtocolManagerProxy, building it in runOnWorkerThread and delivering it in runOnMainThread. One
 * shared instance is reached through getInstance.
 */
package com.renrafen.launcher.skin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocolRequestHandler;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.launcher.protocol.ProtocolManagerProxy;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SkinLoaderProtocolRequestHandler extends IProtocolRequestHandler implements CityWeatherManager.CityWeatherObserver
        , WeatherDataUnitManager.ConfigChangeObserver {

    /**
     * Single-object counterpart of onRequestList: the snapshot from createCityWeather is sent as
     * is, so a request whose bundle is not marked current is answered with a null object. Requests
     * for protocol classes other than the three checked get no response at all.
     */
    @Override
    public void onRequestData(Context requestAppContext, Context context, Class protocolClass, int protocolType, Bundle params, Object extra) {
            if (protocolClass == CityWeather.class) {
                if (protocolType == 1) {
                    //获取当前城市的天气信息
                    CityWeather cityWeather = createCityWeather(context, params);
                    //返回天气信息
                    responseData(requestAppContext, context, true, 0,
                            null, cityWeather, extra);
                } else {
                    // Non-data request types navigate instead of answering. Launcher.getInstance()
                    // may be null, and the helpers then fall back to the application context.
                    toWeatherActivity(Launcher.getInstance());
                }
            } else if (protocolClass == ClockProtocol.class) {
                toClockApp(Launcher.getInstance());
            } else if (protocolClass == CalendarProtocol.class) {
                toDateApp(Launcher.getInstance());
            }
    }

    /**
     * Same dispatch as onRequestData, but the snapshot is wrapped in a list. A null snapshot, as
     * from a non-current request, yields an empty list rather than null.
     */
    @Override
    public void onRequestList(Context requestAppContext, Context context, Class protocolClass, int protocolType, Bundle params, Object extra) {
            if (protocolClass == CityWeather.class) {
                if (protocolType == 1) {
                    CityWeather cityWeather = createCityWeather(context, params);
                    List<IProtocol> cities = new ArrayList<>();
                    if (cityWeather != null) {
                        cities.add(cityWeather);
                    }
                    //传输天气数据到对应的接收者
                    responseList(requestAppContext, context, true, 0,
                            null, cities, extra);
                } else {
                    toWeatherActivity(Launcher.getInstance());
                }
            } else if (protocolClass == ClockProtocol.class) {
                toClockApp(Launcher.getInstance());
            } else if (protocolClass == CalendarProtocol.class) {
                toDateApp(Launcher.getInstance());
            }
    }

    /**
     * Posts to the running Launcher's queue; if there is no Launcher instance, the runnable is
     * dropped and never runs. This is the thread that delivers rebuilt snapshots to
     * ProtocolManagerProxy.
     */
    @Override
    protected void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                launcher.postRunnable(runnable);
            }
        }
    }

    public static SkinLoaderProtocolRequestHandler getInstance() {
        return SkinLoaderProtocolRequestHandler.Helper.sInstance;
    }

    private SkinLoaderProtocolRequestHandler() {
    }

    /**
     * Converts the weather SDK's model to the protocol's model by a Gson round trip. The SDK
     * object is serialized to JSON and parsed back as the protocol class, so only fields whose
     * JSON names match in both classes carry over.
     */
    public static com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather createCityWeather(Context context, Bundle params) {

        Gson gson = new Gson();
        com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather cityWeatherSDK;
        CityWeather.BundleBuilder builder = new CityWeather.BundleBuilder(params);
        CityWeatherManager instance = CityWeatherManager.getInstance();
        // Only the current city is built. For any other request cityWeatherSDK stays null, Gson
        // writes it as "null", fromJson returns null and the method returns null.
        if (builder.isCurrent()) {
            cityWeatherSDK = instance.getCurrentCityWeatherSync();
        } else {
            cityWeatherSDK = null;
        }

        String s = gson.toJson(cityWeatherSDK);
        com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather cityWeather = gson.fromJson(s, new TypeToken<com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather>() {
        }.getType());
        // The unit fields are overwritten with the live settings, so each snapshot reports the
        // units in force when it was built. This is why a unit change only needs a rebuild.
        if (cityWeather != null && cityWeather.weatherData != null) {
            WeatherDataUnitManager weatherDataUnitManager = WeatherDataUnitManager.getInstance();
            cityWeather.weatherData.mClockUnit = weatherDataUnitManager.getClockUnit();
            cityWeather.weatherData.mDistanceUnit = weatherDataUnitManager.getDistanceUnit();
            cityWeather.weatherData.mPrecUnit = weatherDataUnitManager.getPrecUnit();
            cityWeather.weatherData.mPresUnit = weatherDataUnitManager.getPresUnit();
            cityWeather.weatherData.mSpeedUnit = weatherDataUnitManager.getSpeedUnit();
            cityWeather.weatherData.mTempUnit = weatherDataUnitManager.getTempUnit();
        }
        return cityWeather;
    }

    /**
     * 打开主程序weather页面
     *
     * @param context
     */
    private void toWeatherActivity(Context context) {
        WeatherActivity.launch(context == null ? LauncherApplication.getContext() : context, "widget");
    }

    private void toClockApp(Context context) {
        context = context == null ? LauncherApplication.getContext() : context;
        //友盟
        UmengStatistics.logEvent(context, "click_clock_widget_time");
        //firebase统计
        FirebaseStatistics.getInstance(context)
                .logEvent("click_clock_widget_time");
        // First choice is whatever activity handles setting an alarm. Its package's launch intent
        // is started, so the user lands on that app's main screen rather than the alarm editor.
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String packageName = activityInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                Intent intentStartApp = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intentStartApp != null) {
                    context.startActivity(intentStartApp);
                    return;
                }
            }
        }

        // Fallback when no alarm handler resolves or it has no launch intent: the Google desk
        // clock, addressed by explicit component. NEW_TASK lets this start from the application
        // context. If the activity is missing, the exception is caught and a toast is shown.
        Intent gClockIntent = new Intent();
        gClockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gClockIntent.setComponent(new ComponentName("com.google.android.deskclock",
                "com.android.deskclock.DeskClock"));
        try {
            context.startActivity(gClockIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showTextRes(R.string.no_clock_app);
        }
    }

    private void toDateApp(Context context) {
        context = context == null ? LauncherApplication.getContext() : context;
        //统计 click_clock_widget_date
        AnalyticsEvents.logEvent("click_clock_widget_date");
        try {
            // Opens the main activity of whatever app claims the calendar category. With none
            // installed, startActivity throws and the catch shows a toast.
            final Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_APP_CALENDAR);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showTextRes(R.string.no_calendar_app);
        }
    }

    @Override
    public void onCityWeatherChange(Context context, List<com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather> cityWeathers, int loadType, int currentIndex, com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather currentCity) {
        // Only a change whose current city is the current one triggers a push, because
        // createCityWeather only ever builds that city.
        if (currentCity != null && currentCity.isCurrent()) {
            // The snapshot is built off the main thread and handed to the Launcher thread for
            // delivery; a null snapshot is not delivered.
            runOnWorkerThread(() -> {
                Bundle bundle = new CityWeather.BundleBuilder().setCurrent(true).build();
                com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather cityWeather = createCityWeather(context, bundle);
                if (cityWeather != null) {
                    runOnMainThread(() -> {
                        ProtocolManagerProxy.getInstance().onProtocolUpdate(context, cityWeather);
                    });
                }
            });
        }
    }

    @Override
    public boolean onWeatherWarning(Context context, com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather cityWeather) {
        return false;
    }

    /**
     * Per-city and city-list changes are not forwarded; only onCityWeatherChange and the unit
     * callbacks push updates.
     */
    @Override
    public void onWeatherChange(Context context, List<com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather> cityWeathers, int loadType, com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather changeCity) {

    }

    @Override
    public void onCityChange(Context context, List<com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather> cityWeather, int countWeatherCity, com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather changeCity) {

    }

    /**
     * Each of the six unit callbacks ignores which unit changed and rebuilds the whole snapshot
     * through updateSkinWeather.
     */
    @Override
    public void onChangeSpeed(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    @Override
    public void onChangeDistance(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    @Override
    public void onChangePres(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    @Override
    public void onChangePrec(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    @Override
    public void onChangeTemp(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    @Override
    public void onChangeClock(Context context, String unitType, int newUnit) {
        updateSkinWeather(context);
    }

    /**
     * Same worker-then-main sequence as onCityWeatherChange, always for the current city. The
     * rebuild picks up the new unit because createCityWeather reads the units afresh.
     */
    private void updateSkinWeather(Context context) {
        runOnWorkerThread(() -> {
            Bundle param = new CityWeather.BundleBuilder().setCurrent(true).build();
            final com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather cityWeather = createCityWeather(context, param);
            if (cityWeather != null) {
                runOnMainThread(() -> {
                    ProtocolManagerProxy.getInstance().onProtocolUpdate(context, cityWeather);
                });
            }
        });
    }

    /**
     * Holder whose static field is initialized when Helper is first loaded, which getInstance
     * triggers. The class loader's initialization lock keeps that to one instance.
     */
    public static class Helper {
        public static SkinLoaderProtocolRequestHandler sInstance = new SkinLoaderProtocolRequestHandler();
    }
}
