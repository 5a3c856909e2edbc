/*
 * Gives each test an application that first lets background work from earlier tests end, then
 * wipes the JVM-wide state those tests left, and only then runs the parent class's start.
 * attachBaseContext does this reset through awaitBackgroundWork and the reflective set helper
 * before it calls super. Tests use the static helpers. placeDevice fakes one location on all three
 * providers. locateCurrentCity builds on it to drive a located city refresh, and await pumps the
 * main looper until a condition holds.
 */
package com.renrafen.launcher.bubble.raindrops.waterdrops;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.config.ConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.assistant.AssistantConfig;
import com.renrafen.launcher.assistant.view.FloatWindowManager;
import com.renrafen.launcher.assistant.view.NotiManager;
import com.renrafen.launcher.battery.BatteryMonitor;
import com.renrafen.launcher.bluray.BluRayOverlayManager;
import com.renrafen.launcher.config.RemoteConfig;
import com.renrafen.launcher.flashlight.service.FlashLightService;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocolRequestHandler;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.resolverhelper.FloatTipsToast;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.timetick.TimeTickerIntentService;
import com.renrafen.lib.applive.util.apps.AppsCompat;
import com.renrafen.lib.appuser.AppUseInfo;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.impl.FlowManagerImpl;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.NetConfigPreference;
import com.renrafen.lib.screen.ScreenStatusManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.amazon.AmazonEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.store.base.StoreManager;
import com.renrafen.lib.systemcleaner.module.battery.BatteryManager;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.renrafen.lib.systemcleaner.module.cpu.CpuManager;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;
import com.renrafen.lib.ticker.TimeTickerManager;
import com.renrafen.lib.ticker.TimeTickerReceiver;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.WarningDB;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.lib.weatherdata.utils.TypefaceLoader;
import com.renrafen.module.search.contact.ContactSearchProvider;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.hotword.HotWordManager;
import com.renrafen.module.search.sms.SmsSearchEngine;
import com.renrafen.newslib.api.ApiRetrofit;

import org.robolectric.shadows.ShadowContentResolver;

import arch.talent.permissions.holder.PendingPermissionQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The manifest's SkinApplication as Robolectric starts it for every test (it takes Test + the application's
 * name from the test class path), run as in a new process: what an earlier test's application left in this
 * JVM (singletons that keep the context they were first given, flags set once per process, the remote
 * config's defaults) is dropped first, then the program's own start runs. The work an earlier test left on the
 * process-wide threads is let end before, and the content providers it asked for (made with its application)
 * are dropped.
 */
public class TestSkinApplication extends SkinApplication {

    /**
     * The reset runs before super.attachBaseContext, so the parent class starts against the
     * cleared fields and not against instances built with an earlier test's context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Waiting comes first, so a task still running from an earlier test cannot write a
            // field again after the loop below has nulled it.
            awaitBackgroundWork();
            // Drops the content providers registered in an earlier test, which were built with
            // that test's application.
            ShadowContentResolver.reset();
            // The permission queue is a process-wide singleton, so entries left pending by earlier
            // tests are emptied here.
            PendingPermissionQueue.INSTANCE.getQueue().clear();
            // Singleton fields are found by type, not by name: every static field whose declared
            // type is exactly the listed class is set to null. A field typed as an interface or a
            // subclass is not matched, and inherited fields are not visited.
            for (Class<?> type : new Class<?>[]{SDKContext.class, CityWeatherDB.class, CityWeatherManager.class,
                    SDKConfigManager.class, WeatherDataUnitManager.class, TimeTickerManager.class, SDKSyncManager.class,
                    ScreenStatusManager.class, SkinLoader.class, ProtocolManager.class, Launcher.class,
                    StatisticalManager.class, FirebaseEvent.class, AmazonEvent.class, FlowManager.class,
                    DefaultGuideManager.class, BatteryMonitor.class, StoreManager.class, HttpManager.class,
                    AppRepository.class, AppSearchProvider.class, SearchManager.class, SearchEngineManager.class,
                    HotWordManager.class, BluRayOverlayManager.class, AssistantConfig.class, FloatWindowManager.class,
                    NotiManager.class, ApiRetrofit.class, FirebaseStatistics.class, LauncherResolver.class,
                    FloatTipsToast.class, SmsSearchEngine.class, ContactSearchProvider.class, NetConfigPreference.class,
                    JunkManager.class, CpuManager.class, BatteryManager.class, MemoryManager.class, AppUseInfo.class,
                    WarningDB.class, TypefaceLoader.class, AppsCompat.class, ConfigManager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        set(type, field.getName(), null);
                    }
                }
            }
            set(WeatherDataUnit.class, "mIUnitDeafult", null);
            set(SDKContext.class, "sContext", null);
            set(TimeTickerReceiver.class, "registered", false);
            set(RemoteConfig.class, "initialized", false);
            set(FlashLightService.class, "running", false);
            set(TimeTickerIntentService.class, "promptShown", false);
            set(TimeTickerIntentService.class, "lastPromptTime", 0L);
            // The remote config defaults are a private instance field, so the field is read from
            // the instance getInstance returns and cleared in place; the map object stays and only
            // its entries go.
            Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
            defaults.setAccessible(true);
            ((Map<?, ?>) defaults.get(FirebaseRemoteConfig.getInstance())).clear();
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Any reflective failure or interrupted wait stops the application from starting at
            // all, so a test never runs on half-reset state.
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    /**
     * Lets earlier work drain in two ways: each HandlerThread field of the three listed classes
     * gets a marker message, and the shared thread pools are polled until idle. Neither wait fails
     * on timeout; each simply goes on after about 10 s.
     */
    private static void awaitBackgroundWork() throws ReflectiveOperationException, InterruptedException {
        for (Class<?> type : new Class<?>[]{IProtocolRequestHandler.class, ProtocolManager.class, FlowManagerImpl.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Fields are matched by the exact type HandlerThread and read with a null target,
                // as static fields.
                if (field.getType() == HandlerThread.class) {
                    field.setAccessible(true);
                    CountDownLatch done = new CountDownLatch(1);
                    // A looper runs its messages in order, so once the posted countDown has run,
                    // everything queued on that thread before it has run too.
                    new Handler(((HandlerThread) field.get(null)).getLooper()).post(done::countDown);
                    // The boolean result is ignored: after 10 s the wait ends whether or not the
                    // marker ran.
                    done.await(10, TimeUnit.SECONDS);
                }
            }
        }
        Field pool = ThreadUtil.class.getDeclaredField("executor");
        pool.setAccessible(true);
        for (ThreadPoolExecutor executor : new ThreadPoolExecutor[]{(ThreadPoolExecutor) pool.get(null),
                (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR}) {
            // Polls every 10 ms for up to 1000 rounds, about 10 s, until the pool has no running
            // task and nothing queued. For example, a last task needing 50 ms ends the loop after
            // about 5 rounds. getActiveCount is an estimate, so this is a best effort.
            for (int i = 0; i < 1000 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Writes a static field declared on the given class itself, whatever its access. A name not
     * declared there throws NoSuchFieldException, which attachBaseContext turns into
     * IllegalStateException.
     */
    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Puts the device at the given place: every location provider's last known location. */
    public static void placeDevice(Context context, double lat, double lng) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // All three providers get the same point, so whichever provider the code under test asks
        // gives the same place.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /** Locates the device (location granted) as the periodic refresh does, and gives the located current city. */
    public static CityWeather locateCurrentCity(Context context, double lat, double lng) throws Exception {
        // Both location permissions are granted on the application shadow so that the refresh is
        // not stopped for lack of permission.
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        placeDevice(context, lat, lng);
        // The update finishes asynchronously, which is why the result is awaited below rather than
        // read at once.
        CityWeatherManager.getInstance().updateCityWeatherById(CityWeather.LOACTION_CITYID, true, null);
        return await(() -> {
            CityWeather city = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
            // A city whose weather data is not yet usable counts as not found, so the wait goes on
            // until the refresh has filled it.
            return city != null && city.weatherData.canUse ? city : null;
        });
    }

    /** Runs the main looper until the condition gives a value (background work posts its results there). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // Gives up after 1000 rounds of idling plus a 10 ms sleep, roughly 10 s of wall time.
        for (int i = 0; i < 1000; i++) {
            // Runs everything already posted to the main looper, so results that background
            // threads handed over are visible before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value ends the wait except Boolean.FALSE, so a Boolean condition works
            // as a predicate: true returns Boolean.TRUE and false keeps waiting.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The sleep gives background threads real time to post more work before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
