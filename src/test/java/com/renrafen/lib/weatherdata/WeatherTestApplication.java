package com.renrafen.lib.weatherdata;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renrafen.launcher.bubble.raindrops.waterdrops.SkinApplication;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.lib.screen.ScreenStatusManager;
import com.renrafen.lib.ticker.TimeTickerManager;
import com.renrafen.lib.ticker.TimeTickerReceiver;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * The program's own start (the manifest's SkinApplication), run as in a new process: the singletons that a
 * previous test's application left in this JVM (each keeps the context it was first given) are dropped first.
 */
public class WeatherTestApplication extends SkinApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            for (Class<?> type : new Class<?>[]{SDKContext.class, CityWeatherDB.class, CityWeatherManager.class,
                    SDKConfigManager.class, WeatherDataUnitManager.class, TimeTickerManager.class, SDKSyncManager.class,
                    ScreenStatusManager.class, SkinLoader.class, ProtocolManager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field unitDefault = WeatherDataUnit.class.getDeclaredField("mIUnitDeafult");
            unitDefault.setAccessible(true);
            unitDefault.set(null, null);
            Field context = SDKContext.class.getDeclaredField("sContext");
            context.setAccessible(true);
            context.set(null, null);
            Field ticking = TimeTickerReceiver.class.getDeclaredField("registered");
            ticking.setAccessible(true);
            ticking.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    /** Puts the device at the given place: every location provider's last known location. */
    public static void placeDevice(Context context, double lat, double lng) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /** Locates the device (location granted) as the periodic refresh does, and gives the located current city. */
    public static CityWeather locateCurrentCity(Context context, double lat, double lng) throws Exception {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        placeDevice(context, lat, lng);
        CityWeatherManager.getInstance().updateCityWeatherById(CityWeather.LOACTION_CITYID, true, null);
        return await(() -> {
            CityWeather city = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
            return city != null && city.weatherData.canUse ? city : null;
        });
    }

    /** Runs the main looper until the condition gives a value (background work posts its results there). */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
