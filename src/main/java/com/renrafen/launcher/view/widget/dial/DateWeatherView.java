/*
 * Shows a date row above today's weather and an optional tomorrow forecast, all inflated from a
 * single layout into this frame. On each layout pass that changes its bounds, layoutChildren
 * splits the view's height into rows in fixed ratios. refreshDate writes today's date, and
 * updateWeather fills the temperature and icon views from a CityWeather. The tomorrow row is shown
 * or hidden from a launcher preference each time weather is set.
 */
package com.renrafen.launcher.view.widget.dial;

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

import java.util.Date;
import java.util.Locale;

public class DateWeatherView extends FrameLayout implements ClockWeatherView.DateClickable,
        ClockWeatherView.WeatherClickable {

    private Context context;
    private TextView dateText;
    private TextView tempText;
    private ImageView todayIcon;
    private ImageView tomorrowIcon;
    private TextView tomorrowTempText;
    private TextView nowText;
    private TextView tomorrowText;
    private ViewGroup tomorrowLayout;
    private ViewGroup weatherLayout;

    public DateWeatherView(Context context) {
        this(context, null);
    }

    public DateWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.widget_default_weather_date, this);

        dateText = findViewById(R.id.text_clock_weather_date);
        tempText = findViewById(R.id.text_clock_weather_current_temp);
        todayIcon = findViewById(R.id.img_clock_weather_icon_today);
        tomorrowIcon = findViewById(R.id.img_clock_weather_icon_tomorrow);
        tomorrowTempText = findViewById(R.id.text_clock_weather_tomorrow_temp);
        nowText = findViewById(R.id.text_clock_weather_now);
        tomorrowText = findViewById(R.id.text_clock_weather_tomorrow);
        tomorrowLayout = findViewById(R.id.ll_tomorrow_weather);
        weatherLayout = findViewById(R.id.clock_weather_weather_layout);
    }

    /**
     * Splits the height into date, icon, temperature and label rows. For height 700 and width 400,
     * date gets 200, icons min(277, 200) = 200, temperature (300)*4/7 = 171, and the label row
     * takes the remaining 129. The last row takes the remainder, so integer rounding never makes
     * the rows add up to more or less than the height.
     */
    public  void layoutChildren(int height){
        int dateHeight = height*2/7;
        // Icons are capped at half the width so the today and tomorrow icons can fit side by side.
        // getWidth is only valid after layout, which is why this runs from onLayout.
        int iconSize = Math.min((height - dateHeight) * 5 / 9, getWidth() / 2);
        int textHeight = (height - dateHeight - iconSize) * 4 / 7;
        // Unqualified LayoutParams here resolves to FrameLayout.LayoutParams, unlike the
        // LinearLayout params used for the rows below.
        LayoutParams dateParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateHeight);
        dateText.setLayoutParams(dateParams);

        // One params instance is shared by both icons, so a later change to it affects both.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        todayIcon.setLayoutParams(iconParams);
        tomorrowIcon.setLayoutParams(iconParams);

        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
        tempText.setLayoutParams(tempParams);
        tomorrowTempText.setLayoutParams(tempParams);

        LinearLayout.LayoutParams nowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - dateHeight - iconSize - textHeight);
        nowText.setLayoutParams(nowParams);
        tomorrowText.setLayoutParams(nowParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setting layout params requests another layout. The changed guard stops that pass from
        // resizing again when the bounds stayed the same.
        if(changed){
           layoutChildren(getHeight());
        }
    }

    @Override
    public void refreshDate() {
        Date date = new Date();
        // Abbreviated weekday, abbreviated month and day of month with no leading zero, in the
        // default locale, e.g. "Mon, Jan 5".
        String value = String.format(Locale.getDefault(), "%ta, %tb %te", date, date, date);
        dateText.setText(value);
    }

    @Override
    public void setOnDateClickListener(OnClickListener listener) {
        // A null listener is ignored, so a listener set earlier cannot be cleared through this
        // method.
        if (listener != null)
            dateText.setOnClickListener(listener);
    }

    @Override
    public void updateWeather(CityWeather data) {
        if (data != null)
            setViewData(data);
    }

    @SuppressLint("SetTextI18n")
    private void setViewData(CityWeather data) {
        // tempIndex stays 0 when there is exactly one forecast day, becomes 1 when there are at
        // least two, and -1 when there are none. Only 1 fills the tomorrow row, so in the other
        // cases that row keeps whatever it showed before.
        int tempIndex = 0;
        WeatherData.CurrentConditions currentConditions = data.weatherData.currentConditions;
        WeatherData weatherData = data.weatherData;
        if (weatherData.canUse) {
            boolean isLight = DateUtils.isLight(context, weatherData);
            // The view is made visible only when the data is usable. The fallback branch leaves
            // the current visibility as it is.
            setVisibility(View.VISIBLE);
            tempText.setText(currentConditions.showTemperature(context) + "\u00b0");
            todayIcon.setImageResource(WeatherIconMapper.getIconRes(currentConditions.weatherIcon, isLight));
            todayIcon.setImageResource(WeatherIconMapper.getIconRes(currentConditions.showWeatherIcon(context), isLight));

            if (LauncherPrefs.isClockWeatherTomorrow(context)) {
                tomorrowLayout.setVisibility(View.VISIBLE);
                if (weatherData.dayForecast != null && weatherData.dayForecast.size() > 1) {
                    tempIndex = 1;
                } else {
                    if (weatherData.dayForecast == null || weatherData.dayForecast.size() <= 0) {
                        tempIndex = -1;
                    }
                }
                if (tempIndex > 0) {
                    WeatherData.Day forecastData = weatherData.dayForecast.get(tempIndex);
                    String tempHigh = forecastData.dayTime.showHighTemperature(context) + "\u00b0";
                    String tempLow = forecastData.dayTime.showLowTemperature(context) + "\u00b0";
                    tomorrowTempText.setText(tempHigh + "~" + tempLow);
                    // The tomorrow icon always uses the daytime variant, whatever the current
                    // light state.
                    tomorrowIcon.setImageResource(WeatherIconMapper.getIconRes(forecastData.dayTime.showWeatherIcon(context), true));
                }
            } else {
                tomorrowLayout.setVisibility(View.GONE);
            }

        } else {
            // When the data is not usable, text placeholders and a fixed clear-day icon are shown
            // instead.
            tempText.setText(R.string.n_a);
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
    public void setOnWeatherClickListener(OnClickListener listener) {
        if (listener != null)
            weatherLayout.setOnClickListener(listener);
    }
}
