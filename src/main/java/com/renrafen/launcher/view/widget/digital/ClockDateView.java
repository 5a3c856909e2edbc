/*
 * Shows a digital time, the date and a location name stacked in one inflated layout, with the
 * heights set from the view's smaller side. The host can drive it through three interfaces: time
 * (startTicking, on a one-minute interval), date (refreshDate) and weather, where only the city
 * name is used. startTicking and refreshDate share one Date object and reset it to the current
 * time before formatting. Click listeners go straight to the matching text view.
 */
package com.renrafen.launcher.view.widget.digital;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.widget.ClockWeatherView;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ClockDateView extends FrameLayout implements ClockWeatherView.DateClickable, ClockWeatherView.TimeClickable,
        ClockWeatherView.WeatherClickable {

    private TextView timeText;
    private TextView dateText;
    private TextView locationText;
    private Context context;
    private Date date;

    public ClockDateView(Context context) {
        this(context, null);
    }

    public ClockDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        inflate(context, R.layout.widget_default_time_date, this);
        date = new Date();
        timeText = findViewById(R.id.tv_time);
        dateText = findViewById(R.id.tv_date);
        locationText = findViewById(R.id.tv_location);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layoutChildren(getWidth(), getHeight());
        }
    }

    /**
     * Sizes from the smaller side, e.g. 700x400 gives 400, so the time row is 171 and the date and
     * location rows are (400-171)/6 = 38 each.
     */
    public void layoutChildren(int width, int height) {
        height = Math.min(width, height);
        int timeHeight = height * 3 / 7;
        int dateHeight = (height - timeHeight) / 6;
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, timeHeight);
        timeText.setLayoutParams(timeParams);

        // Reuses existing params so margins and weight from the layout file are kept, and changes
        // only the height. The cast assumes the text views sit in a LinearLayout.
        LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) dateText.getLayoutParams();
        if (dateParams == null) {
            dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateHeight);
        } else {
            dateParams.height = dateHeight;
        }
        dateText.setLayoutParams(dateParams);

        LinearLayout.LayoutParams locationParams = (LinearLayout.LayoutParams) locationText.getLayoutParams();
        if (locationParams == null) {
            locationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateHeight);
        } else {
            locationParams.height = dateHeight;
        }
        locationText.setLayoutParams(locationParams);
    }

    @Override
    public void startTicking() {
        date.setTime(System.currentTimeMillis());
        // 24-hour hours and minutes with leading zeros, e.g. "09:05", using the default locale
        // implicitly.
        String value = String.format("%tH:%tM", date, date);
        timeText.setText(value);
    }

    @Override
    public long getInteractiveMills() {
        // Minute precision matches the "HH:MM" text, so updating once a minute is enough.
        return TimeUnit.MINUTES.toMillis(1);
    }

    @Override
    public void setOnTimeClickListener(OnClickListener listener) {
        timeText.setOnClickListener(listener);
    }

    @Override
    public void refreshDate() {
        date.setTime(System.currentTimeMillis());
        String value = String.format(Locale.getDefault(), "%ta, %tb %te", date, date, date);
        dateText.setText(value);
    }

    @Override
    public void setOnDateClickListener(OnClickListener listener) {
        dateText.setOnClickListener(listener);
    }

    @Override
    public void updateWeather(CityWeather data) {
        // A null update leaves the last location in place, while an empty or null name shows the
        // n_a text.
        if (data != null) {
            if (!TextUtils.isEmpty(data.cityData.showAddressName)) {
                locationText.setText(data.cityData.showAddressName);
            } else {
                locationText.setText(R.string.n_a);
            }
        }
    }

    @Override
    public void setOnWeatherClickListener(OnClickListener listener) {
        locationText.setOnClickListener(listener);
    }
}
