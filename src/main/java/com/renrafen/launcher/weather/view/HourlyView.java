/*
 * Hourly weather card: a title, and a horizontal scroller holding a row of weather icons above the
 * HourlyLineView chart. setWeather drives everything: setViewData picks today's entry for sun
 * times and wraps each hour in an HourlyForecast, then renderIcons gives each hour a y from the
 * temperature range, binds the chart, gives the icon row the chart's width and builds one icon
 * frame per run of hours sharing an icon. A one-shot layout listener sets the starting scroll
 * position, and the scroll listener keeps each icon in the visible part of its frame. Touches are
 * watched only to turn short taps into performClick while children still receive every event.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.WeatherCardTitleView;
import com.renrafen.launcher.weather.util.DensityUtil;
import com.renrafen.launcher.weather.util.HourTimeUtil;
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.launcher.weather.model.HourlyForecast;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HourlyView extends LinearLayout {
    private Context context;

    private HourlyLineView lineView;
    private MyHorizontalScrollView scrollView;
    private LinearLayout iconContainer;
    private WeatherCardTitleView titleView;

    /**
     * Column width shared with HourlyLineView; icon frames are whole multiples of it.
     */
    private int overviewItemWidth;
    private int detailItemWidth;
    private int contentHeight;
    /**
     * Divisor for y positions; starts at 1 and computeTempRange never stores 0.
     */
    private int tempRange = 1;
    /**
     * Highest temperature of the current list; each y is measured down from it.
     */
    private int maxTemp;
    private int overPaddingTop;
    private int overPaddingBottom;
    private int iconSize;
    private int iconFrameHeight;
    private int overTempHeight;
    private int overTempPaddingBottom;
    private int dotOutRadius;
    private int dotInRadius;
    private int tempLineStrokeWidth;
    private int bottomLineStrokeWidth;
    private int verticalLineStrokeWidth;
    private int timeTopPadding;
    private int timeHeight;

    /**
     * Its elements are also held by HourlyLineView's list, which reads the y and highest/loweset
     * values written here.
     */
    private List<HourlyForecast> forecasts = new ArrayList<>();
    /**
     * One ImageView per icon frame, in build order; updateIconOffsets walks it.
     */
    private List<ImageView> iconViews = new ArrayList<>();
    /**
     * Built once in bindListeners and attached to the last icon of every render; it detaches
     * itself on its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private CityWeather cityWeather;

    /**
     * Touch-down position, compared with each move to decide whether the gesture is still a tap.
     */
    private float downX;
    private float downY;
    private float touchSlop;
    private boolean isPressing = false;
    /**
     * Reset by renderIcons so the first layout after new data sets the scroll position exactly
     * once.
     */
    private boolean initialScrollDone = false;

    /**
     * Set to false in setViewData; when true, frames are inserted at the front and the first
     * layout scrolls to the end.
     */
    private boolean reversed = false;

    /**
     * Taken from today's entry; the local pair feeds isDay and the chart's sunrise/sunset labels,
     * the other pair is only returned by getters.
     */
    private long localSunriseMills, localSunsetMills;
    private long sunriseMills, sunsetMills;

    public HourlyView(Context context) {
        super(context);
        init(context);
    }

    public HourlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HourlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Read once; a move beyond this distance on either axis ends a tap.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        initSizes();
        initViews();
    }

    private void initSizes() {
        overviewItemWidth = dpToPx(60);
        detailItemWidth = dpToPx(56);
        // Vertical budget: of 115dp the fixed bands take about 4 + 4 + 10.4 + 8 + 50 + 0.8 + 9 + 6
        // = 92.2dp, leaving about 22.8dp for the temperature line to move in, shifted slightly by
        // pixel rounding.
        contentHeight = dpToPx(115);
        overPaddingTop = dpToPx(4);
        overPaddingBottom = dpToPx(4);
        overTempHeight = dpToPx(10.4f);
        overTempPaddingBottom = dpToPx(8);
        dotOutRadius = dpToPx(2);
        dotInRadius = dpToPx(1);
        tempLineStrokeWidth = dpToPx(0.7f);
        iconSize = dpToPx(28);
        iconFrameHeight = dpToPx(50);
        bottomLineStrokeWidth = dpToPx(0.8f);
        verticalLineStrokeWidth = dpToPx(0.3f);
        timeTopPadding = dpToPx(6);
        timeHeight = dpToPx(9);
    }

    private void bindListeners() {
        scrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrolled(MyHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Every scroll change re-places the icons for the new offset x.
                updateIconOffsets(x);
            }
        });
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layouts do not move the scroll back.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    if (reversed) {
                        // Asking for the chart's full width scrolls to the end; the real offset is
                        // read back from getScrollX because HorizontalScrollView keeps it within
                        // its scroll range.
                        scrollView.scrollTo(lineView.getWidth(), 0);
                        updateIconOffsets(scrollView.getScrollX());
                    } else {
                        scrollView.scrollTo(0, 0);
                        updateIconOffsets(0);
                    }
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A tap fires on ACTION_UP only if no move since ACTION_DOWN was mostly vertical or passed
        // touchSlop on either axis; e.g. with a 24px slop, a drift of 10px right and 15px down
        // cancels it because vertical motion dominates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isPressing = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isPressing) {
                    performClick();
                }
                isPressing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(y - downY) > Math.abs(x - downX)) isPressing = false;
                if (Math.abs(x - downX) > touchSlop) isPressing = false;
                if (Math.abs(y - downY) > touchSlop) isPressing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isPressing = false;
                break;
        }
        // Every event still goes to super, so the scroller can scroll and children can react.
        return super.dispatchTouchEvent(event);
    }

    // Keeps each weather icon inside the visible part of its frame while scrolling
    private void updateIconOffsets(int x) {
        // x is the scroll offset and frame bounds are in content coordinates, so frameLeftInset <
        // 0 means the frame starts left of the visible area and frameRightInset < 0 means it ends
        // past the right edge.
        int scrollViewWidth = scrollView.getWidth();
        for (ImageView icon : iconViews) {
            LinearLayout frame = (LinearLayout) icon.getParent();
            int frameLeftInset = frame.getLeft() - x;
            int frameRightInset = x + scrollViewWidth - frame.getRight();
            // Frame cut off on the left: an icon narrower than the visible part is centred in it,
            // e.g. frame 360px, icon 84px at left 138 and 200px visible give translation (360 -
            // 200) / 2 = 80, centring the icon at 260, the middle of the visible span 160..360;
            // otherwise it goes flush to the frame's right edge. A frame fully off to the left
            // also lands here and goes flush right.
            if (frameLeftInset < 0 && frameRightInset > 0) {
                int showItemWidth = frame.getRight() - x;
                if (showItemWidth > icon.getWidth()) {
                    icon.setTranslationX(icon.getLeft() - (showItemWidth - icon.getWidth()) / 2f);
                } else {
                    icon.setTranslationX((frame.getWidth() - icon.getWidth()) / 2f);
                }
            } else if (frameLeftInset > 0 && frameRightInset < 0) {
                int showItemWidth = x + scrollViewWidth - frame.getLeft();
                if (showItemWidth > icon.getWidth()) {
                    icon.setTranslationX((showItemWidth - icon.getWidth()) / 2f - icon.getLeft());
                } else {
                    icon.setTranslationX((icon.getWidth() - frame.getWidth()) / 2f);
                }
            } else if (frameLeftInset < 0 && frameRightInset < 0) {
                icon.setTranslationX((scrollViewWidth - icon.getWidth()) / 2f + x - frame.getLeft() - icon.getLeft());
            } else if (frameLeftInset > 0 && frameRightInset > 0) {
                icon.setTranslationX(0);
            }
        }
    }

    private void initViews() {
        // Children exist only after inflating into this view; bindListeners needs scrollView, so
        // it runs last.
        inflate(context, R.layout.view_hourly, this);
        scrollView = findViewById(R.id.hsv_hourly);
        iconContainer = findViewById(R.id.ll_hourly_icon);
        lineView = findViewById(R.id.hourly_line_view);
        titleView = findViewById(R.id.wctv_hourly_card_title);
        setOrientation(VERTICAL);
        bindListeners();
    }

    public void setWeather(CityWeather cityWeather) {
        // Kept because renderIcons reads the current time from it.
        this.cityWeather = cityWeather;
        setViewData(cityWeather);
    }

    public void setTitleLoading(boolean isLoading) {
        titleView.showMoreButton(isLoading);
    }

    private void setViewData(CityWeather cityWeather) {
        // Missing or unusable daily data: an empty list is bound to the chart, giving it zero
        // width and nothing to draw, while the card stays visible.
        if (cityWeather.weatherData == null || !cityWeather.weatherData.canUse
                || cityWeather.weatherData.dayForecast == null || cityWeather.weatherData.dayForecast.size() == 0) {
            buildForecasts(new ArrayList<>());
            setVisibility(VISIBLE);
            iconContainer.removeAllViews();
            lineView.bind(this, forecasts, cityWeather.weatherData != null
                    ? cityWeather.weatherData.getLocalCurrentTimeMills() : System.currentTimeMillis());
            return;
        }
        // Defaults to the first day, replaced by the day whose yyyy-MM-dd date matches the current
        // local time; both sides are formatted the same way.
        WeatherData.Day today = cityWeather.weatherData.dayForecast.get(0);
        long localCurrentTimeMills = cityWeather.weatherData.getLocalCurrentTimeMills();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDateString = dateFormat.format(new Date(localCurrentTimeMills));
        for (WeatherData.Day day : cityWeather.weatherData.dayForecast) {
            String dayDateString = dateFormat.format(new Date(day.localMills));
            if (dayDateString.equals(currentDateString)) {
                today = day;
                break;
            }
        }
        localSunriseMills = today.localSunriseMills;
        localSunsetMills = today.localSunsetMills;
        sunriseMills = today.sunriseMills;
        sunsetMills = today.sunsetMills;

        List<WeatherData.Hour> hours = cityWeather.weatherData.hourForecast;
        reversed = false;
        buildForecasts(hours);
        // With no hourly entries the whole card is hidden.
        if (forecasts.isEmpty()) {
            setVisibility(GONE);
        } else {
            renderIcons();
            setVisibility(VISIBLE);
        }
    }

    private void buildForecasts(List<WeatherData.Hour> hours) {
        // Fresh HourlyForecast objects each time, so nothing set on an earlier render's objects
        // carries over.
        forecasts.clear();
        for (int i = 0; i < hours.size(); i++) {
            forecasts.add(new HourlyForecast(hours.get(i)));
        }
    }

    private void renderIcons() {
        if (forecasts.isEmpty()) {
            return;
        }
        // Must run first: the y formula needs maxTemp and tempRange.
        computeTempRange(forecasts);
        for (HourlyForecast forecast : forecasts) {
            // The band left after the fixed rows; the hottest hour sits at the top offset and the
            // coldest a full band lower. E.g. band 60px, max 20, min 14, range 6: a 17° hour sits
            // 60 * 3 / 6 = 30px below the hottest, with integer division truncating.
            int contentVerticalPadding = contentHeight - overPaddingTop - overPaddingBottom
                    - overTempHeight - overTempPaddingBottom - iconFrameHeight - bottomLineStrokeWidth
                    - timeHeight - timeTopPadding;
            // integer arithmetic: warmer hours sit higher in the chart
            forecast.y = contentVerticalPadding * (maxTemp - forecast.hour.showTemperature(context)) / tempRange
                    + (overPaddingTop + overTempHeight + overTempPaddingBottom);
        }
        // Bound only after every y is set, since the chart reads them while drawing.
        lineView.bind(this, forecasts, cityWeather.weatherData.getLocalCurrentTimeMills());
        // Sharing the chart's params keeps the icon row exactly as wide as the chart.
        iconContainer.setLayoutParams(lineView.getLayoutParams());
        // Half-column side padding puts frame edges on column centres; the top padding pushes the
        // frames down to sit just above the baseline, and the bottom padding reserves the baseline
        // and time labels.
        iconContainer.setPadding(overviewItemWidth / 2,
                contentHeight - overPaddingBottom - timeHeight - timeTopPadding - bottomLineStrokeWidth - iconFrameHeight,
                overviewItemWidth / 2,
                overPaddingBottom + timeHeight + timeTopPadding + bottomLineStrokeWidth
        );
        iconContainer.removeAllViews();
        iconViews.clear();
        // Lets the layout listener run its initial scroll again for this data.
        initialScrollDone = false;
        int startIndex = 0;
        for (int i = 0; i < forecasts.size(); i++) {
            // A frame is closed at each hour whose icon differs from the previous one and always
            // at the last hour; it spans hours startIndex to i - 1 and shows hour i - 1's icon.
            // E.g. icons A A B B B: i = 2 closes a two-column A frame and i = 4 a two-column B
            // frame, totalling size - 1 columns, the width between the half-column paddings.
            if (i == 0 || (i != forecasts.size() - 1 && (WeatherIconMapper.getIconRes(forecasts.get(i).hour.showWeatherIcon(context), isDay(forecasts.get(i).hour.localMills))
                            == WeatherIconMapper.getIconRes(forecasts.get(i - 1).hour.showWeatherIcon(context), isDay(forecasts.get(i - 1).hour.localMills))))) {
                continue;
            }

            LinearLayout frame = new LinearLayout(context);
            frame.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (i - startIndex) * overviewItemWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            frame.setLayoutParams(params);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(WeatherIconMapper.getIconRes(forecasts.get(i - 1).hour.showWeatherIcon(context),
                    isDay(forecasts.get(i - 1).hour.localMills)));
            frame.addView(imageView);

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                    iconSize, iconSize);
            imageView.setLayoutParams(imageLayoutParams);
            startIndex = i;
            if (reversed) {
                // Inserting at the front makes the row read right to left.
                iconContainer.addView(frame, 0);
            } else {
                iconContainer.addView(frame);
            }
            iconViews.add(imageView);
            if (i == forecasts.size() - 1) {
                // Attached to the last icon built, so it runs after a layout that includes the
                // whole row.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    public boolean isDay(long localMills) {
        // Shared with HourlyLineView, so icon frames and chart guides make the same day/night
        // choice.
        return HourTimeUtil.isInRangeOrNextDay(localMills, localSunriseMills, localSunsetMills);
    }

    private void computeTempRange(List<HourlyForecast> forecasts) {
        if (forecasts.isEmpty()) {
            return;
        }
        // Strict comparisons keep the first index when temperatures tie.
        int maxTemp = forecasts.get(0).hour.showTemperature(context);
        int minTemp = maxTemp;
        int maxTempIndex = 0;
        int minTempIndex = 0;
        for (int i = 0 ; i < forecasts.size(); i ++) {
            int temp = forecasts.get(i).hour.showTemperature(context);
            if (temp > maxTemp) {
                maxTemp = temp;
                maxTempIndex = i;
            }
            if (temp < minTemp) {
                minTemp = temp;
                minTempIndex = i;
            }
        }
        this.maxTemp = maxTemp;
        int tempRange = maxTemp - minTemp;
        // All hours equal: the range becomes 1 and every y equals the top offset.
        if (tempRange == 0) {
            tempRange = 1;
        }
        this.tempRange = tempRange;
        // Flags are set only when max and min sit at different indices; with all temperatures
        // equal both indices stay 0 and nothing is marked.
        if (maxTempIndex != minTempIndex) {
            forecasts.get(maxTempIndex).highest = true;
            forecasts.get(minTempIndex).loweset = true;
        }
    }

    public int dpToPx(float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public int getOverviewItemWidth() {
        return overviewItemWidth;
    }

    public int getDetailItemWidth() {
        return detailItemWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getOverPaddingTop() {
        return overPaddingTop;
    }

    public int getOverPaddingBottom() {
        return overPaddingBottom;
    }

    public int getOverTempHeight() {
        return overTempHeight;
    }

    public int getOverTempPaddingBottom() {
        return overTempPaddingBottom;
    }

    public int getDotOutRadius() {
        return dotOutRadius;
    }

    public int getDotInRadius() {
        return dotInRadius;
    }

    public int getTempLineStrokeWidth() {
        return tempLineStrokeWidth;
    }

    public int getIconFrameHeight() {
        return iconFrameHeight;
    }

    public int getBottomLineStrokeWidth() {
        return bottomLineStrokeWidth;
    }

    public int getVerticalLineStrokeWidth() {
        return verticalLineStrokeWidth;
    }

    public int getTimeTopPadding() {
        return timeTopPadding;
    }

    public int getTimeHeight() {
        return timeHeight;
    }

    public long getLocalSunriseMills() {
        return localSunriseMills;
    }

    public long getLocalSunsetMills() {
        return localSunsetMills;
    }

    public long getSunriseMills() {
        return sunriseMills;
    }

    public long getSunsetMills() {
        return sunsetMills;
    }
}
