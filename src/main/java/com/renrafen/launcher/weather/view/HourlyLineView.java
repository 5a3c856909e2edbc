/*
 * Draws the hourly temperature chart row: for each hour a dot at the centre of its column, a
 * segment to the next hour's dot, the temperature above the dot and a time label below, plus
 * dashed vertical guides where the weather icon changes and a baseline across the chart. bind must
 * run before the view draws: it copies the forecast list, reads all sizes from the owning
 * HourlyView, sizes the paints and sets this view's width to one column per hour. Vertical
 * positions are not computed here; each HourlyForecast.y is set by HourlyView before bind, and
 * sunrise, sunset and day/night come from that HourlyView at draw time.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.weather.util.DensityUtil;
import com.renrafen.launcher.weather.util.HourTimeUtil;
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.launcher.weather.model.HourlyForecast;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HourlyLineView extends View {
    private Context context;

    /**
     * Own list, refilled by bind; it holds the same HourlyForecast objects as the caller's list,
     * so the y values and highest/loweset flags set there are what onDraw reads.
     */
    private List<HourlyForecast> forecasts = new ArrayList<>();
    /**
     * Column width in pixels; the centre of column i is at itemWidth * (i + 0.5).
     */
    private int itemWidth;
    private int contentHeight;
    /**
     * Supplies every size, the sun times and isDay; null until bind, so a non-empty list can only
     * be drawn after bind.
     */
    private HourlyView hourlyView;

    private Paint textPaint;
    private Paint tempLinePaint;
    private Paint dotInPaint;
    private Paint dotOutPaint;
    private Paint verticalLinePaint;
    private Paint bottomLinePaint;
    private Paint timePaint;

    /**
     * One Path reused for every vertical guide and reset before each.
     */
    private Path path;

    /**
     * Rebuilt on every bind from the unit manager's clock setting: "HH:mm" for 24-hour, otherwise
     * "hhaa", which with Locale.US gives labels such as "03PM".
     */
    private SimpleDateFormat timeFormat;

    private long currentTimeMills;

    public HourlyLineView(Context context) {
        super(context);
        init(context);
    }

    public HourlyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HourlyLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The context must be stored before initPaints, because dpToPx there reads this field for
        // the dash lengths.
        this.context = context;
        initExtras();
        initPaints();
        initPath();
    }

    private void initPath() {
        path = new Path();
    }

    private void initExtras() {
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tempLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempLinePaint.setColor(getResources().getColor(R.color.white_60));
        tempLinePaint.setStyle(Paint.Style.STROKE);

        dotInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalLinePaint.setColor(getResources().getColor(R.color.white_70));
        verticalLinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 3dp drawn and 2dp gap, repeated; DashPathEffect needs an even number of
        // entries.
        float[] intervals = new float[]{dpToPx(3), dpToPx(2), dpToPx(3), dpToPx(2)};
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 0);
        verticalLinePaint.setPathEffect(dashPathEffect);

        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint.setColor(getResources().getColor(R.color.white_30));
        bottomLinePaint.setStyle(Paint.Style.STROKE);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(getResources().getColor(R.color.white_60));
    }

    /**
     * Called by HourlyView after it has set each forecast's y. The width is itemWidth times the
     * hour count, e.g. 24 hours in 60dp columns give 1440dp, and an empty list gives width 0.
     * HourlyView copies these layout params to its icon row, so both rows stay the same width.
     */
    public void bind(HourlyView hourlyView, List<HourlyForecast> forecasts, long currentTimeMills) {
        this.currentTimeMills = currentTimeMills;
        WeatherDataUnitManager unitManager = WeatherDataUnitManager.getInstance();
        this.forecasts.clear();
        this.forecasts.addAll(forecasts);
        this.timeFormat = new SimpleDateFormat(unitManager.isClock24Unit() ? "HH:mm" : "hhaa", Locale.US);
        this.hourlyView = hourlyView;
        itemWidth = this.hourlyView.getOverviewItemWidth();
        contentHeight = this.hourlyView.getContentHeight();

        textPaint.setTextSize(this.hourlyView.getOverTempHeight() * 1.33333333333333f);
        tempLinePaint.setStrokeWidth(this.hourlyView.getTempLineStrokeWidth());
        dotInPaint.setColor(getResources().getColor(R.color.white_100));
        dotOutPaint.setColor(getResources().getColor(R.color.hourly_card_temp_line_gray));
        verticalLinePaint.setStrokeWidth(this.hourlyView.getVerticalLineStrokeWidth());
        bottomLinePaint.setStrokeWidth(this.hourlyView.getBottomLineStrokeWidth());
        timePaint.setTextSize(this.hourlyView.getTimeHeight() * 1.33333333333333f);

        setLayoutParams(new FrameLayout.LayoutParams(itemWidth * this.forecasts.size(), contentHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // reversed is passed as false, so the mirrored branches in drawForecast are not reached
        // from here.
        if (!forecasts.isEmpty()) {
            for (int i = 0 ; i < forecasts.size(); i++) {
                drawForecast(canvas, forecasts, i, false);
            }
        }
    }

    /**
     * Draws everything for hour i; with reversed the column index becomes size - 1 - i, so hour 0
     * lands in the rightmost column.
     */
    private void drawForecast(Canvas canvas, List<HourlyForecast> forecasts, int i, boolean reversed) {
        HourlyForecast forecast = forecasts.get(i);
        long localCurrentMills = System.currentTimeMillis();
        long forecastLocalMills = forecast.hour.localMills;
        long forecastMills = forecast.hour.mills;
        long localSunriseMills = hourlyView.getLocalSunriseMills();
        long localSunsetMills = hourlyView.getLocalSunsetMills();

        // true if this hour contains sunrise (today's or a day later), false for sunset, null otherwise
        Boolean isSunriseOrSunset = null;
        // An hour slot covers [forecastLocalMills, +1 hour). Today's sunrise is also tested
        // shifted by 24 hours so a slot on the next day matches too, e.g. a 06:12 sunrise marks
        // both today's and tomorrow's 06:00 slots. Sunrise is tested first and wins if both fall
        // in one slot.
        if (localSunriseMills >= forecastLocalMills && localSunriseMills < forecastLocalMills + 1000 * 60 * 60
                || localSunriseMills + 1000 * 60 * 60 * 24 >= forecastLocalMills
                    && localSunriseMills + 1000 * 60 * 60 * 24 < forecastLocalMills + 1000 * 60 * 60) {
            isSunriseOrSunset = true;
        } else if (localSunsetMills >= forecastLocalMills && localSunsetMills < forecastLocalMills + 1000 * 60 * 60
                || localSunsetMills + 1000 * 60 * 60 * 24 >= forecastLocalMills
                    && localSunsetMills + 1000 * 60 * 60 * 24 < forecastLocalMills + 1000 * 60 * 60) {
            isSunriseOrSunset = false;
        }
        // Uses the forecast's absolute mills, not the local ones used for sunrise and sunset.
        boolean isCurrentHour = HourTimeUtil.isWithinOneHour(forecastMills);
        String timeLabel = null;
        // A guide is drawn at the first hour, the last hour and each hour whose icon differs from
        // the previous one, using the same icon and isDay comparison as HourlyView.renderIcons, so
        // the guides fall on the edges of its icon frames. The i > 0 test binds tighter than ||,
        // guarding forecasts.get(i - 1).
        if (i == 0 || i > 0 && WeatherIconMapper.getIconRes(forecast.hour.showWeatherIcon(context),
                hourlyView.isDay(forecast.hour.localMills))
                    != WeatherIconMapper.getIconRes(forecasts.get(i - 1).hour.showWeatherIcon(context),
                hourlyView.isDay(forecasts.get(i - 1).hour.localMills))
                || i == forecasts.size() - 1) {
            // The guide runs from the dot straight down to the top of the time label area.
            path.reset();
            if (reversed) {
                path.moveTo(itemWidth * (forecasts.size() - i - 0.5f), forecast.y);
                path.lineTo(itemWidth * (forecasts.size() - i - 0.5f),
                        getHeight() - hourlyView.getOverPaddingBottom() - hourlyView.getTimeHeight()
                                - hourlyView.getTimeTopPadding());
            } else {
                path.moveTo(itemWidth * (i + 0.5f), forecast.y);
                path.lineTo(itemWidth * (i + 0.5f),
                        getHeight() - hourlyView.getOverPaddingBottom() - hourlyView.getTimeHeight()
                                - hourlyView.getTimeTopPadding());
            }
            canvas.drawPath(path, verticalLinePaint);
        }

        float pointX;
        float nextPointX;
        float tempTextX;
        float timeLabelX;
        // In the mirrored branch the label is always the formatted hour, never NOW, sunrise or
        // sunset.
        if (reversed) {
            pointX = itemWidth * (forecasts.size() - i - 0.5f);
            nextPointX = itemWidth * (forecasts.size() - i - 1.5f);
            tempTextX = (itemWidth - textPaint.measureText(forecast.hour.showTemperature(context) + "°")) / 2f
                    + itemWidth * (forecasts.size() - 1 - i);
            timeLabelX = (itemWidth - timePaint.measureText(timeFormat.format(forecast.hour.localMills))) / 2f
                    + itemWidth * (forecasts.size() - 1 - i);
        } else {
            // Label priority: NOW is set first, a sunrise or sunset label overwrites it, and the
            // formatted hour is used only if neither applies.
            if (isCurrentHour) {
                timeLabel = getResources().getString(R.string.now).toUpperCase();
            }
            if (isSunriseOrSunset != null) {
                if (isSunriseOrSunset) {
                    timeLabel = getResources().getString(R.string.sunrise).toUpperCase();
                } else {
                    timeLabel = getResources().getString(R.string.sunset).toUpperCase();
                }
            }
            if (timeLabel == null) {
                timeLabel = timeFormat.format(forecast.hour.localMills);
            }

            pointX = itemWidth * (i + 0.5f);
            nextPointX = itemWidth * (i + 1.5f);
            // Text is centred in its column: with itemWidth 180px, a 40px label and i = 2, x =
            // (180 - 40) / 2 + 360 = 430.
            tempTextX = (itemWidth - textPaint.measureText(forecast.hour.showTemperature(context) + "°")) / 2f + itemWidth * i;
            timeLabelX = (itemWidth - timePaint.measureText(timeLabel)) / 2f + itemWidth * i;
        }

        // The paints are shared by all hours, so every branch sets all three colours; highest and
        // loweset are set by HourlyView.computeTempRange.
        if (forecast.highest) {
            textPaint.setColor(getResources().getColor(R.color.hourly_card_high_red));
            dotOutPaint.setColor(getResources().getColor(R.color.hourly_card_high_red));
            dotInPaint.setColor(getResources().getColor(R.color.white_100));
        } else if (forecast.loweset) {
            textPaint.setColor(getResources().getColor(R.color.hourly_card_low_blue));
            dotOutPaint.setColor(getResources().getColor(R.color.hourly_card_low_blue));
            dotInPaint.setColor(getResources().getColor(R.color.white_100));
        } else {
            textPaint.setColor(getResources().getColor(R.color.white_100));
            dotOutPaint.setColor(getResources().getColor(R.color.hourly_card_temp_line_gray));
            dotInPaint.setColor(getResources().getColor(R.color.white_100));
        }

        // The last hour has no next dot, so no segment starts there.
        if (i != forecasts.size() - 1) {
            canvas.drawLine(pointX, forecast.y, nextPointX, forecasts.get(i + 1).y, tempLinePaint);
        }

        // The current hour gets a 4.5dp white disc under a 3dp coloured one, giving a coloured dot
        // with a white rim; other hours get a coloured dot with a smaller white centre drawn over
        // it.
        if (isCurrentHour) {
            canvas.drawCircle(pointX, forecast.y, dpToPx(4.5f), dotInPaint);
            canvas.drawCircle(pointX, forecast.y, dpToPx(3), dotOutPaint);
        } else {
            canvas.drawCircle(pointX, forecast.y, hourlyView.getDotOutRadius(), dotOutPaint);
            canvas.drawCircle(pointX, forecast.y, hourlyView.getDotInRadius(), dotInPaint);
        }

        // The temperature's baseline sits overTempPaddingBottom above the dot.
        canvas.drawText(forecast.hour.showTemperature(context) + "°",
                tempTextX,
                forecast.y - hourlyView.getOverTempPaddingBottom(),
                textPaint
        );

        // Half the stroke width is subtracted so the line's lower edge meets the top of the time
        // label area; it spans from the first column's centre to the last's.
        float baselineY = getHeight() - hourlyView.getOverPaddingBottom() - hourlyView.getTimeHeight()
                - hourlyView.getTimeTopPadding() - hourlyView.getBottomLineStrokeWidth() / 2f;
        canvas.drawLine(0.5f * itemWidth, baselineY, getWidth() - itemWidth * 0.5f,
                baselineY, bottomLinePaint);

        // Time labels share one baseline, overPaddingBottom above the bottom of the view.
        canvas.drawText(timeLabel,
                timeLabelX,
                getHeight() - hourlyView.getOverPaddingBottom(),
                timePaint);
    }

    /**
     * Converts through DensityUtil with the context stored in init and returns whole pixels.
     */
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
