/*
 * Shows a day-by-day forecast for the city id passed in the CITY_ID extra. onCreate sets the
 * status bar color, attaches a DailyAdapter to an ItemListView, asks CityWeatherManager for that
 * city once and starts a native ad load. When usable weather arrives, showWeather picks the light
 * or dark icon set, passes the city to the DailyView summary, swaps in the day list and notifies
 * the adapter. The adapter reports no rows until then, because its count is zero while the list is
 * null.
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
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.launcher.weather.view.DailyView;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.stats.tracker.PageTracker;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherDailyActivity extends AppCompatActivity {

    /**
     * Set to this as the first step of onCreate; the adapter, ad loader and tracker use it as
     * their Context.
     */
    private WeatherDailyActivity self;

    /**
     * Null until showWeather assigns the city's dayForecast list; the adapter reads it for every
     * row.
     */
    private List<WeatherData.Day> dailyList;
    private DailyView dailyView;
    private BaseAdapter adapter;
    private LinearLayout adContainer;
    /**
     * Computed from the weather data in showWeather before the adapter is notified, so every row
     * uses the same icon theme.
     */
    private boolean isLightTheme;
    private int cityId = 0;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in must be an Activity.
     */
    public static void launch(Context context, int cityId) {
        Intent intent = new Intent(context, WeatherDailyActivity.class);
        intent.putExtra("CITY_ID", cityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_weather_daily_details);

        // initList must run before loadCityData and loadNativeAd, because their callbacks use
        // adapter, dailyView and adContainer.
        applyActionBarColor();
        initList();
        loadCityData();
        loadNativeAd();
        AnalyticsEvents.logEvent("weather_daily_detail_pv");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(self);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(self);
    }

    private void applyActionBarColor() {
        ToolUtils.setStatusBarColor(self, ContextCompat.getColor(self, R.color.action_bar_bg));
    }

    private void loadNativeAd() {
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();

        // Unlike the main screen, this ad uses the UNIT_ID_WEATHER_DETAILS unit under the
        // UNIT_ID_WEATHER_DETAILS_DAILY position. The call-to-action is shrunk to 80% at 70% alpha
        // and is the only clickable view.
        NativeAdLoader adLoader = new NativeAdLoader(self,
                LauncherApplication.getConfig().getAdParams().getName(),
                LauncherApplication.getConfig().getAdParams().getParam("UNIT_ID_WEATHER_DETAILS"),
                viewIds,
                new NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                        View adView = nativeAd.createAdView(adContainer);
                        nativeAd.renderAdView(adView);
                        View cta = adView.findViewById(R.id.tv_action);
                        cta.setBackgroundResource(R.drawable.ad_weather_cta_modify_bg);
                        cta.setScaleX(0.8f);
                        cta.setScaleY(0.8f);
                        cta.setAlpha(0.7f);
                        nativeAd.prepare(adView, Collections.singletonList(cta));
                        adContainer.addView(adView);
                        TransitionManager.beginDelayedTransition((ViewGroup) adContainer.getParent());
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }.setPosition("UNIT_ID_WEATHER_DETAILS_DAILY"));
        adLoader.load();
    }

    private void loadCityData() {
        // A missing extra yields city id 0.
        cityId = getIntent().getIntExtra("CITY_ID", 0);
        CityWeatherManager.getInstance()
                .getCityWeathersById(cityId, (context, resultCode, cityWeather, bundle) -> {
                    // The result code is not checked here; any non-null city with usable weather
                    // data is shown.
                    if (cityWeather != null
                            && cityWeather.weatherData != null
                            && cityWeather.weatherData.canUse) {
                        showWeather(cityWeather);
                    }
                });
        findViewById(R.id.iv_weather_daily_action_bar_back).setOnClickListener(view -> finish());
    }

    private void showWeather(CityWeather cityWeather) {
        // isLightTheme and dailyList are both assigned before notifyDataSetChanged, because
        // getView reads both of them.
        isLightTheme = DateUtils.isLight(self, cityWeather.weatherData);
        dailyView.setWeather(cityWeather);
        dailyList = cityWeather.weatherData.dayForecast;
        adapter.notifyDataSetChanged();
    }

    private void initList() {
        ItemListView listView = findViewById(R.id.ilv_weather_daily_detail);
        adapter = new DailyAdapter();
        listView.setAdapter(adapter);
        listView.populateViews();
        dailyView = findViewById(R.id.dv_weather_daily_detail);
        adContainer = findViewById(R.id.ll_weather_daily_detail_ad_container);
    }

    private class DailyAdapter extends BaseAdapter {

        LayoutInflater inflater;
        SimpleDateFormat dateFormat;

        /**
         * The inflater and the "EEE MM-dd" formatter are created once and shared by every row.
         */
        DailyAdapter() {
            inflater = LayoutInflater.from(self);
            dateFormat = new SimpleDateFormat("EEE MM-dd", Locale.getDefault());
        }

        @Override
        public int getCount() {
            return dailyList == null ? 0 : dailyList.size();
        }

        @Override
        public Object getItem(int i) {
            // Only reached for positions below getCount, which is non-zero only after dailyList is
            // set.
            return dailyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and holder; the passed-in view is replaced.
            view = inflater.inflate(R.layout.item_rv_daily_detail, viewGroup, false);
            DailyViewHolder holder = new DailyViewHolder(view);
            WeatherData.Day day = dailyList.get(i);
            long localMills = day.localMills;
            // The pattern yields a weekday part and a month-day part separated by one space, so
            // the split gives weekText element 0 and dateText element 1.
            String[] dateParts = dateFormat.format(new Date(localMills)).split(" ");
            holder.weekText.setText(dateParts[0]);
            holder.dateText.setText(dateParts[1]);

            int iconRes = WeatherIconMapper.getIconRes(day.dayTime.weatherIcon, isLightTheme);
            holder.iconView.setImageResource(iconRes);

            // The high and low values are joined as "high°/low°", so 25 and 18 show as "25°/18°".
            String highTemp = day.dayTime.showHighTemperature(self) + "°";
            String lowTemp = day.dayTime.showLowTemperature(self) + "°";
            String temperature = highTemp + "/" + lowTemp;
            holder.tempText.setText(temperature);

            String windDirect = day.dayTime.showWindDirection(self);
            String windGrade = day.dayTime.showWindSpeed(self);
            String windUnit = WeatherDataUnitManager.getInstance().getSpeedUnit();
            String wind = windDirect + windGrade + windUnit;
            // The unit is located in the joined text with indexOf, and everything from that index
            // to the end is styled. An empty unit gives index 0, so the whole text would be styled
            // small.
            int insertIndex = wind.indexOf(windUnit);
            SpannableString windStyle = new SpannableString(wind);
            // The integer result is 5/8 of the row's text size, so a 32 px text gives a 20 px
            // unit.
            int windUnitTextSize = (int) (holder.windText.getTextSize() * 5 / 8);
            windStyle.setSpan(new AbsoluteSizeSpan(windUnitTextSize), insertIndex, windStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int colorSmallText = ContextCompat.getColor(self, R.color.white_40);
            windStyle.setSpan(new ForegroundColorSpan(colorSmallText), insertIndex, windStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.windText.setText(windStyle);

            int precipUnitTextSize = (int) (holder.precipText.getTextSize() * 5 / 8);
            String prec = String.valueOf(day.showPrecipitation(self));
            // Keeps the text up to one digit after the first '.', cutting rather than rounding, so
            // "2.57" becomes "2.5mm"; a text without '.' is kept whole.
            int index = prec.indexOf(".");
            String precText = (index < 0 ? prec : prec.substring(0, index + 2)) + "mm";
            SpannableString precStyle = new SpannableString(precText);
            // The span covers the last two characters, which are always the appended "mm".
            precStyle.setSpan(new AbsoluteSizeSpan(precipUnitTextSize), precStyle.length() - 2, precStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            precStyle.setSpan(new ForegroundColorSpan(colorSmallText), precStyle.length() - 2, precStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.precipText.setText(precStyle);
            return view;
        }

        class DailyViewHolder {

            View itemView;


            TextView weekText, dateText, tempText, windText, precipText;
            ImageView iconView;

            public DailyViewHolder(View itemView) {
                this.itemView = itemView;
                weekText = itemView.findViewById(R.id.tv_daily_detail_week);
                dateText = itemView.findViewById(R.id.tv_daily_detail_date);
                iconView = itemView.findViewById(R.id.iv_daily_detail_icon);
                tempText = itemView.findViewById(R.id.tv_daily_detail_high_low_temp);
                windText = itemView.findViewById(R.id.tv_daily_detail_wind);
                precipText = itemView.findViewById(R.id.tv_daily_detail_prob);
            }
        }
    }

}
