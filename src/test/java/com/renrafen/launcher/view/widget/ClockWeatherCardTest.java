/*
 * Tests the clock-weather card on a launcher whose skin preference names a fake installed package.
 * setUp starts the stub server, installs that package and stores it as the skin, so every Launcher
 * the test builds starts with it. The test switches the card between widget types through
 * ClockWeatherView.setDefaultWidgetType. Type 1 must give a ClockDateView followed by a
 * WeatherView, and type 0 a ClockView followed by a DateWeatherView. Along the way it compares the
 * weather texts with the stub city's data, turns the tomorrow row off by broadcast, and checks
 * which activity or toast each tap leads to.
 */
package com.renrafen.launcher.view.widget;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.widget.digital.ClockDateView;
import com.renrafen.launcher.view.widget.digital.WeatherView;
import com.renrafen.launcher.view.widget.dial.ClockView;
import com.renrafen.launcher.view.widget.dial.DateWeatherView;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

/**
 * The clock-weather card of a skin that brings no card of its own (the installed test skin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ClockWeatherCardTest {
    /**
     * The same name is used for the installed package and the skin preference, so the skin the
     * launcher is told to use exists.
     */
    private static final String TEST_SKIN = "com.renrafen.launcher.skin.testskin";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo skinPackage = new PackageInfo();
        skinPackage.packageName = TEST_SKIN;
        skinPackage.applicationInfo = new ApplicationInfo();
        skinPackage.applicationInfo.packageName = TEST_SKIN;
        shadowOf(app.getPackageManager()).installPackage(skinPackage);
        LauncherPrefs.setSkinPkgName(app, TEST_SKIN);
    }

    @Test
    public void theCardShowsTimeDateAndTheCitysWeatherAndOpensTheirApps() throws Exception {
        // Both preferences are set before the Launcher is built, so the card starts as type 1 with
        // tomorrow's row shown.
        ClockWeatherView.setDefaultWidgetType(app, 1);
        LauncherPrefs.setClockWeatherTomorrow(app, true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getModel().addItemsToWorkspace(launcher, new ArrayList<>(Collections.singletonList(CustomItemFactory.createItemInfo("clock_weather"))));
        ViewGroup container = ((CellLayout) launcher.getWorkspace().getPageView(0)).getShortcutsAndWidgets();
        // The card is taken as the last child of page 0's container. This assumes the add placed
        // it there at once and after any other items.
        ClockWeatherView card = (ClockWeatherView) container.getChildAt(container.getChildCount() - 1);
        assertTrue(card.getChildAt(0) instanceof ClockDateView);
        WeatherView weather = (WeatherView) card.getChildAt(1);

        // Locating the device at these coordinates gives the city whose stored weather is the
        // expected value for the texts below.
        CityWeather oslo = TestSkinApplication.locateCurrentCity(app, 59.92, 10.74);
        TextView now = weather.findViewById(R.id.text_clock_weather_current_temp);
        // The weather loads asynchronously, so the test waits until the text matches. The view is
        // expected to show the number followed by a degree sign.
        await(() -> (oslo.weatherData.currentConditions.showTemperature(app) + "\u00b0").contentEquals(now.getText()));
        // Index 1 of dayForecast is tomorrow. The row reads high°~low°; for example a high of 12
        // and a low of 5 gives 12°~5°.
        WeatherData.Day tomorrow = oslo.weatherData.dayForecast.get(1);
        assertEquals(tomorrow.dayTime.showHighTemperature(app) + "\u00b0~" + tomorrow.dayTime.showLowTemperature(app) + "\u00b0",
                ((TextView) weather.findViewById(R.id.text_clock_weather_tomorrow_temp)).getText().toString());

        LauncherPrefs.setClockWeatherTomorrow(app, false);
        // The card learns of the changed preference through this broadcast, and the wait below
        // expects the tomorrow row to be hidden afterwards.
        app.sendBroadcast(new Intent("com.renrafen.launcher.ACTION_SHOW_TOMORROW_CONFIG_CHANGE"));
        View tomorrowLayout = weather.findViewById(R.id.ll_tomorrow_weather);
        await(() -> tomorrowLayout.getVisibility() == View.GONE);

        weather.findViewById(R.id.clock_weather_weather_layout).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        // key_from carries the entry point, the same value the other tests pass to
        // WeatherActivity.launch.
        assertEquals("widget", started.getStringExtra("key_from"));

        // The type changes on a card that is already showing, so the wait covers the card
        // rebuilding its children.
        ClockWeatherView.setDefaultWidgetType(app, 0);
        await(() -> card.getChildAt(0) instanceof ClockView);
        DateWeatherView dateWeather = (DateWeatherView) card.getChildAt(1);
        TextView date = dateWeather.findViewById(R.id.text_clock_weather_date);
        assertTrue(date.getText().length() > 0);
        // With checkActivities on, starting an activity that nothing resolves throws. The calendar
        // tap therefore takes the card's no-calendar path and shows the toast.
        shadowOf(app).checkActivities(true);
        date.performClick();
        assertEquals(app.getString(R.string.no_calendar_app), ShadowToast.getTextOfLatestToast());
    }
}
