/*
 * Shows the current temperature, the condition text, today's high and low, and the feels-like
 * temperature for one city. Construction inflates the layout and caches five text views.
 * setWeather fills them from the city's weather data, or with dashes when that data is missing or
 * unusable. The three getters read back whatever text is currently displayed, so their results
 * follow the last setWeather call.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

public class NowView extends RelativeLayout {

    /**
     * Used for inflation and passed to every show* formatting call on the weather data.
     */
    private Context context;
    
    private TextView tempText;
    private TextView conditionText;
    private TextView highTempText;
    private TextView lowTempText;
    private TextView feelsTempText;
    public NowView(Context context) {
        super(context);
        init(context);
    }

    public NowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.view_now, this);

        tempText = findViewById(R.id.text_now_temp);
        conditionText = findViewById(R.id.text_now_condition);
        highTempText = findViewById(R.id.text_now_high_temp);
        lowTempText = findViewById(R.id.text_now_low_temp);
        feelsTempText = findViewById(R.id.text_now_feels_temp);
    }
    
    /**
     * Returns the text currently shown: the layout's own text before any setWeather, and "--"
     * after unusable data. It returns an empty string only when the view lookup found nothing.
     */
    public String getCondition(){
        return conditionText != null ? conditionText.getText().toString() : "";
    }
    public String getHighTemp(){
        return highTempText != null ? highTempText.getText().toString() : "";
    }
    public String getLowTemp(){
        return lowTempText != null ? lowTempText.getText().toString() : "";
    }

    public void setWeather(CityWeather cityWeather) {
        setViewData(cityWeather);
    }

    private void setViewData(CityWeather cityWeather) {
        WeatherDataUnitManager dataUnitManager = WeatherDataUnitManager.getInstance();
        WeatherData weatherData = cityWeather.weatherData;
        if (weatherData != null && weatherData.canUse) {
            WeatherData.CurrentConditions currentConditions = weatherData.currentConditions;

            // Only the current temperature carries the unit from the shared unit manager. The
            // high, low and feels-like temperatures get just a degree sign, e.g. "21°".
            String temp = currentConditions.showTemperature(context) + dataUnitManager.getTempUnit();
            tempText.setText(temp);


            temp = currentConditions.showWeatherText(context);
            conditionText.setText(temp);
            

            // High and low come from the day-time half of the first forecast day. An empty
            // forecast list shows dashes for both.
            if(weatherData.dayForecast.size() > 0){
                WeatherData.DayOrNightTime dayTime = weatherData.dayForecast.get(0).dayTime;

                String minT = dayTime.showLowTemperature(context) + "\u00b0";
                String maxT = dayTime.showHighTemperature(context) +"\u00b0";
                lowTempText.setText(minT);
                highTempText.setText(maxT);
            }else{
                lowTempText.setText("--");
                highTempText.setText("--");
            }
            temp = currentConditions.showRealFeel(context) + "\u00b0";
            feelsTempText.setText(temp);
        } else {
            // All five fields are reset, so values from an earlier city do not stay on screen.
            tempText.setText("--");
            conditionText.setText("--");
            lowTempText.setText("--");
            highTempText.setText("--");
            feelsTempText.setText("--");
        }
    }
}
