package com.renrafen.lib.weatherdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.renrafen.lib.ticker.TimeTickerManager;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the weather library as the program's start does: SDKContext.initialize in attachBaseContext, the
 * content provider (declared in the manifest), then SDKContext.getInstance() in onCreate, which starts the ticker.
 * The library's singletons live as long as the JVM, so the ones a previous test's application left are dropped
 * first.
 */
public class WeatherTestApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            for (Class<?> type : new Class<?>[]{SDKContext.class, CityWeatherDB.class, CityWeatherManager.class,
                    SDKConfigManager.class, WeatherDataUnitManager.class, TimeTickerManager.class}) {
                for (String name : new String[]{"sContext", "mInstance", "instance"}) {
                    for (Field field : type.getDeclaredFields()) {
                        if (field.getName().equals(name)) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
            Field unitDefault = WeatherDataUnit.class.getDeclaredField("mIUnitDeafult");
            unitDefault.setAccessible(true);
            unitDefault.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SDKContext.initialize(this, SDKSyncManager.getInstance(this), null);
    }

    @Override
    public void onCreate() {
        String authority = getPackageName() + ".SDKContentProvider";
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        SDKContentProvider provider = new SDKContentProvider();
        provider.attachInfo(this, info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
        super.onCreate();
        SDKContext.getInstance();
    }

    /** Runs the main looper until the condition gives a value (background work posts its results there). */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
