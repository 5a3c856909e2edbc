/*
 * Tests the weather screen opened the way the card opens it, with the device placed in Oslo before
 * each test. The first test walks the location permission path through a rationale dialog and a
 * granted answer. It then checks the city title, temperature and update time, forces a refresh
 * that must move the update time forward, and makes every weather host answer 503 to get the
 * failure toast. The second test starts with permissions granted and follows the hourly, daily and
 * now views into their detail screens, comparing each with the current city's stored weather.
 * await waits for its condition and also returns the value a lambda yields, as with the refreshed
 * time.
 */
package com.renrafen.launcher.weather.activity;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubserver.StubServer;
import stubserver.WeatherService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class WeatherActivityTest {
    /**
     * Every host the weather data may come from. The failure case points all of them at a 503
     * handler so no source can answer.
     */
    private static final String[] WEATHER_HOSTS = {"w.ws.forecast.example", "aqi.wd.forecast.example",
            "htc2.accu-weather.com", "accuwxturbo.accu-weather.com"};
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The titles below expect the city located at these coordinates to read Sentrum, Oslo.
        TestSkinApplication.placeDevice(app, 59.92, 10.74);
    }

    /** Opens the weather screen the way the card does, from a started Launcher. */
    private WeatherActivity openWeatherScreen() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // launch only records a start on the Launcher's shadow, so the intent is read back and
        // built into a real activity.
        WeatherActivity.launch(launcher, "widget");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(WeatherActivity.class, started).setup().get();
    }

    /**
     * Answers the screen's latest permission request the way the system would. On a grant, the
     * permissions are first given to the application so later permission checks agree with the
     * callback. The result array holds two equal entries, one for each of the two permissions it
     * expects to be requested.
     */
    private void answerLocation(WeatherActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void theScreenAsksForLocationThenShowsTheLocatedCitysWeatherAndRefreshes() throws Exception {
        // With the rationale flag set, the screen shows its explanation dialog first. Its positive
        // button leads to the request answered next.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        WeatherActivity activity = openWeatherScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        answerLocation(activity, PackageManager.PERMISSION_GRANTED);

        TextView title = activity.findViewById(R.id.action_bar_title);
        await(() -> "Sentrum, Oslo".contentEquals(title.getText()));
        CityWeather oslo = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
        TextView temperature = activity.findViewById(R.id.text_now_temp);
        // Only the leading number is compared, so anything the view adds after it does not matter.
        assertTrue(temperature.getText().toString().startsWith(String.valueOf(oslo.weatherData.currentConditions.showTemperature(app))));
        TextView updated = activity.findViewById(R.id.tv_weather_last_update_time);
        // The format string takes the update time twice, as two Date arguments.
        assertEquals(activity.getString(R.string.weather_update_at_time, new Date(oslo.weatherData.updateTime), new Date(oslo.weatherData.updateTime)),
                updated.getText().toString());

        activity.findViewById(R.id.ll_weather_refresh).performClick();
        // The lambda returns null until the stored update time passes the first one. await keeps
        // waiting until then and yields the newer time for the text check.
        long refreshed = await(() -> {
            long time = CityWeatherManager.getInstance().getCurrentCityWeatherSync().weatherData.updateTime;
            return time > oslo.weatherData.updateTime ? time : null;
        });
        await(() -> updated.getText().toString().equals(activity.getString(R.string.weather_update_at_time, new Date(refreshed), new Date(refreshed))));
        // A successful refresh shows no toast. This also means the failure check below cannot
        // match a toast left over from this point.
        assertNull(ShadowToast.getLatestToast());

        // Answers every request with status 503 and an empty body.
        StubServer.Handler down = request -> new StubServer.Response(503, "text/plain", new byte[0]);
        try {
            for (String host : WEATHER_HOSTS) {
                StubServer.handle(host, down);
            }
            activity.findViewById(R.id.ll_weather_refresh).performClick();
            await(() -> activity.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            for (String host : WEATHER_HOSTS) {
                StubServer.handle(host, new WeatherService());
            }
        }
    }

    @Test
    public void theHourlyDailyAndNowViewsOpenTheirDetailScreens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WeatherActivity activity = openWeatherScreen();
        TextView title = activity.findViewById(R.id.action_bar_title);
        await(() -> "Sentrum, Oslo".contentEquals(title.getText()));
        CityWeather oslo = CityWeatherManager.getInstance().getCurrentCityWeatherSync();

        activity.findViewById(R.id.hourly_view).performClick();
        Intent hourlyIntent = shadowOf(activity).getNextStartedActivity();
        // The detail screens are keyed by the CITY_ID extra, which must equal the current city's
        // id.
        assertEquals(oslo.cityId, hourlyIntent.getIntExtra("CITY_ID", 0));
        WeatherHourlyActivity hourly = Robolectric.buildActivity(WeatherHourlyActivity.class, hourlyIntent).setup().get();
        ViewGroup hours = hourly.findViewById(R.id.ilv_hourly_details);
        // Expects exactly 24 hourly rows, with the first labelled by the upper-cased now string.
        await(() -> hours.getChildCount() == 24);
        assertEquals(hourly.getString(R.string.now).toUpperCase(),
                ((TextView) hours.getChildAt(0).findViewById(R.id.tv_hourly_item_time)).getText().toString());

        activity.findViewById(R.id.daily_view).performClick();
        WeatherDailyActivity daily = Robolectric.buildActivity(WeatherDailyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup days = daily.findViewById(R.id.ilv_weather_daily_detail);
        await(() -> days.getChildCount() == 7);
        WeatherData.Day today = oslo.weatherData.dayForecast.get(0);
        // Row 0 is today and reads high°/low°; for example 12 and 5 give 12°/5°.
        assertEquals(today.dayTime.showHighTemperature(app) + "°/" + today.dayTime.showLowTemperature(app) + "°",
                ((TextView) days.getChildAt(0).findViewById(R.id.tv_daily_detail_high_low_temp)).getText().toString());

        activity.findViewById(R.id.now_view).performClick();
        Intent nowIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherNowDetailsActivity.class.getName(), nowIntent.getComponent().getClassName());
        WeatherNowDetailsActivity now = Robolectric.buildActivity(WeatherNowDetailsActivity.class, nowIntent).setup().get();
        TextView aqi = now.findViewById(R.id.aqi_now_details).findViewById(R.id.text_aqi);
        // The AQI is cast to int before it is compared, so a stored 42.7 is expected to show as
        // 42.
        await(() -> String.valueOf((int) oslo.weatherData.currentConditions.aqi.aqi).contentEquals(aqi.getText()));
    }
}
