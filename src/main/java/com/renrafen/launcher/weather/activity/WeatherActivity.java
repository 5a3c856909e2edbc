/*
 * Shows the weather screen for one city, identified by cityId, and keeps it in step with
 * CityWeatherManager. onCreate binds views, starts a native ad load, and registers a city-weather
 * observer and a unit-config observer. It then runs the location permission flow, whose onFinish
 * callback and fallback both call loadCurrentCityWeather. That method picks the current city,
 * renders stored data through refreshCityData and requests fresh data through refreshWeather. All
 * rendering goes through showWeather, and results for a city other than cityId are dropped.
 * Returning from the settings screen with a chosen city, or deleting the shown city, swaps cityId
 * and reloads; onDestroy unregisters both observers.
 */
package com.renrafen.launcher.weather.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;
import arch.talent.permissions.compat.RationaleDialog;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.weather.view.DailyView;
import com.renrafen.launcher.weather.view.HourlyView;
import com.renrafen.launcher.weather.view.NowDetailView;
import com.renrafen.launcher.weather.view.NowView;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.stats.tracker.PageTracker;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; it stays null until launch has started the screen
     * at least once.
     */
    public static String logTag = null;
    /**
     * showWeather reuses this one Date by calling setTime on it instead of allocating a new one
     * for each render.
     */
    private Date lastUpdateDate = new Date();
    /**
     * Set to this at the start of onCreate and used as the Context for observers, the ad loader,
     * prefs and the detail screens.
     */
    private WeatherActivity mActivity;
    /**
     * Taken from the "key_from" extra, falling back to "shortcut" when it is missing or empty;
     * reportWeatherRatio sends it as the "from" parameter.
     */
    private String fromSource;

    private TextView titleView;
    private ImageView settingButton;

    private NowView nowView;
    private NowDetailView nowDetailView;
    private DailyView dailyView;
    private HourlyView hourlyView;

    private View actionBar;
    private View refreshLayout;
    private ImageView refreshIcon;
    private TextView updateTimeText;
    private LinearLayout adContainer;

    /**
     * 0 until loadCurrentCityWeather finds a current city or the settings screen returns a choice.
     * It is volatile because asynchronous callbacks read it to decide whether a result still
     * belongs to the shown city.
     */
    private volatile int cityId = 0;
    /**
     * Both observers are kept in fields so onDestroy can unregister the same instances that were
     * registered.
     */
    private CityWeatherManager.CityWeatherObserver cityWeatherObserver;
    private WeatherDataUnitManager.ConfigChangeObserver configChangeObserver;

    /**
     * A null context does nothing. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
     * Android refuses to start an activity from outside a task without it. An empty from is not
     * put in the Intent, so onCreate falls back to "shortcut". Only "widget" logs the widget click
     * event.
     */
    public static void launch(Context context, String from) {
        if (context != null) {
            Intent intent = new Intent(context, WeatherActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("key_from", from);
            }
            context.startActivity(intent);
            if (TextUtils.equals("widget", from)) {
                AnalyticsEvents.logEvent("click_clock_widget_weather");
            }
            logTag = "CE_LOG";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        mActivity = this;

        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("key_from");
        }
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "shortcut";
        }

        // bindViews must run before setClickListeners, loadNativeAd and the observers, because
        // each of them reads the view fields. The observers are registered before the permission
        // flow, so changes that arrive while the first load runs are not missed.
        applyActionBarColor();
        bindViews();
        setClickListeners();
        loadNativeAd();
        registerObservers();

        requestLocationPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION});

        // The event fires only when the stored count equals exactly 3 right after this increment.
        FeatureFlag.FUNCTION_WEATHER.addCount(mActivity);
        if (FeatureFlag.FUNCTION_WEATHER.getCount(mActivity) == 3) {
            AnalyticsEvents.logEvent("open_weather_3_times");
        }
    }

    /**
     * At most one rationale, using weather_permission_desc as its text, and one retry are allowed,
     * and a permanent denial opens the system settings. onGranted and onDenied only log analytics.
     * Loading the weather is left to onFinish and the fallback, so the screen fills whether or not
     * location was granted.
     */
    private void requestLocationPermission(String[] requests) {
        PermissionManager
                .getInstance()
                .newBuilder(this)
                .setPermissions(requests)
                .setRequestDirectly(false)
                .setMaxRationales(1)
                .setRetryCount(1)
                .setFlags(8)
                .setExtras(RationaleDialog.createArguments(
                        null, getString(R.string.weather_permission_desc)))
                .setFallback(() -> loadCurrentCityWeather())
                .setOpenSettingsOnPermanentDenial(true)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> granted, boolean immediately) {
                        Map<String, String> params = new HashMap<>();
                        params.put("LOCATION", "granted");
                        AnalyticsEvents.logEvent("requestedByPermission", params);
                    }

                    @Override
                    public void onFinish(int requestCode) {
                        loadCurrentCityWeather();
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> denied, List<String> permanentlyDenied) {
                        Map<String, String> params = new HashMap<>();
                        // An empty permanentlyDenied list logs "denied"; a non-empty one, for
                        // example one holding the fine location permission, logs
                        // "permanentlyDenied".
                        params.put("LOCATION", permanentlyDenied.isEmpty() ? "denied" : "permanentlyDenied");
                        AnalyticsEvents.logEvent("requestedByPermission", params);
                    }
                })
                .build().execute();
    }

    /**
     * The synchronous read sets cityId before the two loads run, since both filter their results
     * by it. When no current city exists, cityId keeps its previous value, which is 0 on first
     * launch.
     */
    private void loadCurrentCityWeather() {
        CityWeather cityWeather = CityWeatherManager.getInstance().getCurrentCityWeatherSync();
        if (cityWeather != null) {
            cityId = cityWeather.cityId;
        }
        refreshCityData();
        reportWeatherRatio();
        refreshWeather();
    }

    /**
     * ViewIds maps each ad field to a view in ad_layout_weather. On load, the ad view is built
     * inside adContainer, its call-to-action gets a custom background, and only that button and
     * the main image are registered as clickable. The view is then added, and the container is
     * revealed with a transition on its parent.
     */
    private void loadNativeAd() {
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();

        NativeAdLoader adLoader = new NativeAdLoader(mActivity,
                LauncherApplication.getConfig().getAdParams().getName(),
                LauncherApplication.getConfig().getAdParams().getParam("UNIT_ID_WEATHER_MAIN"),
                viewIds,
                new NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                        View adView = nativeAd.createAdView(adContainer);
                        nativeAd.renderAdView(adView);
                        View cta = adView.findViewById(R.id.tv_action);
                        cta.setBackgroundResource(R.drawable.ad_weather_cta_modify_bg);
                        List<View> clickableViews = Arrays.asList(cta, adView.findViewById(R.id.iv_ad_image));
                        nativeAd.prepare(adView, clickableViews);
                        adContainer.addView(adView);
                        TransitionManager.beginDelayedTransition((ViewGroup) adContainer.getParent());
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }.setPosition("UNIT_ID_WEATHER_MAIN"));
        adLoader.load();
    }

    /**
     * A new animator is made on each call and spins the refresh icon one turn per 1000 ms,
     * linearly, with no limit. The update callback is the only place that cancels it.
     */
    private void refreshWeather() {
        final ObjectAnimator refreshIconAnim = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f);
        refreshIconAnim.setDuration(1000);
        refreshIconAnim.setInterpolator(new LinearInterpolator());
        refreshIconAnim.setRepeatCount(ValueAnimator.INFINITE);
        refreshIconAnim.setRepeatMode(ValueAnimator.RESTART);
        refreshIconAnim.start();

        CityWeatherManager.getInstance().updateCityWeatherById(cityId, true, (context, code, cityWeather, bundle) -> {
            // Cancelling alone would leave the icon at whatever angle it reached, so the rotation
            // is reset to 0.
            refreshIconAnim.cancel();
            refreshIcon.setRotation(0);
            // The three alpha values fade the refresh row from its current alpha down to 0 and
            // back to 1 over 400 ms.
            ObjectAnimator refreshLayoutAnim = ObjectAnimator.ofFloat(refreshLayout, "alpha", refreshLayout.getAlpha(), 0f, 1f);
            refreshLayoutAnim.setDuration(400);
            refreshLayoutAnim.start();
            // Success needs code -1 plus usable weather data; any other result shows the "failed"
            // toast.
            if (code == -1 && cityWeather != null && cityWeather.weatherData != null && cityWeather.weatherData.canUse) {
                // A successful result for another city is dropped without a toast, for example
                // when the user picked a new city while this request was running.
                if (cityWeather.cityId == cityId) {
                    showWeather(cityWeather);
                }
            } else {
                ToastUtils.showTextRes(R.string.failed);
            }
        });
    }

    private void registerObservers() {
        registerCityObserver();
        registerConfigObserver();
    }

    private void registerCityObserver() {
        // Only onCityWeatherChange acts; the other three callbacks do nothing, and
        // onWeatherWarning returns false. A change to the shown city is rendered only when both
        // its weather data and its city data are usable.
        cityWeatherObserver = new CityWeatherManager.CityWeatherObserver() {

            @Override
            public void onCityWeatherChange(Context context, List<CityWeather> list, int dataType, int op, CityWeather cityWeather) {
                if (cityWeather == null) {
                    return;
                }

                // OP_TYPE_DELETE of the shown city: the first city left is shown and becomes
                // cityId. A null or empty list shows nothing.
                if (op == CityWeatherManager.OP_TYPE_DELETE
                        && cityWeather.cityId == cityId) {
                    if (list != null && !list.isEmpty()) {
                        CityWeather first = list.get(0);
                        cityId = first.cityId;
                        showWeather(first);
                    }
                } else if (cityWeather.cityId == cityId &&
                        (cityWeather.weatherData != null && cityWeather.weatherData.canUse)
                        && (cityWeather.cityData != null && cityWeather.cityData.canUse())) {
                    showWeather(cityWeather);
                }
            }

            @Override
            public void onCityChange(Context context, List<CityWeather> list, int op, CityWeather cityWeather) {
            }

            @Override
            public void onWeatherChange(Context context, List<CityWeather> list, int op, CityWeather cityWeather) {
            }

            @Override
            public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
                return false;
            }
        };
        CityWeatherManager.getInstance().registerCityWeatherObserver(mActivity, cityWeatherObserver);
    }

    private void registerConfigObserver() {
        // A change to any of the six units (speed, distance, pressure, precipitation, temperature,
        // clock) re-renders the shown city through refreshCityData, without the refresh spinner
        // that refreshWeather would start.
        configChangeObserver = new WeatherDataUnitManager.ConfigChangeObserver() {
            @Override
            public void onChangeSpeed(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }

            @Override
            public void onChangeDistance(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }

            @Override
            public void onChangePres(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }

            @Override
            public void onChangePrec(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }

            @Override
            public void onChangeTemp(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }

            @Override
            public void onChangeClock(Context context, String unitName, int unit) {
                WeatherActivity.this.refreshCityData();
            }
        };
        WeatherDataUnitManager.getInstance().registerUnitObserver(mActivity, configChangeObserver);
    }

    /**
     * recordDailyUsage returns an array whose element 0 is logged as "times" and element 1 as
     * "func_days".
     */
    private void reportWeatherRatio() {
        Map<String, String> params = new HashMap<>();
        int[] usages = LauncherPrefs.recordDailyUsage(mActivity, 3);
        params.put("times", String.valueOf(usages[0]));
        params.put("from", fromSource);
        params.put("func_days", String.valueOf(usages[1]));
        AnalyticsEvents.logEvent("ratio_weather", params);
    }

    /**
     * All seven views share onClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        settingButton.setOnClickListener(this);
        actionBar.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        hourlyView.setOnClickListener(this);
        dailyView.setOnClickListener(this);
        nowDetailView.setOnClickListener(this);
        nowView.setOnClickListener(this);
    }

    private void openSettings() {
        Intent intent = new Intent(mActivity, WeatherSettingActivity.class);
        // Request code 1001 is the one onActivityResult checks for.
        startActivityForResult(intent, 1001);
    }

    private void applyActionBarColor() {
        ToolUtils.setStatusBarColor(mActivity, ContextCompat.getColor(mActivity, R.color.action_bar_bg));
    }

    private void bindViews() {
        titleView = findViewById(R.id.action_bar_title);
        settingButton = findViewById(R.id.ib_weather_setting);
        nowView = findViewById(R.id.now_view);
        nowDetailView = findViewById(R.id.now_detail_view);
        dailyView = findViewById(R.id.daily_view);
        hourlyView = findViewById(R.id.hourly_view);
        actionBar = findViewById(R.id.main_action_bar);
        refreshLayout = findViewById(R.id.ll_weather_refresh);
        refreshIcon = findViewById(R.id.img_weather_refresh);
        updateTimeText = findViewById(R.id.tv_weather_last_update_time);
        adContainer = findViewById(R.id.ll_weather_native_ad_container);

        // The daily and hourly views start in their title-loading state before any weather data
        // reaches them.
        dailyView.setTitleLoading(true);
        hourlyView.setTitleLoading(true);
    }

    /**
     * Reads the stored entry for cityId. The title is set from the callback only when the name is
     * non-empty, and then showWeather renders the entry.
     */
    private void refreshCityData() {
        CityWeatherManager.getInstance()
                .getCityWeathersById(cityId, new IDataResult<CityWeather>() {
                    @Override
                    public void onResult(Context context, int resultCode, CityWeather cityWeather, Bundle bundle) {
                        handleCityWeather(context, resultCode, cityWeather, bundle);
                    }

                    public void handleCityWeather(Context context, int resultCode, CityWeather cityWeather, Bundle bundle) {
                        // resultCode -1 is success. Results for a different city than cityId are
                        // ignored.
                        if (resultCode == -1 && cityWeather != null && cityWeather.cityId == cityId) {
                            if (cityWeather.cityData != null && !TextUtils.isEmpty(cityWeather.cityData.showAddressName)) {
                                titleView.setText(cityWeather.cityData.showAddressName);
                            }
                            showWeather(cityWeather);
                        }
                    }
                });
    }

    /**
     * cityWeather must be non-null, because it is read without a check. The four views each
     * receive the whole object. The footer shows the update time only when the weather data is
     * usable and shows the "null" text otherwise.
     */
    private void showWeather(CityWeather cityWeather) {
        if (cityWeather.cityData != null) {
            titleView.setText(cityWeather.cityData.showAddressName);
        }
        nowView.setWeather(cityWeather);
        nowDetailView.setWeather(cityWeather);
        dailyView.setWeather(cityWeather);
        hourlyView.setWeather(cityWeather);

        if (cityWeather.weatherData != null && cityWeather.weatherData.canUse) {
            lastUpdateDate.setTime(cityWeather.weatherData.updateTime);
            // lastUpdateDate is passed twice because weather_update_at_time takes two format
            // arguments.
            updateTimeText.setText(getString(R.string.weather_update_at_time, lastUpdateDate, lastUpdateDate));
        } else {
            updateTimeText.setText(R.string.weather_update_at_time_null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PageTracker.onResume here is paired with PageTracker.onPause in onPause.
        PageTracker.onResume(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(mActivity);
    }

    @Override
    protected void onDestroy() {
        // Each field is null only if onCreate never reached registerObservers; unregistering
        // happens before super.onDestroy.
        if (cityWeatherObserver != null) {
            CityWeatherManager.getInstance().unregisterCityWeatherObserver(mActivity, cityWeatherObserver);
        }

        if (configChangeObserver != null) {
            WeatherDataUnitManager.getInstance().unregisterUnitObserver(mActivity, configChangeObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The action bar and the settings button both open settings. The detail screens receive
        // the current cityId, which is still 0 if no city has loaded yet.
        if (id == R.id.main_action_bar) {
            openSettings();
        } else if (id == R.id.ib_weather_setting) {
            openSettings();
        } else if (id == R.id.ll_weather_refresh) {
            refreshWeather();
            AnalyticsEvents.logEvent("weather_click_refresh");
        } else if (id == R.id.hourly_view) {
            WeatherHourlyActivity.launch(mActivity, cityId);
        } else if (id == R.id.daily_view) {
            WeatherDailyActivity.launch(mActivity, cityId);
        } else if (id == R.id.now_detail_view
                || id == R.id.now_view) {
            WeatherNowDetailsActivity.launch(mActivity, cityId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 1001 is handled. A missing Intent or a missing
        // "choose_city_id" extra gives -1, which leaves cityId unchanged. For example, a returned
        // id of 42 sets cityId to 42, and both reloads then accept only results for city 42.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int newCityId;
            if (data != null) {
                newCityId = data.getIntExtra("choose_city_id", -1);
            } else {
                newCityId = -1;
            }
            if (newCityId != -1) {
                cityId = newCityId;
                refreshCityData();
                refreshWeather();
            }
        }
    }
}
