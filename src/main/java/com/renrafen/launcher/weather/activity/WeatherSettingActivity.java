/*
 * Shows and edits weather settings: temperature unit, auto-refresh interval, the tomorrow-forecast
 * switch, morning and evening brief switches, the city shown in the widget, and the list of saved
 * cities. onCreate binds the views, attaches click listeners and registers as a city-weather
 * observer, then initData fills in the stored values and loads cities asynchronously into
 * cityWeathers. The adapter and the widget-city dialog both read that list. Row taps go through
 * onClick, which either flips a switch or opens a list dialog that writes the choice straight to
 * preferences or SDK config. Choosing a city, here or in the search activity, returns
 * "choose_city_id" in the launching intent and finishes the activity.
 */
package com.renrafen.launcher.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.dialog.ListDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.ActionBarBaseActivity;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Of the observer callbacks, only onCityChange does any work; it keeps the widget-city label in
 * step with changes made elsewhere.
 */
public class WeatherSettingActivity extends ActionBarBaseActivity implements View.OnClickListener, CityWeatherManager.CityWeatherObserver {

    /**
     * Set to this in onCreate before any other method runs, so every later use sees a non-null
     * context.
     */
    private Context activityContext;

    SettingsItemView tempUnitItem;
    SettingsItemView intervalItem;
    SettingsItemView tomorrowSwitchItem;
    SettingsItemView cityInWidgetItem;
    SettingsItemView briefMorningItem;
    SettingsItemView briefEveningItem;
    LinearLayout addCityLayout;
    RecyclerView cityRecyclerView;

    /**
     * Request code for the city search screen; onActivityResult acts only on a RESULT_OK result
     * with this code.
     */
    private final int REQUEST_ADD_CITY = 1001;
    /**
     * Labels map by index to intervalMillis, so both lists must keep the same order and length.
     * initData and the interval dialog's checker both rely on this.
     */
    private String[] intervalLabels = {"0.5h", "1h", "2h", "3h", "6h"};
    /**
     * Filled in initData rather than at declaration, and cleared first so a repeated call cannot
     * append duplicates.
     */
    private List<Long> intervalMillis = new ArrayList<>();
    private List<CityWeather> cityWeathers = new ArrayList<>();
    /**
     * Stays -1 until a city row is tapped; it is then copied into the result intent.
     */
    private int selectedCityId = -1;

    @Override
    public void onNavigateBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_weather_setting);
        // initViews must run before setupListeners and initData, because both dereference the view
        // fields it assigns.
        initViews();
        setupListeners();
        initData();
    }

    private void initViews() {
        tempUnitItem = findViewById(R.id.siv_weather_item_temp_unit);
        intervalItem = findViewById(R.id.siv_weather_item_interval);
        tomorrowSwitchItem = findViewById(R.id.siv_weather_item_tomorrow_switch);
        cityInWidgetItem = findViewById(R.id.siv_weather_item_city_in_widget);
        addCityLayout = findViewById(R.id.ll_weather_setting_add_new_city);
        cityRecyclerView = findViewById(R.id.rv_weather_setting_cites);
        briefMorningItem = findViewById(R.id.siv_weather_item_brief_morning);
        briefEveningItem = findViewById(R.id.siv_weather_item_brief_evening);
    }

    private void initData() {
        WeatherDataUnitManager dataUnitManager = WeatherDataUnitManager.getInstance();
        // init interval
        intervalMillis.clear();
        // Values in milliseconds, e.g. 30 * 60 * 1000 = 1,800,000 for the first label "0.5h".
        intervalMillis.addAll(Arrays.asList(
                30 * 60 * 1000L, //0.5h
                60 * 60 * 1000L, //1h
                2 * 60 * 60 * 1000L, //2h
                3 * 60 * 60 * 1000L, //3h
                6 * 60 * 60 * 1000L //6h
        ));
        // temperature unit
        tempUnitItem.setRightDescText(dataUnitManager.getTempUnit());

        // show interval
        long mills = SDKConfigManager.getInstance().getAutoUpdateWeatherConfig(activityContext);
        // Passing the long boxes it to Long, so indexOf compares values with equals. For example,
        // a stored 7,200,000 gives index 2 and the label "2h". A stored value outside the five
        // gives -1, and the item shows "--".
        int index = intervalMillis.indexOf(mills);
        String intervalStr = "--";
        if(index >= 0 && index < intervalLabels.length) {
            intervalStr = intervalLabels[index];
        }
        intervalItem.setRightDescText(intervalStr);
        // tomorrow setting
        tomorrowSwitchItem.setSwitchChecked(LauncherPrefs.isClockWeatherTomorrow(activityContext), false);
        // The listener is attached after the initial state is set, so loading the saved value
        // cannot trigger it. On a toggle it persists the flag, reports a user property, broadcasts
        // a config-change action so receivers can reload, and logs an on/off event.
        tomorrowSwitchItem.setOnCheckedChangeListener((compoundButton, checked) -> {
            LauncherPrefs.setClockWeatherTomorrow(activityContext, checked);
            FirebaseStatistics.getInstance(WeatherSettingActivity.this).reportUserProperties(activityContext, "tomorrow_weather");
            Intent intent = new Intent("com.renrafen.launcher.ACTION_SHOW_TOMORROW_CONFIG_CHANGE");
            LauncherApplication.getContext().sendBroadcast(intent);
            AnalyticsEvents.logEvent(checked ? "check_weather_tomorrow_on" : "check_weather_tomorrow_off");
        });

        // brief setting
        briefMorningItem.setSwitchChecked(ReportManger.isMorningReportEnabled(activityContext), false);
        // Each brief switch maps directly to enabling or disabling its report; no extra state is
        // kept here.
        briefMorningItem.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                ReportManger.enableMorningReport(activityContext);
            } else {
                ReportManger.disableMorningReport(activityContext);
            }
        });
        briefEveningItem.setSwitchChecked(ReportManger.isNightReportEnabled(activityContext), false);
        briefEveningItem.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                ReportManger.enableNightReport(activityContext);
            } else {
                ReportManger.disableNightReport(activityContext);
            }
        });

        // Asynchronous; the label is filled in when the current city arrives.
        updateWidgetCityName();
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        cityRecyclerView.setNestedScrollingEnabled(false);

        // The adapter wraps cityWeathers itself, so the clear/addAll in the load callback followed
        // by notifyDataSetChanged is enough to refresh the rows.
        WeatherCityAdapter cityAdapter = new WeatherCityAdapter(R.layout.weather_setting_city_rv_item, cityWeathers);
        // A row tap selects that city and closes the screen. The same intent object goes to
        // setResult, so the extra put after that call still travels with the result. If the item
        // or the launching intent is null, finish still runs and no result is set.
        cityAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            CityWeather cityWeather = (CityWeather)baseQuickAdapter.getItem(position);
            if(cityWeather != null) {
                selectedCityId = cityWeather.cityId;
                Intent intent = getIntent();
                if(intent != null) {
                    setResult(RESULT_OK, intent);
                    intent.putExtra("choose_city_id", selectedCityId);
                    AnalyticsEvents.logEvent("weather_change_city");
                }
            }
            finish();

        });

        // Only the trailing icon is wired as a child click, in convert. Auto-location rows are
        // never deleted. If the deleted city is the current one, the location city is made current
        // first, so the widget keeps a city to show.
        cityAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.iv_weather_setting_item_cites_action) {
                CityWeather cw = (CityWeather) baseQuickAdapter.getItem(position);
                if (cw != null && !cw.isAutoLocationCity()) {
                    if (cw.isCurrent()) {
                        // fall back to the location city as current
                        CityWeatherManager.getInstance().setCurrentCityWeather(CityWeatherManager.getInstance().getLocationCityWeatherSync(), null);
                    }
                    CityWeatherManager.getInstance().deleteCityWeather(cw, null);
                    baseQuickAdapter.remove(position);
                    baseQuickAdapter.notifyDataSetChanged();
                }
            }
        });

        cityRecyclerView.setAdapter(cityAdapter);
        // load cites data
        CityWeatherManager.getInstance().getAllCityWeathers((context, errorCode, cityWeatherList, extras) -> {
            if (cityWeatherList != null && !cityWeatherList.isEmpty()) {
                cityWeathers.clear();
                cityWeathers.addAll(cityWeatherList);
                cityRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void updateWidgetCityName() {
        // The label updates only when the city data reports it is usable.
        CityWeatherManager.getInstance().getCurrentCityWeather((context, errorCode, data, extras) -> {
            if (data != null && data.cityData != null && data.cityData.canUse()) {
                String cityName = data.cityData.showAddressName;
                // limit city name length
                if(cityName.length() > 20) {
                    cityName = cityName.substring(0, 20) + "...";
                }
                // Guards against the view being gone when the callback arrives.
                if(null != cityInWidgetItem) {
                    cityInWidgetItem.setRightDescText(cityName);
                }
            }
        });
    }

    private void setupListeners() {
        // All six rows share onClick, which tells them apart by the id of the clicked view's
        // parent.
        tempUnitItem.setOnClickListener(this);
        intervalItem.setOnClickListener(this);
        tomorrowSwitchItem.setOnClickListener(this);
        cityInWidgetItem.setOnClickListener(this);
        briefMorningItem.setOnClickListener(this);
        briefEveningItem.setOnClickListener(this);
        // Opens the search screen for a result; the chosen city comes back through
        // onActivityResult.
        addCityLayout.setOnClickListener((View view) -> {
            Intent intent = new Intent(activityContext, WeatherSearchCityActivity.class);
            startActivityForResult(intent, REQUEST_ADD_CITY);
            AnalyticsEvents.logEvent("weather_add_city");
        });
        // Paired with the unregister call in onDestroy; without it the manager would keep calling
        // back into a destroyed activity.
        CityWeatherManager.getInstance().registerCityWeatherObserver(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the search screen is handled. Its city id is forwarded to this
        // activity's caller, defaulting to 0 if the extra is missing. The activity closes only
        // when a launching intent exists.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_CITY:
                    // Return choose city
                    if (data != null) {
                        int cityId = data.getIntExtra("choose_city_id", 0);
                        Intent intent = getIntent();
                        if (intent != null) {
                            intent.putExtra("choose_city_id", cityId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The match uses the parent's id, not v's own id, so the item ids checked below are those
        // of the containing settings items.
        int id = ((View)(v.getParent())).getId();
        if(id == R.id.siv_weather_item_temp_unit) {
            // select temp unit
            showTempUnitDialog();
        }
        else if(id == R.id.siv_weather_item_interval) {
            // selected interval
            showIntervalDialog();
        }
        else if(id == R.id.siv_weather_item_tomorrow_switch) {
            // Tapping anywhere on a switch row flips the switch instead of persisting the value
            // here.
            tomorrowSwitchItem.setSwitchChecked(!tomorrowSwitchItem.isSwitchChecked());
        }
        else if(id == R.id.siv_weather_item_city_in_widget) {
            // select widget city
            showWidgetCityDialog();
        }
        else if (id == R.id.siv_weather_item_brief_morning) {
            briefMorningItem.setSwitchChecked(!briefMorningItem.isSwitchChecked());
        }
        else if (id == R.id.siv_weather_item_brief_evening) {
            briefEveningItem.setSwitchChecked(!briefEveningItem.isSwitchChecked());
        }
    }

    /**
     * The dialog shows the same five labels and checks the row whose duration equals the stored
     * config.
     */
    private void showIntervalDialog() {
        ListDialog dialog = ListDialog.create(activityContext)
                .setTitleText(getResources().getString(R.string.refresh_interval))
                .setItems(intervalLabels, (pos, value) -> {
                    // update interval
                    long mills = 2 * 60 * 60 * 1000L;
                    intervalItem.setRightDescText(intervalLabels[pos]);
                    switch (pos) {
                        case 0:
                            mills = 30 * 60 * 1000L;
                            break;
                        case 1:
                            mills = 60 * 60 * 1000L;
                            break;
                        case 2:
                            mills = 2 * 60 * 60 * 1000L;
                            break;
                        case 3:
                            mills = 3 * 60 * 60 * 1000L;
                            break;
                        case 4:
                            mills = 6 * 60 * 60 * 1000L;
                            break;
                        default:
                            break;
                    }
                    SDKConfigManager.getInstance().setAutoUpdateWeatherConfig(activityContext, mills);
                })
                .setItemStateChecker((pos, value) -> {
                    boolean ret = false;
                    long mills = SDKConfigManager.getInstance().getAutoUpdateWeatherConfig(activityContext);
                    // Positions beyond the list are reported unchecked; == here unboxes the Long,
                    // so it compares values.
                    if (intervalMillis != null && pos < intervalMillis.size()) {
                        ret = intervalMillis.get(pos) == mills;
                    }
                    return ret;
                });
        dialog.show();
    }

    /**
     * Stores the single-character Celsius or Fahrenheit symbol, while the list shows a degree sign
     * followed by a letter, so both lambdas map between the two forms.
     */
    private void showTempUnitDialog() {
        ListDialog dialog = ListDialog.create(activityContext)
                .setTitleText(getResources().getString(R.string.temperature_unit))
                .setItems(new String[] {"\u00B0C", "\u00B0F"}, (pos, value) -> {
                    WeatherDataUnitManager dataUnitManager = WeatherDataUnitManager.getInstance();
                    String temUnit = "\u2103";
                    // Any position other than 0 selects Fahrenheit.
                    if(pos != 0) {
                        temUnit = "\u2109";
                    }
                    dataUnitManager.setTempUnit(temUnit);
                    tempUnitItem.setRightDescText(dataUnitManager.getTempUnit());
                })
                .setItemStateChecker((pos, value) -> {
                    boolean ret = false;
                    String unit = WeatherDataUnitManager.getInstance().getTempUnit();
                    // If the stored unit is neither symbol, no row is shown as checked.
                    if(TextUtils.equals("\u2103", unit)) {
                        ret = TextUtils.equals("\u00B0C", value);
                    }
                    else if(TextUtils.equals("\u2109", unit)){
                        ret = TextUtils.equals("\u00B0F", value);
                    }
                    return ret;
                });
        dialog.show();
    }

    private void showWidgetCityDialog() {
        // Names are taken from cityWeathers when the dialog opens. Before the asynchronous load
        // completes, the list can be empty.
        if (cityWeathers != null) {
            String[] cityNames = new String[cityWeathers.size()] ;
            for(int i = 0; i < cityNames.length; i++) {
                cityNames[i] = cityWeathers.get(i).cityData.showAddressName;
            }
            // Read once when the dialog is built; the checker uses this snapshot, not the live
            // current city.
            CityWeather currentCity = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
            ListDialog dialog = ListDialog.create(activityContext)
                    .setTitleText(getResources().getString(R.string.weather_setting_city_show_in_widget))
                    .setItems(cityNames, (pos, value) -> {
                        CityWeather city = cityWeathers.get(pos);
                        CityWeather currentCityData = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
                        // The current city is changed only when it differs from the selection. A
                        // missing current city always leads to a change, and the label shows the
                        // full, untruncated name.
                        if(currentCityData == null || city == null || city.cityId != currentCityData.cityId) {
                            CityWeatherManager.getInstance().setCurrentCityWeather(city, null);
                            cityInWidgetItem.setRightDescText(city.cityData.showAddressName);
                            AnalyticsEvents.logEvent("weather_change_widget_show_city");
                        }

                    })
                    .setItemStateChecker((pos, value) -> {
                        boolean chekced = false;
                        // Guards against the position falling outside the list that the checker
                        // reads.
                        if(cityWeathers != null && pos < cityWeathers.size()) {
                            CityWeather city = cityWeathers.get(pos);
                            if(currentCity != null && city != null) {
                                chekced = currentCity.cityId == city.cityId;
                            }
                        }
                        return chekced;
                    });
            dialog.show();
        }
    }

    @Override
    public void onCityWeatherChange(Context context, List<CityWeather> cityWeatherList, int dataType, int op, CityWeather cityWeather) {

    }

    @Override
    public void onCityChange(Context context, List<CityWeather> cityWeatherList, int op, CityWeather cityWeather) {
        // Only an event for the current city with a non-empty name updates the label; other city
        // events are ignored.
        if (cityWeather != null && cityWeather.isCurrent() && cityWeather.cityData != null
                && !TextUtils.isEmpty(cityWeather.cityData.showAddressName)) {
            if (cityInWidgetItem != null) {
                cityInWidgetItem.setRightDescText(cityWeather.cityData.showAddressName);
            }
        }
    }

    @Override
    public void onWeatherChange(Context context, List<CityWeather> cityWeatherList, int op, CityWeather cityWeather) {

    }

    @Override
    public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, mirroring the registration in setupListeners.
        CityWeatherManager.getInstance().unregisterCityWeatherObserver(this, this);
        super.onDestroy();
    }

    /**
     * Binds each CityWeather to a row showing its name and one action icon.
     */
    private class WeatherCityAdapter extends BaseQuickAdapter<CityWeather, BaseViewHolder> {

        WeatherCityAdapter(int layoutResId, List<CityWeather> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CityWeather cw) {
            helper.setText(R.id.text_weather_setting_item_cites_city_name, cw.cityData.showAddressName);
            // Routes taps on the icon to the adapter's child-click listener set in initData.
            helper.addOnClickListener(R.id.iv_weather_setting_item_cites_action);
            // The icon tells the user what a tap does: a location mark for the auto-location city,
            // which the child listener never deletes, and a delete mark for every other city.
            if (cw.isAutoLocationCity()) {
                // show location icon
                helper.setImageResource(R.id.iv_weather_setting_item_cites_action, R.drawable.ic_weather_settings_location);
            } else {
                helper.setImageResource(R.id.iv_weather_setting_item_cites_action, R.drawable.ic_weather_settings_delete);
            }
        }
    }
}
