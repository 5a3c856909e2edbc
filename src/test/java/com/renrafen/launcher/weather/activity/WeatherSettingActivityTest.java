/*
 * Tests the weather settings screen reached from a live weather screen. setUp grants location,
 * places the device in Oslo, builds a Launcher, opens WeatherActivity as the card does and waits
 * for the Oslo title. The weather activity and the settings' for-result start are kept in fields
 * because results are handed back by hand. The helpers tap a settings row, read its right-hand
 * text, pick an item from the list dialog and lay out recycler views so their view holders exist.
 * The tests cover the unit, interval, tomorrow and brief rows, choosing and deleting cities, and
 * adding a city found by name. The last two tests end with the weather screen showing the chosen
 * city.
 */
package com.renrafen.launcher.weather.activity;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class WeatherSettingActivityTest {
    private Application app;
    /**
     * The weather screen every test returns to; it is the one that starts the settings for a
     * result.
     */
    private WeatherActivity weather;
    /**
     * Set by openSettings. Its intent is what receiveResult needs to route the settings' result
     * back to the weather screen.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSkinApplication.placeDevice(app, 59.92, 10.74);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        WeatherActivity.launch(launcher, "widget");
        weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextView title = weather.findViewById(R.id.action_bar_title);
        await(() -> "Sentrum, Oslo".contentEquals(title.getText()));
    }

    /** Opens the settings the way the weather screen's settings button does. */
    private WeatherSettingActivity openSettings() throws Exception {
        weather.findViewById(R.id.ib_weather_setting).performClick();
        started = shadowOf(weather).getNextStartedActivityForResult();
        // The request code is checked so that a result later routed back with this intent belongs
        // to the settings start.
        assertEquals(1001, started.requestCode);
        WeatherSettingActivity settings = Robolectric.buildActivity(WeatherSettingActivity.class, started.intent).setup().get();
        // Waits until the city list holds at least the current city before any row is tapped.
        await(() -> ((RecyclerView) settings.findViewById(R.id.rv_weather_setting_cites)).getAdapter().getItemCount() > 0);
        return settings;
    }

    /**
     * Every settings row has the same inner click target, so the row id alone decides which row is
     * clicked.
     */
    private static void tapRow(Activity activity, int id) {
        activity.findViewById(id).findViewById(R.id.ll_setting_item_click).performClick();
    }

    /**
     * Reads the right-hand description of the row with the given id, found the same way tapRow
     * finds the click target.
     */
    private static String rightText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.text_setting_item_right_desc)).getText().toString();
    }

    /** Taps an item of the list dialog that is showing. */
    private static void choose(int position) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list_dialog);
        // The dialog's list is measured and laid out here, 800 wide and up to 2000 tall, so view
        // holders exist for the tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theRowsSetTheUnitTheIntervalTheTomorrowCardAndTheBriefs() throws Exception {
        WeatherSettingActivity settings = openSettings();

        tapRow(settings, R.id.siv_weather_item_temp_unit);
        // Position 1 of the unit list is expected to be Fahrenheit.
        choose(1);
        assertEquals(WeatherDataUnitManager.TEMP_UNIT_F, WeatherDataUnitManager.getInstance().getTempUnit());
        assertEquals(WeatherDataUnitManager.TEMP_UNIT_F, rightText(settings, R.id.siv_weather_item_temp_unit));
        CityWeather oslo = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
        TextView temperature = weather.findViewById(R.id.text_now_temp);
        // The weather screen behind the settings must redraw with the converted value.
        // showTemperature is evaluated inside the wait, after the unit has changed.
        await(() -> temperature.getText().toString().startsWith(String.valueOf(oslo.weatherData.currentConditions.showTemperature(app))));

        tapRow(settings, R.id.siv_weather_item_interval);
        choose(1);
        // Position 1 of the interval list is one hour: 60 * 60 * 1000 = 3,600,000 ms, shown as 1h.
        assertEquals(60 * 60 * 1000L, SDKConfigManager.getInstance().getAutoUpdateWeatherConfig(app));
        assertEquals("1h", rightText(settings, R.id.siv_weather_item_interval));

        // The value is read first so the test holds for either starting value. One tap must invert
        // it and broadcast the change the clock card listens for.
        boolean tomorrow = LauncherPrefs.isClockWeatherTomorrow(app);
        tapRow(settings, R.id.siv_weather_item_tomorrow_switch);
        assertEquals(!tomorrow, LauncherPrefs.isClockWeatherTomorrow(app));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the change broadcast must be the last one
        // the tap sends.
        assertEquals("com.renrafen.launcher.ACTION_SHOW_TOMORROW_CONFIG_CHANGE", broadcasts.get(broadcasts.size() - 1).getAction());

        boolean morning = ReportManger.isMorningReportEnabled(app);
        boolean night = ReportManger.isNightReportEnabled(app);
        // Both taps happen before either check, so each must flip only its own setting.
        tapRow(settings, R.id.siv_weather_item_brief_morning);
        tapRow(settings, R.id.siv_weather_item_brief_evening);
        assertEquals(!morning, ReportManger.isMorningReportEnabled(app));
        assertEquals(!night, ReportManger.isNightReportEnabled(app));
    }

    @Test
    public void theCityListChoosesTheWidgetsCityDeletesACityAndOpensOneOnTheWeatherScreen() throws Exception {
        // Two cities are stored directly before the settings open, giving three together with the
        // located city. Position 1 below is expected to be Paris and position 2 Cairo.
        int parisId = addCity("Paris", 48.85, 2.35);
        int cairoId = addCity("Cairo", 30.04, 31.24);
        WeatherSettingActivity settings = openSettings();
        RecyclerView cities = settings.findViewById(R.id.rv_weather_setting_cites);
        await(() -> cities.getAdapter().getItemCount() == 3);

        tapRow(settings, R.id.siv_weather_item_city_in_widget);
        choose(1);
        // the old current city is unmarked before the new one is marked: none is current in between
        await(() -> {
            CityWeather current = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
            // Because no city may be current during the switch, null is checked before the ids are
            // compared.
            return current != null && current.cityId == parisId;
        });
        assertEquals("Paris", rightText(settings, R.id.siv_weather_item_city_in_widget));

        // The list is laid out again before each holder lookup, because it has changed and holders
        // exist only for laid-out rows.
        layout(cities);
        // The action icon deletes the city in that row. The adapter shrinks at once while the
        // stored record is removed later, hence the wait.
        cities.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_weather_setting_item_cites_action).performClick();
        assertEquals(2, cities.getAdapter().getItemCount());
        await(() -> CityWeatherManager.getInstance().getCityWeathersByIdSync(cairoId) == null);

        layout(cities);
        // Tapping the Paris row must finish the settings with RESULT_OK and a result intent
        // carrying the choice.
        cities.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The result is delivered by hand, and the weather screen must then switch its title to
        // the chosen city.
        shadowOf(weather).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        TextView title = weather.findViewById(R.id.action_bar_title);
        await(() -> "Paris".contentEquals(title.getText()));
    }

    @Test
    public void aCityFoundByItsNameIsAddedAndShownOnTheWeatherScreen() throws Exception {
        WeatherSettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_weather_setting_add_new_city).performClick();
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        WeatherSearchCityActivity searchScreen = Robolectric.buildActivity(WeatherSearchCityActivity.class, search.intent).setup().get();

        ((EditText) searchScreen.findViewById(R.id.et_search)).setText(" pari ");
        RecyclerView results = searchScreen.findViewById(R.id.rv_search_result);
        await(() -> results.getAdapter().getItemCount() > 0);
        layout(results);
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.tv_search_city_result_city_name)).getText().toString();
        assertTrue(name, name.startsWith("Paris"));
        first.performClick();
        await(searchScreen::isFinishing);
        // Picking a result stores the city and finishes the search screen with its id in
        // choose_city_id.
        int parisId = shadowOf(searchScreen).getResultIntent().getIntExtra("choose_city_id", -1);
        assertEquals("Paris", CityWeatherManager.getInstance().getCityWeathersByIdSync(parisId).cityData.cityName);

        // Receiving the search result makes the settings screen finish as well, passing the city
        // on to the weather screen.
        shadowOf(settings).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        assertTrue(settings.isFinishing());
        shadowOf(weather).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        TextView title = weather.findViewById(R.id.action_bar_title);
        // The title is expected to show the stored display name, which can differ from the plain
        // city name.
        String paris = CityWeatherManager.getInstance().getCityWeathersByIdSync(parisId).cityData.showAddressName;
        await(() -> paris.contentEquals(title.getText()));
    }

    /**
     * Stores a city straight through CityWeatherManager without the search screen, using the name
     * as its display name too, and returns the id the manager assigned.
     */
    private int addCity(String name, double lat, double lng) {
        CityData city = new CityData(app, false);
        city.cityName = name;
        city.showAddressName = name;
        city.lat = lat;
        city.lng = lng;
        return CityWeatherManager.getInstance().addCityWeatherSync(city).cityId;
    }

    /**
     * Measures 1000 wide exactly and up to 3000 tall, then lays out at the measured height so the
     * recycler binds holders for its visible rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
    }
}
