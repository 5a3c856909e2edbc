/*
 * Sets the process up once, before any screen: the constructor stores the instance in a static
 * field, attachBaseContext initializes the weather library's context, and onCreate then brings up
 * servers, logging, device profile, permissions, statistics, ads, weather observers, reports, flow
 * channels, trackers and receivers in a fixed order. The static fields context, config and
 * notificationPresenter are shared with the rest of the program through the static getters.
 * init(AppConfig) must run before onCreate, because onCreate reads getConfig().getAdParams() and a
 * null config would throw a NullPointerException there.
 */
package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorroto.sdk.amberadsdk.AdSdk;
import com.elvishew.xlog.XLog;
import com.renrafen.NotificationUiService;
import com.renrafen.app.config.AppConfig;
import com.renrafen.app.dayperiod.DayPeriodReportChannel;
import com.renrafen.app.flow.NoHistoryCompat;
import com.renrafen.app.flow.PushNotificationChannel;
import com.renrafen.app.flow.PushScreenChannel;
import com.renrafen.app.newspush.NewsPushReporter;
import com.renrafen.app.weatherad.WeatherAdFactory;
import com.renrafen.app.weatherad.WeatherAdLoadListener;
import com.renrafen.app.weatherad.WeatherReportCallback;
import com.renrafen.launcher.assistant.StatsTracker;
import com.renrafen.launcher.battery.BatteryMonitor;
import com.renrafen.launcher.battery.CallStateReceiver;
import com.renrafen.launcher.bubble.raindrops.waterdrops.R;
import com.renrafen.launcher.config.PermissionRequester;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.hiboard.clean.UninstallReceiver;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.resolverhelper.ActivityTracker;
import com.renrafen.launcher.skin.SkinLoaderProtocolRequestHandler;
import com.renrafen.launcher.timetick.TimeTickReceiver;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.config.FlowConfig;
import com.renrafen.lib.net.ServerSetting;
import com.renrafen.lib.report.AdConfig;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.screen.ScreenStatusManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.amazon.AmazonEvent;
import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.renrafen.lib.tools.AppUtil;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.newslib.push.NewsPushManager;
import com.renrafen.shortcut.BrightnessShortcut;
import com.renrafen.shortcut.ShortcutContract;

import arch.talent.permissions.PermissionManager;

/**
 * The program's start: onCreate sets up, one call each, what the parts need before any screen.
 */
public class LauncherApplication extends Application {

    /**
     * Set in the constructor, so getContext returns the Application from its construction on,
     * before attachBaseContext and onCreate have run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Null until init is called; nothing in this class sets it otherwise.
     */
    private static AppConfig config;
    private static ShortcutContract.ShortcutCallback notificationPresenter;

    public LauncherApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    /** The skin app's configuration, handed over before any instance exists. */
    public static void init(AppConfig appConfig) {
        config = appConfig;
    }

    public static AppConfig getConfig() {
        return config;
    }

    /**
     * The notification toolbar's one presenter, made at the first call; its callers (the toolbar
     * service and its receiver) run on the main thread, whose Looper the presenter's observer needs.
     */
    public static ShortcutContract.ShortcutCallback getNotificationPresenter() {
        if (notificationPresenter == null) {
            notificationPresenter = new BrightnessShortcut();
        }
        return notificationPresenter;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // the weather library's provider is created before onCreate and reads SDKContext
        SDKContext.initialize(this, SDKSyncManager.getInstance(this), null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerSetting.init();
        XLog.init();
        DeviceProfileHolder.init(this);
        // A stored -1 means no first version yet, so the value is written only on the first
        // launch. For example, if the app is installed at version 10 and later updated to 12, the
        // stored value stays 10.
        if (LauncherPrefs.getFirstVersionCode(this) == -1) {
            // the version first installed, which the features' version checks compare with
            LauncherPrefs.setFirstVersionCode(this, AppUtil.getVersionCode(this));
        }
        PermissionManager.getInstance().setRequestHandler(new PermissionRequester());
        // Four statistics back ends are registered with the same manager, which the rest of the
        // app reports events through.
        StatisticalManager.getInstance().register(FirebaseEvent.getInstance(this));
        StatisticalManager.getInstance().register(AmazonEvent.getInstance(this));
        StatisticalManager.getInstance().register(UmengEvent.getInstance());
        StatisticalManager.getInstance().register(FacebookEvent.getInstance());
        StatsTracker.setContext(this);
        // Takes the ad app name from the skin configuration, so this line throws if init was not
        // called first.
        AdSdk.INSTANCE.init(this, getConfig().getAdParams().getName(), LauncherPrefs.getFirstOpenTime(this), false);
        // SDKContext was initialized in attachBaseContext; this call fetches that instance again.
        SDKContext.getInstance();
        // The same handler observes both city weather and unit changes, so a skin is told of
        // either.
        CityWeatherManager.getInstance().registerCityWeatherObserver(this, SkinLoaderProtocolRequestHandler.getInstance());
        WeatherDataUnitManager.getInstance().registerUnitObserver(this, SkinLoaderProtocolRequestHandler.getInstance());
        // The report's app id is the ad params name and its slot is the "UNIT_ID_REPORT" parameter
        // of the same configuration.
        ReportManger.init(this)
                .setAdConfig(new AdConfig.Builder().setAppId(getConfig().getAdParams().getName())
                        .setSlotId(getConfig().getAdParams().getParam("UNIT_ID_REPORT")).build())
                .setEventCallback(new WeatherReportCallback())
                .setAdLoadListener(new WeatherAdLoadListener())
                .setAdViewIds(WeatherAdFactory.buildWeatherAdConfig())
                .setAppInfo(getString(R.string.app_name), R.drawable.ic_app)
                // the app's own screen-off channel (DayPeriodReportChannel) opens the report
                .setScreenReportEnabled(false)
                .start();
        // Flow pushes are keyed to the current version code and the first install time, and go out
        // through two channels, notification and screen.
        FlowManager.getInstance()
                .setFlowConfig(new FlowConfig.Builder()
                        .setAppVersionCode(AppUtil.getVersionCode(this))
                        .setFirstOpenTime(ToolUtils.getFirstInstallTime(this))
                        .build())
                .setHistoryCompat(new NoHistoryCompat())
                .addFlowChannel(new PushNotificationChannel())
                .addFlowChannel(new PushScreenChannel())
                .init(this);
        NewsPushManager.setNewsPushListener(new NewsPushReporter());
        ScreenStatusManager.getInstance(this).addListener(new DayPeriodReportChannel());
        // Two lifecycle trackers are registered, so both see every activity of the process.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        registerActivityLifecycleCallbacks(DefaultGuideManager.getInstance());
        BatteryMonitor.getInstance(this);
        CallStateReceiver.register(this);
        // ACTION_TIME_TICK is delivered only to receivers registered in code, which is why this
        // one is registered here and not in the manifest.
        registerReceiver(new TimeTickReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        UninstallReceiver.register(this);
        // Starts the notification toolbar again at launch only when the user has turned it on.
        if (LauncherPrefs.isUseNotifyTool(this)) {
            NotificationUiService.sendCommand(this, "show");
        }
    }
}
