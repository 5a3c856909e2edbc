/*
 * Shows current-conditions details for one city: an air quality view, a wind view and a native ad
 * inserted when one loads. onCreate follows the same order as the hourly screen: views are wired
 * first, then the weather is looked up by the "CITY_ID" extra, then the ad is requested. The air
 * quality view starts at 0 and shows the current conditions' value only once usable weather
 * arrives; the wind view receives the whole weather object.
 */
package com.renrafen.launcher.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.weather.view.AqiView;
import com.renrafen.launcher.weather.view.WindView;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.stats.tracker.PageTracker;

import java.util.Collections;

public class WeatherNowDetailsActivity extends AppCompatActivity {

    /**
     * Read from the "CITY_ID" extra in loadWeather; stays 0 when that extra is absent.
     */
    int cityId = 0;
    WeatherNowDetailsActivity activity;

    LinearLayout adContainer;

    AqiView aqiView;
    WindView windView;


    /**
     * Stores the city id under "CITY_ID", which loadWeather reads back with the same key.
     */
    public static void launch(Context context, int cityId) {
        Intent i = new Intent(context, WeatherNowDetailsActivity.class);
        i.putExtra("CITY_ID", cityId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_weather_now_details);
        setStatusBarColor();

        // initViews must come first: loadWeather calls aqiView.setAqi at once and the ad callback
        // writes to adContainer.
        initViews();
        loadWeather();
        loadAd();

        AnalyticsEvents.logEvent("weather_now_detail_pv");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(activity);
    }

    /**
     * Requests the same ad layout and unit as the hourly screen, but under the position
     * "UNIT_ID_WEATHER_DETAILS_NOW".
     */
    private void loadAd() {
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        NativeAdLoader adLoader = new NativeAdLoader(
                activity,
                LauncherApplication.getConfig().getAdParams().getName(),
                LauncherApplication.getConfig().getAdParams().getParam("UNIT_ID_WEATHER_DETAILS"),
                viewIds,
                new NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(BaseNativeAd ad) {
                        // Builds and fills the ad view, then shrinks the call-to-action view and
                        // makes it translucent before handing it to prepare.
                        View adView = ad.createAdView(adContainer);
                        ad.renderAdView(adView);
                        View cta = adView.findViewById(R.id.tv_action);
                        cta.setBackgroundResource(R.drawable.ad_weather_cta_modify_bg);
                        cta.setScaleX(0.8f);
                        cta.setScaleY(0.8f);
                        cta.setAlpha(0.7f);
                        ad.prepare(adView, Collections.singletonList(cta));
                        adContainer.addView(adView);
                        // animate the container appearing
                        TransitionManager.beginDelayedTransition((ViewGroup) adContainer.getParent());
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }.setPosition("UNIT_ID_WEATHER_DETAILS_NOW")
        );
        adLoader.load();
    }

    private void setStatusBarColor() {
        ToolUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.action_bar_bg));
    }

    private void loadWeather() {
        // Shows 0 until real weather arrives; if the weather is never usable, 0 stays on screen.
        aqiView.setAqi(0);

        cityId = getIntent().getIntExtra("CITY_ID", 0);
        // Only weather that is present and marked usable reaches bindWeather; any other result
        // leaves both views unchanged.
        CityWeatherManager.getInstance().getCityWeathersById(cityId,
                (context, status, weather, bundle) -> {
                    if (weather != null && weather.weatherData != null && weather.weatherData.canUse) {
                        bindWeather(weather);
                    }
                });
    }

    private void bindWeather(CityWeather weather) {
        // The cast truncates a fractional index, so 57.8 becomes 57.
        aqiView.setAqi((int) weather.weatherData.currentConditions.aqi.aqi);
        windView.setWeather(weather);
    }

    private void initViews() {

        aqiView = findViewById(R.id.aqi_now_details);
        windView = findViewById(R.id.wind_now_details);

        adContainer =  findViewById(R.id.ll_now_details_ad_container);

        // The back icon only finishes the activity, with no result set.
        findViewById(R.id.iv_now_details_back).setOnClickListener(v -> finish());
    }
}
