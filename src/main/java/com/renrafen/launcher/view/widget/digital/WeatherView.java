/*
 * Shows today's temperature and icon plus an optional tomorrow forecast, inflated from one layout
 * into this frame. On each layout pass that changes its bounds, the height is split into icon,
 * temperature and label rows in fixed ratios, and the top part is left empty. updateWeather
 * ignores null, sets the view visible and fills the views from a CityWeather. The tomorrow row's
 * visibility is decided from a launcher preference on every update.
 */
package com.renrafen.launcher.view.widget.digital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.widget.ClockWeatherView;
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.utils.DateUtils;

public class WeatherView extends FrameLayout implements ClockWeatherView.WeatherClickable {

    private Context context;
    private TextView currentTempText;
    private ImageView todayIcon;
    private ImageView tomorrowIcon;
    private TextView tomorrowTempText;
    private TextView nowText;
    private TextView tomorrowText;
    private ViewGroup tomorrowLayout;
    private ViewGroup weatherLayout;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.widget_default_weather, this);
        currentTempText = findViewById(R.id.text_clock_weather_current_temp);
        todayIcon = findViewById(R.id.img_clock_weather_icon_today);
        tomorrowIcon = findViewById(R.id.img_clock_weather_icon_tomorrow);
        tomorrowTempText = findViewById(R.id.text_clock_weather_tomorrow_temp);
        nowText = findViewById(R.id.text_clock_weather_now);
        tomorrowText = findViewById(R.id.text_clock_weather_tomorrow);
        tomorrowLayout = findViewById(R.id.ll_tomorrow_weather);
        weatherLayout = findViewById(R.id.clock_weather_weather_layout);
    }

    public  void layoutChildren(int height){
        // Top part of the height is left unused, matching the date row of the dial layout
        int topHeight = height * 2 / 7;
        // Icons take 5/9 of the height left below the top part, but never more than half the
        // width, so both icons fit side by side. For height 700 and width 400 this gives topHeight
        // 200 and iconSize min(277, 200) = 200.
        int iconSize = Math.min((height - topHeight) * 5 / 9, getWidth() / 2);
        // Continuing the example: (700-200-200)*4/7 = 171 for the temperature rows, and the label
        // rows get the remaining 129.
        int textHeight = (height - topHeight - iconSize) * 4 / 7;
        // The icons share one params object, and so do the two temperature rows and the two label
        // rows.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        todayIcon.setLayoutParams(iconParams);
        tomorrowIcon.setLayoutParams(iconParams);

        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
        currentTempText.setLayoutParams(tempParams);
        tomorrowTempText.setLayoutParams(tempParams);

        LinearLayout.LayoutParams nowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - topHeight - iconSize - textHeight);
        nowText.setLayoutParams(nowParams);
        tomorrowText.setLayoutParams(nowParams);
    }

    @SuppressLint("SetTextI18n")
    private void setViewData(CityWeather data) {
        int tempIndex = 0;
        WeatherData.CurrentConditions currentConditions = data.weatherData.currentConditions;
        WeatherData weatherData = data.weatherData;
        // Visibility is set before the branch, so the view shows even when the data is not usable
        // and only placeholders fill it.
        this.setVisibility(View.VISIBLE);
        if (weatherData.canUse) {
            boolean isLight = DateUtils.isLight(context, weatherData);
            currentTempText.setText(currentConditions.showTemperature(context) + "\u00b0");
            todayIcon.setImageResource(WeatherIconMapper.getIconRes(currentConditions.weatherIcon, isLight));
            todayIcon.setImageResource(WeatherIconMapper.getIconRes(currentConditions.showWeatherIcon(context), isLight));
            if (LauncherPrefs.isClockWeatherTomorrow(context)) {
                tomorrowLayout.setVisibility(View.VISIBLE);
                // tempIndex becomes 1 with at least two forecast days, -1 with none, and stays 0
                // with exactly one.
                if (weatherData.dayForecast != null && weatherData.dayForecast.size() > 1) {
                    tempIndex = 1;
                } else {
                    if (weatherData.dayForecast == null || weatherData.dayForecast.size() <= 0) {
                        tempIndex = -1;
                    }
                }
                // Only index 1 fills tomorrow's row, so with fewer than two forecast days the row
                // keeps its earlier text and icon.
                if (tempIndex > 0) {
                    WeatherData.Day forecastData = weatherData.dayForecast.get(tempIndex);
                    String tempHigh = forecastData.dayTime.showHighTemperature(context) + "\u00b0";
                    String tempLow = forecastData.dayTime.showLowTemperature(context) + "\u00b0";
                    tomorrowTempText.setText(tempHigh + "~" + tempLow);
                    // The tomorrow icon always uses the daytime variant.
                    tomorrowIcon.setImageResource(WeatherIconMapper.getIconRes(forecastData.dayTime.showWeatherIcon(context), true));
                }
            } else {
                tomorrowLayout.setVisibility(View.GONE);
            }

        } else {
            // Fallback when the data is not usable: the n_a text and a fixed clear-day icon for
            // today and, if enabled, for tomorrow.
            currentTempText.setText(R.string.n_a);
            todayIcon.setImageResource(R.drawable.wic_clear_d);
            if (LauncherPrefs.isClockWeatherTomorrow(context)) {
                tomorrowLayout.setVisibility(View.VISIBLE);
                tomorrowTempText.setText(R.string.n_a);
                tomorrowIcon.setImageResource(R.drawable.wic_clear_d);
            } else {
                tomorrowLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setting the rows' layout params requests another layout. The changed guard keeps that
        // pass from resizing again when the bounds stayed the same.
        if(changed){
            layoutChildren(getHeight());
        }
    }

    @Override
    public void updateWeather(CityWeather data) {
        if (data != null)
            setViewData(data);
    }

    @Override
    public void setOnWeatherClickListener(OnClickListener listener) {
        // A null listener is ignored, so an earlier click listener stays attached.
        if (listener != null)
            weatherLayout.setOnClickListener(listener);
    }
}
