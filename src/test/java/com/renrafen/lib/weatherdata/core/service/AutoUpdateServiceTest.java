/*
 * Follows one minute tick from broadcast to weather refresh. The time-tick broadcast must lead,
 * once the main looper runs, to a start of AutoUpdateService, whose work the test then runs by
 * hand. With location permission granted and the device placed in Oslo, the service must add a
 * located city with its address name and usable weather. It must also refresh a city that was
 * added earlier without weather.
 */
package com.renrafen.lib.weatherdata.core.service;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {

    @Test
    public void theTickerStartsTheServiceWhichLocatesAndRefreshesTheCities() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the service could not locate the device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSkinApplication.placeDevice(app, 59.92, 10.74);
        CityData newYork = new CityData(app, false);
        newYork.cityName = "New York";
        newYork.lat = 40.71;
        newYork.lng = -74.0;
        int newYorkId = CityWeatherManager.getInstance().addCityWeatherSync(newYork).cityId;
        // Freshly added, the city has no usable weather, so a usable forecast later proves the
        // service refreshed it.
        assertFalse(CityWeatherManager.getInstance().getCityWeathersByIdSync(newYorkId).weatherData.canUse);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Intent started = await(() -> {
            // Each poll advances the main looper by a second, so posted and delayed tick work runs
            // before the started services are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent service = shadowOf(app).getNextStartedService();
            // the program's other tick work starts its own services too
            while (service != null && !service.getComponent().getClassName().equals(AutoUpdateService.class.getName())) {
                service = shadowOf(app).getNextStartedService();
            }
            return service;
        });
        // Robolectric does not run an intent service's work when it is started, so onHandleIntent
        // is called directly on the test thread.
        Robolectric.buildService(AutoUpdateService.class, started).create().get().onHandleIntent(started);

        CityWeather located = CityWeatherManager.getInstance().getLocationCityWeatherSync();
        assertEquals("Oslo", located.cityData.cityName);
        // The located city carries both a city name and a longer address name.
        assertEquals("Sentrum, Oslo", located.cityData.showAddressName);
        assertTrue(located.weatherData.canUse);
        CityWeather refreshed = CityWeatherManager.getInstance().getCityWeathersByIdSync(newYorkId);
        assertTrue(refreshed.weatherData.canUse);
        assertEquals("New York", refreshed.weatherData.currentConditions.station);
    }
}
