/*
 * Checks, under Robolectric and with the stub server started, that the default skin's
 * clock-weather card shows and follows the launcher's weather. The test sets Celsius, locates the
 * current city, builds the Launcher and adds a clock_weather item to page 0. It then waits for the
 * card's temperature text to match the city's temperature plus unit, switches to Fahrenheit, moves
 * the device and refreshes the located city, and waits again each time. Finally it checks the
 * pause and resume log lines and the activity the card's click starts. Each step relies on the
 * state left by the one before it.
 */
package com.renrafen.launcher.skin;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.bubble.raindrops.waterdrops.R;
import com.renrafen.launcher.bubble.raindrops.waterdrops.SkinWidgetDefault;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

/**
 * The app's own skin brings the clock-weather card (SkinWidgetDefault), which asks the launcher for
 * the weather through the skin protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SkinWeatherTest {
    /**
     * Used as the context for locating cities, formatting temperatures and reading the activities
     * the app starts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before anything below asks for weather, so those lookups run with the stub up.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSkinsCardShowsTheLaunchersWeatherInTheChosenUnitFollowsItsChangesAndOpensTheWeatherScreen() throws Exception {
        // The unit is set before the card exists, so its first rendering is compared with the
        // Celsius suffix.
        WeatherDataUnitManager.getInstance().setTempUnit(WeatherDataUnitManager.TEMP_UNIT_C);
        CityWeather oslo = TestSkinApplication.locateCurrentCity(app, 59.92, 10.74);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // The card is looked up on the next line, so the test relies on this call placing the
        // item's view on page 0 right away.
        launcher.getModel().addItemsToWorkspace(launcher, new ArrayList<>(Collections.singletonList(CustomItemFactory.createItemInfo("clock_weather"))));
        ViewGroup container = ((CellLayout) launcher.getWorkspace().getPageView(0)).getShortcutsAndWidgets();
        // The new item is taken as the last child of page 0's container, and its first child is
        // cast to SkinWidgetDefault; any other view there throws ClassCastException.
        SkinWidgetDefault card = (SkinWidgetDefault) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        TextView temperature = card.findViewById(R.id.tv_skin_weather_temp);
        // The expected text is showTemperature output followed by the unit constant, so an output
        // "12" gives "12" + TEMP_UNIT_C. contentEquals compares it with the TextView's
        // CharSequence, and await allows the text to arrive later.
        await(() -> (oslo.weatherData.currentConditions.showTemperature(app) + WeatherDataUnitManager.TEMP_UNIT_C).contentEquals(temperature.getText()));

        // The card is already on screen, so it must re-render on this unit change; the expected
        // string is rebuilt each time the lambda runs.
        WeatherDataUnitManager.getInstance().setTempUnit(WeatherDataUnitManager.TEMP_UNIT_F);
        await(() -> (oslo.weatherData.currentConditions.showTemperature(app) + WeatherDataUnitManager.TEMP_UNIT_F).contentEquals(temperature.getText()));

        // a move: the located city's new weather is pushed to the card
        TestSkinApplication.placeDevice(app, 30.04, 31.24);
        CityWeatherManager.getInstance().updateCityWeatherById(CityWeather.LOACTION_CITYID, true, null);
        // The lambda returns the city only once it is named Cairo and its data is usable, and null
        // before then, so the awaited value is both the condition and the result.
        CityWeather cairo = await(() -> {
            CityWeather city = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
            return "Cairo".equals(city.cityData.cityName) && city.weatherData.canUse ? city : null;
        });
        // Fahrenheit from the earlier switch still applies after the move.
        await(() -> (cairo.weatherData.currentConditions.showTemperature(app) + WeatherDataUnitManager.TEMP_UNIT_F).contentEquals(temperature.getText()));

        // the card follows the Launcher's pause and resume
        ShadowLog.clear();
        // The log was cleared just before, so an onPause line can only come from this call and not
        // from setup.
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("LauncherProtocol").stream().anyMatch(log -> "onPause".equals(log.msg)));
        controller.resume();
        // The log is not cleared again, so it still holds onPause; only the presence of onResume
        // is asserted.
        assertTrue(ShadowLog.getLogsForTag("LauncherProtocol").stream().anyMatch(log -> "onResume".equals(log.msg)));

        // the first start opened the first-run screens over the home screen
        shadowOf(app).clearNextStartedActivities();
        // Started activities were just cleared, so the intent awaited next is the one this click
        // launches.
        card.findViewById(R.id.ll_weather_click).performClick();
        // getNextStartedActivity yields null until an activity starts, and await waits through
        // that.
        Intent started = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
    }
}
