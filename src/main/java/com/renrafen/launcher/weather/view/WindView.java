/*
 * Shows the current wind as three parts: a fan that spins at a rate tied to wind speed, an arrow
 * rotated to the wind direction, and a line of text giving direction, speed and unit. setWeather
 * stores the speed and restarts the fan through beginSpin, which recomputes the animation duration
 * from that stored value. Visibility changes and detachment start or stop the same animation.
 * Missing or unusable data gives the fan a tiny default speed and fixed text.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitUtil;

public class WindView extends LinearLayout {
    
    private Context context;
    
    private ImageView fanImage;
    private ImageView directionImage;
    
    private TextView windText;
    
    private RotateAnimation fanAnimation;
    
    /**
     * This is a float literal widened to double. Through the 3600 / speed duration it gives
     * roughly 360,000,000 ms per turn, so the fan looks still.
     */
    private double defaultSpeed = 0.00001f;
    private double speed = defaultSpeed;
    
    /**
     * Records whether the fan animation was last started or cleared.
     */
    private boolean spinning = false;

    public WindView(Context context) {
        super(context);
        init(context);
    }

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The animation is built after the views exist. beginSpin does nothing until both the fan
     * image and the animation are set.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
        setupAnimation();
    }
    
    private void setupAnimation() {
        // Rotates from 1 to 360 degrees about the centre of the fan image (half its own width and
        // height). It restarts forever, and the linear interpolator keeps the turning rate
        // constant.
        fanAnimation = new RotateAnimation(1f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Milliseconds per turn are 3600 divided by speed, e.g. a speed of 4 gives 900 ms.
        // Doubling the speed halves the time.
        fanAnimation.setDuration((long)(3600 / speed));
        fanAnimation.setRepeatMode(Animation.RESTART);
        fanAnimation.setRepeatCount(Animation.INFINITE);
        fanAnimation.setInterpolator(new LinearInterpolator());
    }

    private void initViews() {
        inflate(context, R.layout.view_wind, this);
        fanImage = findViewById(R.id.img_wind_card_fengshan);
        directionImage = findViewById(R.id.img_wind_card_direction);
        windText = findViewById(R.id.text_wind_card_wind);
    }
    
    public void setWeather(CityWeather cityWeather) {
        setViewData(cityWeather);
    }

    private void setViewData(CityWeather cityWeather) {
        // A null city, null data or canUse false resets the speed and text. The direction arrow
        // keeps its last rotation.
        if (cityWeather == null || cityWeather.weatherData == null || !cityWeather.weatherData.canUse) {
            speed = defaultSpeed;
            beginSpin();
            windText.setText("N 0.0 m/s");
            return;
        }
        WeatherDataUnitManager dataUnitManager = WeatherDataUnitManager.getInstance();
        WeatherData.CurrentConditions currentConditions = cityWeather.weatherData.currentConditions;
        // The raw windSpeed field drives the fan, not the unit-formatted text. A speed of 0 makes
        // 3600 / speed infinite, which the long cast turns into Long.MAX_VALUE.
        speed = currentConditions.windSpeed;
        beginSpin();
        // The arrow angle is taken from the direction text before the placeholder substitution
        // below.
        directionImage.setRotation((float) WeatherDataUnitUtil.getDegreeFromDirection(context, currentConditions.showWindDirection(context)));
        String temp = "";
        String windDirection;
        windDirection = currentConditions.showWindDirection(context);
        // An empty direction, "-999.0" or "--" is shown as "--" in the label.
        if(TextUtils.isEmpty(windDirection) || windDirection.equals("-999.0") || windDirection.equals("--")){
            windDirection = "--";
        }
        temp = currentConditions.showWindSpeed(context);
        String speedUnit = dataUnitManager.getSpeedUnit();
        if(speedUnit.equals("mps")){
            speedUnit = "m/s";
        }
        temp += speedUnit;
        // Same layout as the detail view: direction, then speed, then unit. The unit is restyled
        // from its first occurrence to the end, e.g. "--0.0m/s".
        temp = windDirection + temp;
        Spannable span = new SpannableString(temp);
        int speedUnitIndex = temp.indexOf(speedUnit);
        span.setSpan(new AbsoluteSizeSpan((int) (windText.getTextSize() * 5 / 8)), speedUnitIndex, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.now_detail_unit_color)), speedUnitIndex,
                span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windText.setText(span);
    }

    public void beginSpin() {
        if (fanImage != null && fanAnimation != null) {
            // Clearing first lets an animation that is already running restart with the new
            // duration.
            fanImage.clearAnimation();
            fanAnimation.setDuration((long) (3600 / speed));
            fanImage.startAnimation(fanAnimation);
            spinning = true;
        }
    }
    
    /**
     * The animation object is kept, so a later beginSpin resumes at the stored speed.
     */
    public void endSpin() {
        if(fanImage != null) {
            fanImage.clearAnimation();
            spinning = false;
        }
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == VISIBLE) {
            beginSpin();
        } else {
            endSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        endSpin();
        super.onDetachedFromWindow();
    }
}
