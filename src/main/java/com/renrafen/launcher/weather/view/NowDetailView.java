/*
 * Shows the current wind, humidity, visibility, pressure, UV index and sunrise/sunset for one
 * city. Construction inflates the layout and caches the seven text views. setWeather then fills
 * them from the city's weather data, or with dashes when that data is missing or unusable. Units
 * and AM/PM markers are drawn through spans at five-eighths of the text size and in the unit
 * color, while the numbers keep the view's own size. Units are read from the shared
 * WeatherDataUnitManager on each call, so a unit change appears only on the next setWeather.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

public class NowDetailView extends LinearLayout {
    
    /**
     * Kept so that layout inflation and the currentConditions show* formatting calls use the
     * context passed at construction.
     */
    private Context context;
    
    private TextView windText;
    private TextView humidityText;
    private TextView visibilityText;
    private TextView pressureText;
    private TextView uvText;
    private TextView sunText;
    private TextView sunDescText;
    
    public NowDetailView(Context context) {
        super(context);
        init(context);
    }

    public NowDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NowDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route through here, so the layout is inflated the same way whether
     * the view is built from code or from XML.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.view_now_detail, this);
        
        windText = findViewById(R.id.text_now_detail_wind);
        humidityText = findViewById(R.id.text_now_detail_humidity);
        visibilityText = findViewById(R.id.text_now_detail_visibility);
        pressureText = findViewById(R.id.text_now_detail_pressure);
        uvText = findViewById(R.id.text_now_detail_uv);
        sunText = findViewById(R.id.text_now_detail_sun);
        sunDescText = findViewById(R.id.text_now_detail_sun_desc);
        
        // The sunrise/sunset caption is set once from string resources, and setWeather never
        // changes it.
        sunDescText.setText(getResources().getString(R.string.sunrise)+"/"+getResources().getString(R.string.sunset));
    }
    
    public void setWeather(CityWeather cityWeather) {
        setViewData(cityWeather);
    }

    private void setViewData(CityWeather cityWeather) {
        WeatherDataUnitManager dataUnitManager = WeatherDataUnitManager.getInstance();
        WeatherData weatherData = cityWeather.weatherData;
        // Missing data, or data with canUse false, goes to the else branch, which fills every
        // field with dashes.
        if ((weatherData != null) && weatherData.canUse) {
            WeatherData.CurrentConditions currentConditions = weatherData.currentConditions;

            String windDirection = currentConditions.showWindDirection(context);
            String temp = currentConditions.showWindSpeed(context);
            String speedUnit = dataUnitManager.getSpeedUnit();
            // The unit manager reports metres per second as "mps", which is shown as "m/s". The
            // replaced string is the one appended and then searched for below.
            if(speedUnit.equals("mps")){
                speedUnit = "m/s";
            }
            temp += speedUnit;
            // The direction is put in front after the unit has been appended, e.g. "NE" + "3.2" +
            // "m/s" gives "NE3.2m/s".
            temp = windDirection + temp;
            Spannable span = new SpannableString(temp);
            // The span runs from the first occurrence of the unit to the end of the string, so
            // only the unit is restyled; in "NE3.2m/s" that is index 5 to 8.
            int speedUnitIndex = temp.indexOf(speedUnit);
            // getTextSize returns pixels, and this AbsoluteSizeSpan constructor takes pixels, so a
            // 48px label gets a 30px unit.
            span.setSpan(new AbsoluteSizeSpan((int) (windText.getTextSize() * 5 / 8)), speedUnitIndex, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)), speedUnitIndex,
                    span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            windText.setText(span);
            
            // Humidity always ends in the single character "%", so the span covers only the last
            // character, e.g. index 2 to 3 of "65%".
            temp = currentConditions.showHumidity(context) + "%";
            span = new SpannableString(temp);
            span.setSpan(new AbsoluteSizeSpan((int)(humidityText.getTextSize()*5/8)), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityText.setText(span);
            
            // Visibility and pressure follow the same append-then-indexOf pattern as wind, using
            // the distance and pressure units.
            temp = currentConditions.showVisibility(context);
            String distanceUnit = dataUnitManager.getDistanceUnit();
            temp += distanceUnit;
            span = new SpannableString(temp);
            int distanceUnitIndex = temp.indexOf(distanceUnit);
            span.setSpan(new AbsoluteSizeSpan((int)(visibilityText.getTextSize()*5/8)), distanceUnitIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)), distanceUnitIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            visibilityText.setText(span);
            
            temp = currentConditions.showPressure(context);
            String presUnit = dataUnitManager.getPresUnit();
            temp += presUnit;
            span = new SpannableString(temp);
            int presUnitIndex = temp.indexOf(presUnit);
            span.setSpan(new AbsoluteSizeSpan((int)(pressureText.getTextSize()*5/8)), presUnitIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)), presUnitIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pressureText.setText(span);
            
            // The UV index is shown as plain text, with no unit span.
            temp = currentConditions.showUvIndex(context);
            uvText.setText(temp);
            
            // Sunrise and sunset come from the first forecast day. A null or empty forecast list
            // shows "--" instead.
            if (weatherData.dayForecast != null && weatherData.dayForecast.size() > 0)
            {
                WeatherData.Day day = weatherData.dayForecast.get(0);
                temp = day.sunRise + "/" + day.sunSet;

                span = new SpannableString(temp);

                int indexAM = temp.indexOf("AM");
                int indexPM = temp.indexOf("PM");

                // The two-character markers are shrunk and colored only when both "AM" and "PM"
                // are found. Otherwise the times are shown unstyled. For "6:12 AM/7:45 PM", AM
                // spans 5 to 7 and PM spans 13 to 15.
                if(indexAM >= 0 && indexPM >= 0){
                    //AM处理
                    span.setSpan(new AbsoluteSizeSpan((int)(sunText.getTextSize() * 5 / 8)),
                            indexAM, indexAM + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)),
                            indexAM, indexAM + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    //PM 处理
                    span.setSpan(new AbsoluteSizeSpan((int)(sunText.getTextSize() * 5 / 8)), indexPM,
                            indexPM + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)),
                            indexPM, indexPM + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sunText.setText(span);
                }else{
                    sunText.setText(temp);
                }
            }
            else
            {
                sunText.setText("--");
            }
            
        } else {
            // With unusable data every field is reset. The sun field uses the time-shaped
            // "--:--/--:--" rather than the "--" used when only the forecast is empty.
            windText.setText("--");
            humidityText.setText("--");
            visibilityText.setText("--");
            pressureText.setText("--");
            uvText.setText("--");
            sunText.setText("--:--/--:--");
        }
    }
}
