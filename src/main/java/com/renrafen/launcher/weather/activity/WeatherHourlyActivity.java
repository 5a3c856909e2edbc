/*
 * Shows the hourly forecast for one city: a chart view at the top, a list with one row per hour
 * below it, and a native ad that is inserted when one loads. onCreate wires the views first, then
 * asks for the city's weather and for the ad. When usable weather arrives, bindWeather stores the
 * first day and the hour list in fields, hands the weather to the chart, and asks the list to
 * refresh. The inner adapter reads those fields each time it builds a row, so rows always reflect
 * the last bound weather. Each row labels the hour, picks a day or night icon from the first day's
 * sunrise and sunset, and draws the wind and rain units smaller and dimmer than their values.
 */
package com.renrafen.launcher.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.ItemListView;
import com.renrafen.launcher.weather.util.HourTimeUtil;
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.launcher.weather.view.HourlyView;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.stats.tracker.PageTracker;

import java.util.Collections;
import java.util.List;

public class WeatherHourlyActivity extends AppCompatActivity {

    /**
     * Read from the "CITY_ID" extra in loadWeather; when the extra is absent it stays 0 and 0 is
     * passed to the weather lookup.
     */
    private int cityId = 0;
    /**
     * Hours listed by the adapter; null until usable weather is bound, which getCount reports as
     * zero rows.
     */
    private List<WeatherData.Hour> hourlyForecast;
    /**
     * First entry of the day forecast, used only for its sunrise and sunset times; stays null when
     * that forecast is empty, and then every row gets the fixed clear-day icon.
     */
    private WeatherData.Day currentDay;

    private BaseAdapter adapter;
    /**
     * Always this instance; lambdas and the inner adapter pass it wherever a Context is needed.
     */
    private WeatherHourlyActivity activity;

    private HourlyView hourlyView;
    private LinearLayout adContainer;

    /**
     * Puts the city id under "CITY_ID", the same key loadWeather reads back, so the two keys must
     * stay equal.
     */
    public static void launch(Context context, int cityId) {
        Intent i = new Intent(context, WeatherHourlyActivity.class);
        i.putExtra("CITY_ID", cityId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_weather_hourly_details);
        setStatusBarColor();
        // initViews has to run before loadWeather and loadAd, because their callbacks write to
        // adapter, hourlyView and adContainer, which are assigned only there.
        initViews();
        loadWeather();
        loadAd();
        AnalyticsEvents.logEvent("weather_hourly_detail_pv");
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

    private void setStatusBarColor() {
        ToolUtils.setStatusBarColor(
                activity,
                ContextCompat.getColor(activity, R.color.action_bar_bg)
        );
    }

    /**
     * Requests one native ad and maps each of its parts (image, title, text, call to action, icon,
     * privacy icon) to a view id in ad_layout_weather.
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
                        // Builds the ad view against adContainer, fills it, then restyles the
                        // call-to-action view at 80% scale and 70% opacity before handing it to
                        // prepare.
                        View adView = ad.createAdView(adContainer);
                        ad.renderAdView(adView);
                        View cta = adView.findViewById(R.id.tv_action);
                        cta.setBackgroundResource(R.drawable.ad_weather_cta_modify_bg);
                        cta.setScaleX(0.8f);
                        cta.setScaleY(0.8f);
                        cta.setAlpha(0.7f);
                        // Only the call-to-action view is passed to prepare, not the whole ad
                        // view.
                        ad.prepare(adView, Collections.singletonList(cta));
                        adContainer.addView(adView);
                        // animate the container appearing
                        TransitionManager.beginDelayedTransition((ViewGroup) adContainer.getParent());
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }.setPosition("UNIT_ID_WEATHER_DETAILS_HOURLY")
        );
        adLoader.load();
    }

    private void loadWeather() {
        cityId = getIntent().getIntExtra("CITY_ID", 0);
        // When the weather is missing or not marked usable, bindWeather is skipped, so the list
        // stays empty and the chart never receives weather.
        CityWeatherManager.getInstance().getCityWeathersById(cityId, (context, status, weather, bundle) -> {
            if (weather != null && weather.weatherData != null && weather.weatherData.canUse) {
                bindWeather(weather);
            }
        });
    }

    private void bindWeather(CityWeather weather) {
        // Guards get(0) against an empty day forecast; on a skip, currentDay keeps its earlier
        // value, which is null on the first bind.
        if (weather.weatherData.dayForecast.size() > 0) {
            currentDay = weather.weatherData.dayForecast.get(0);
        }
        // Stores the list reference itself; the adapter reads this field directly.
        hourlyForecast = weather.weatherData.hourForecast;

        hourlyView.setWeather(weather);
        // Makes the list call getCount and getView again, now against the new hourlyForecast.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        ItemListView lvHourlyReports = findViewById(R.id.ilv_hourly_details);
        adapter = new HourlyAdapter();
        lvHourlyReports.setAdapter(adapter);
        lvHourlyReports.populateViews();

        hourlyView = findViewById(R.id.hv_hourly_details);

        adContainer = findViewById(R.id.ll_hourly_details_ad_container);

        // The back icon only finishes the activity.
        findViewById(R.id.iv_weather_hourly_action_bar_back).setOnClickListener(v -> finish());
    }

    /**
     * Reads the outer hourlyForecast and currentDay at call time rather than holding its own copy.
     */
    private class HourlyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        HourlyAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list can be attached before any weather
            // arrives.
            return hourlyForecast == null ? 0 : hourlyForecast.size();
        }

        @Override
        public Object getItem(int position) {
            return hourlyForecast.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is never reused, so no
            // values from an earlier row carry over.
            convertView = inflater.inflate(R.layout.item_rv_hourly_detail, parent, false);
            HourlyViewHolder hourlyViewHolder = new HourlyViewHolder(convertView);

            WeatherData.Hour hour = hourlyForecast.get(position);
            // When the hour began less than an hour ago, the row shows the upper-cased "now" string
            // instead of the hour's own time.
            if (HourTimeUtil.isWithinOneHour(hour.mills)) {
                hourlyViewHolder.timeView.setText(
                        getResources().getString(R.string.now).toUpperCase()
                );
            } else {
                hourlyViewHolder.timeView.setText(
                        hour.showTime(activity)
                );
            }

            // Without currentDay there are no sunrise or sunset times, so a fixed icon is used.
            // Otherwise the icon depends on the hour's weatherIcon and whether it falls
            // between the first day's sunrise and sunset.
            int iconResId = currentDay == null
                    ? R.drawable.wic_clear_d
                    : WeatherIconMapper.getIconRes(hour.weatherIcon,
                    HourTimeUtil.isInRangeOrNextDay(
                            hour.mills,
                            currentDay.localSunriseMills,
                            currentDay.localSunsetMills
                    )
            );
            hourlyViewHolder.iconView.setImageResource(iconResId);

            // Appends a bare degree sign with no unit, so 21 becomes "21°".
            String temperature = hour.showTemperature(activity) + "°";
            hourlyViewHolder.tempView.setText(temperature);

            String windDirection = hour.showWindDirection(activity);
            String windSpeed = hour.showWindSpeed(activity);
            String speedUnit = WeatherDataUnitManager.getInstance().getSpeedUnit();
            // Direction, speed and unit are joined with no spaces; for example "NE" + "12" +
            // "km/h" gives "NE12km/h".
            String windSpeedContent = windDirection + windSpeed + speedUnit;
            // indexOf returns the first match, so in "NE12km/h" the unit starts at index 4 and the
            // span covers "km/h".
            int indexUnit = windSpeedContent.indexOf(speedUnit);
            Spannable spannableWindSpeed = new SpannableString(windSpeedContent);
            if (indexUnit >= 0) {
                // unit is drawn smaller and dimmer than the value
                int size = (int) (hourlyViewHolder.windView.getTextSize() * 5f / 8f);
                spannableWindSpeed.setSpan(
                        new AbsoluteSizeSpan(size),
                        indexUnit,
                        spannableWindSpeed.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannableWindSpeed.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.white_50)),
                        indexUnit,
                        spannableWindSpeed.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            hourlyViewHolder.windView.setText(spannableWindSpeed);

            // The rain view is made visible on every row, whatever its layout default.
            hourlyViewHolder.rainView.setVisibility(View.VISIBLE);
            String rainProb = hour.showProbabilityOfPrecipitation(activity) + "%";
            // The "%" was just appended, so indexOf always finds one; for "40%" it returns 2 and
            // only the sign is restyled.
            int indexPop = rainProb.indexOf("%");
            Spannable spannableRainProb = new SpannableString(rainProb);
            if (indexPop >= 0) {
                // Same 5/8 reduction as the wind unit, but the colour is white_60, not white_50.
                int size = (int) (hourlyViewHolder.rainView.getTextSize() * 5f / 8f);
                spannableRainProb.setSpan(
                        new AbsoluteSizeSpan(size),
                        indexPop,
                        spannableRainProb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannableRainProb.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.white_60)),
                        indexPop,
                        spannableRainProb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            hourlyViewHolder.rainView.setText(spannableRainProb);

            return convertView;
        }

        /**
         * Looks up the five child views of one inflated row; a new holder is created for every
         * getView call.
         */
        class HourlyViewHolder {
            View itemView;
            TextView timeView;
            ImageView iconView;
            TextView tempView;
            TextView windView;
            TextView rainView;

            HourlyViewHolder(View itemView) {
                this.itemView = itemView;
                timeView = itemView.findViewById(R.id.tv_hourly_item_time);
                iconView = itemView.findViewById(R.id.iv_hourly_item_icon);
                tempView = itemView.findViewById(R.id.tv_hourly_item_temp);
                windView = itemView.findViewById(R.id.tv_hourly_item_wind);
                rainView = itemView.findViewById(R.id.tv_hourly_item_rain_prob);
            }
        }

    }

}
