/*
 * Shows a titled, horizontally scrolling row of daily forecasts, where each item draws its own
 * slice of two smoothed curves: one for daily highs and one for daily lows. setWeather stores the
 * CityWeather and refills the shared forecasts list. It then maps each day's temperatures to y
 * pixels inside the curve band and derives midpoints, midpoints of midpoints and Bezier control
 * points for both curves. The inner ForecastAdapter holds the same list instance and reads the
 * outer point lists and metrics while binding. Each item therefore strokes the curve from its left
 * neighbour's centre to its right neighbour's centre in its own coordinates.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.WeatherCardTitleView;
import com.renrafen.launcher.weather.util.DensityUtil;
import com.renrafen.launcher.weather.util.WeatherIconMapper;
import com.renrafen.launcher.weather.model.DailyForecast;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DailyView extends LinearLayout {

    private Context context;

    private WeatherCardTitleView titleView;

    private RecyclerView recyclerView;

    /**
     * Pixel sizes derived from fixed dp values in initDimensions. curveHeight minus all the
     * paddings and label heights gives the plotting band that setViewData maps temperatures into.
     */
    private int itemWidth;
    private int curveHeight;
    private int curveTopPadding;
    private int curveBottomPadding;
    private int highTempHeight;
    private int highTempBottomPadding;
    private int lowTempHeight;
    private int lowTempTopPadding;
    private int dotOutRadius;
    private int dotInRadius;
    private int lineStrokeWidth;

    /**
     * This is the same list instance handed to ForecastAdapter, so it is cleared and refilled in
     * place rather than replaced, and notifyDataSetChanged then shows the new contents.
     */
    private List<DailyForecast> forecasts;

    /**
     * When true, the list is reversed after filling and the row starts scrolled to its last item.
     * Every constructor sets it false.
     */
    private boolean reversed;

    /**
     * Kept so that ForecastAdapter's constructor can read the initial current time. setWeather
     * assigns it before setViewData first creates the adapter.
     */
    private CityWeather cityWeather;

    /**
     * Highest daily high, and that value minus the lowest daily low, both set by
     * computeTemperatureRange. tempRange is at least 1, so the y mapping never divides by zero.
     */
    private int maxTemp;
    private int tempRange;

    /**
     * Curve geometry rebuilt by setViewData. For n forecasts, the point lists hold n + 2 entries
     * (first and last duplicated), the midpoint lists n + 1, the midpoint-of-midpoint lists n, and
     * the control lists 2n, two per real point.
     */
    private List<Point> highPoints;
    private List<Point> highMidPoints;
    private List<Point> highMidMidPoints;
    private List<Point> highControlPoints;

    private List<Point> lowPoints;
    private List<Point> lowMidPoints;
    private List<Point> lowMidMidPoints;
    private List<Point> lowControlPoints;

    private ForecastAdapter forecastAdapter;

    /**
     * Every constructor repeats the same list setup before calling init, so a new list field has
     * to be added to all three.
     */
    public DailyView(Context context) {
        super(context);
        forecasts = new ArrayList<>();
        reversed = false;
        highPoints = new ArrayList<>();
        highMidPoints = new ArrayList<>();
        highMidMidPoints = new ArrayList<>();
        highControlPoints = new ArrayList<>();
        lowPoints = new ArrayList<>();
        lowMidPoints = new ArrayList<>();
        lowMidMidPoints = new ArrayList<>();
        lowControlPoints = new ArrayList<>();
        init(context);
    }

    public DailyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        forecasts = new ArrayList<>();
        reversed = false;
        highPoints = new ArrayList<>();
        highMidPoints = new ArrayList<>();
        highMidMidPoints = new ArrayList<>();
        highControlPoints = new ArrayList<>();
        lowPoints = new ArrayList<>();
        lowMidPoints = new ArrayList<>();
        lowMidMidPoints = new ArrayList<>();
        lowControlPoints = new ArrayList<>();
        init(context);
    }

    public DailyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        forecasts = new ArrayList<>();
        reversed = false;
        highPoints = new ArrayList<>();
        highMidPoints = new ArrayList<>();
        highMidMidPoints = new ArrayList<>();
        highControlPoints = new ArrayList<>();
        lowPoints = new ArrayList<>();
        lowMidPoints = new ArrayList<>();
        lowMidMidPoints = new ArrayList<>();
        lowControlPoints = new ArrayList<>();
        init(context);
    }

    /**
     * Dimensions are set before the views because initViews reads curveHeight. touchSlop comes
     * from the platform ViewConfiguration for this context.
     */
    private void init(Context context) {
        this.context = context;
        initDimensions();
        initViews();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void initDimensions() {
        // Each dp value is converted through DensityUtil. bindItemHolder calls this method again
        // to reset the dot radii after enlarging them for today's item.
        itemWidth = dpToPx(60);
        curveHeight = dpToPx(140);
        curveTopPadding = dpToPx(10);
        curveBottomPadding = dpToPx(16);
        highTempHeight = dpToPx(12);
        highTempBottomPadding = dpToPx(12);
        lowTempHeight = dpToPx(12);
        lowTempTopPadding = dpToPx(12);
        dotOutRadius = dpToPx(2f);
        dotInRadius = dpToPx(1f);
        lineStrokeWidth = dpToPx(0.7f);
    }

    /**
     * Detects a tap on the whole view: a click is performed on
     * {@link MotionEvent#ACTION_UP} unless the touch moved beyond the
     * touch slop or more vertically than horizontally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                clickPending = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();

                // Example: a down at (100, 100) followed by a move to (103, 110) drifts 10 px
                // vertically but only 3 px horizontally, so the tap is dropped even if both
                // distances are within the slop.
                if (Math.abs(y - downY) > Math.abs(x - downX)) {
                    clickPending = false;
                }

                if (Math.abs(x - downX) > touchSlop) {
                    clickPending = false;
                }

                if (Math.abs(y - downY) > touchSlop) {
                    clickPending = false;
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (clickPending) {
                    performClick();
                }
                clickPending = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                clickPending = false;
                break;
            }
            default:
                break;
        }

        // The event always continues to the children, so the RecyclerView still scrolls.
        // performClick above runs whether or not a child consumes the event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tap-detection state: touchSlop is set once in init, and the down coordinates are recorded on
     * each ACTION_DOWN.
     */
    private int touchSlop;

    private float downX;
    private float downY;

    private boolean clickPending = false;

    private void initViews() {
        // Inflates the layout as children of this view; the title and RecyclerView ids looked up
        // next must exist in it.
        inflate(context, R.layout.view_daily, this);
        titleView = findViewById(R.id.wctv_daily_title);

        recyclerView = findViewById(R.id.rv_daily);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // A throwaway item is inflated and measured with UNSPECIFIED specs to get its natural
        // height. The RecyclerView height is then fixed to that height plus curveHeight, which is
        // the height createItemHolder gives each curve view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily,
                recyclerView, false);
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        ViewGroup.LayoutParams rvLp = recyclerView.getLayoutParams();
        rvLp.height = view.getMeasuredHeight() + curveHeight;
        recyclerView.setLayoutParams(rvLp);

        this.setOrientation(VERTICAL);
    }

    /**
     * cityWeather must be non-null. Only a null or unusable weatherData is handled, and that
     * happens in setViewData.
     */
    public void setWeather(final CityWeather cityWeather) {
        this.cityWeather = cityWeather;
        setViewData(cityWeather);
    }

    public void setTitleLoading(boolean isLoading){
        titleView.showMoreButton(isLoading);
    }

    /**
     * Rebuilds all state on every call. Usable data with days refills the forecasts and geometry
     * and shows the view. Usable data with no days hides the view. Unusable data empties the list
     * and the points but leaves the view visible with an empty row.
     */
    private void setViewData(CityWeather cityWeather) {
        WeatherData weatherData = cityWeather.weatherData;
        if (weatherData != null && weatherData.canUse) {
            List<WeatherData.Day> days = weatherData.dayForecast;
            cacheForecasts(days);
            if (this.forecasts.isEmpty()) {
                setVisibility(GONE);
            } else {
                if (reversed) {
                    Collections.reverse(this.forecasts);
                }
                setVisibility(VISIBLE);
                // The range is computed from the original days list; its min and max are the same
                // whether or not forecasts was reversed.
                computeTemperatureRange(days);
                highPoints.clear();
                lowPoints.clear();
                for (int i = 0; i < this.forecasts.size(); i++) {
                    DailyForecast dailyForecast = this.forecasts.get(i);
                    // The plotting band left after all paddings and label bands. At density 1 it
                    // is 140 - 10 - 16 - 12 - 12 - 12 - 12 = 66 px. It does not depend on i.
                    int totalHeight = curveHeight - curveTopPadding - curveBottomPadding
                            - highTempHeight - highTempBottomPadding
                            - lowTempHeight - lowTempTopPadding;
                    int dayTempH = dailyForecast.day.dayTime.showHighTemperature(context);
                    int dayTempL = dailyForecast.day.dayTime.showLowTemperature(context);
                    // Maps a temperature linearly so that maxTemp sits at the top of the band and
                    // the lowest low at its bottom, with integer division. Example at density 1:
                    // maxTemp 30, tempRange 10 and a high of 25 give 10 + 12 + 12 + 66 * 5 / 10 =
                    // 67.
                    int highY = curveTopPadding + highTempHeight + highTempBottomPadding
                            + totalHeight * (maxTemp - dayTempH) / tempRange;
                    int lowY = curveTopPadding + highTempHeight + highTempBottomPadding
                            + totalHeight * (maxTemp - dayTempL) / tempRange;
                    dailyForecast.highY = highY;
                    dailyForecast.lowY = lowY;
                    // Every point has the same x, the centre of its item in item-local
                    // coordinates. When the path is drawn, the neighbouring points are shifted by
                    // one itemWidth.
                    Point highPoint = new Point((int) (itemWidth * 0.5), highY);
                    Point lowPoint = new Point((int) (itemWidth * 0.5), lowY);
                    // the first and last points are added twice so the curve reaches both edges
                    if (i == 0) {
                        highPoints.add(highPoint);
                        lowPoints.add(lowPoint);
                    }
                    // Index mapping: forecast i sits at point index i + 1. For adapter position p,
                    // the previous, current and next points are therefore at indices p, p + 1 and
                    // p + 2.
                    highPoints.add(highPoint);
                    lowPoints.add(lowPoint);
                    if (i == this.forecasts.size() - 1) {
                        highPoints.add(highPoint);
                        lowPoints.add(lowPoint);
                        // Geometry is derived only after all n + 2 points exist. The three steps
                        // must run in this order because each one reads the lists filled by the
                        // step before.
                        computeFirstMidPoints(highPoints, lowPoints);
                        computeSecondMidPoints(highMidPoints, lowMidPoints);
                        computeControlPoints(highPoints, lowPoints, highMidPoints, lowMidPoints,
                                highMidMidPoints, lowMidMidPoints);
                    }
                }
                // The adapter is created only once and keeps the same forecasts list, and the
                // initial scroll position is set only at that moment. Later calls just refresh
                // todayMillis and notify.
                if (forecastAdapter == null) {
                    forecastAdapter = new ForecastAdapter(context, this.forecasts);
                    recyclerView.setAdapter(forecastAdapter);
                    if (reversed) {
                        recyclerView.scrollToPosition(this.forecasts.size() - 1);
                    } else {
                        recyclerView.scrollToPosition(0);
                    }
                }
                forecastAdapter.todayMillis = weatherData.getLocalCurrentTimeMills();
                forecastAdapter.notifyDataSetChanged();
            }

        } else {
            // An empty list makes getItemCount return 0. The midpoint and control lists keep their
            // old contents, but nothing reads them while there are no items.
            cacheForecasts(new ArrayList<WeatherData.Day>());
            highPoints.clear();
            lowPoints.clear();
            setVisibility(VISIBLE);
            if (forecastAdapter != null) {
                forecastAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps each day in a new DailyForecast, keeping the order of the days. The list is cleared
     * first, so repeated calls never accumulate entries.
     */
    private void cacheForecasts(List<WeatherData.Day> days) {
        forecasts.clear();
        for (int i = 0; i < days.size(); i++) {
            forecasts.add(new DailyForecast(days.get(i)));
        }
    }

    /**
     * A single pass over highs and lows, with both extremes seeded from the first day's high.
     * Example: highs 30 and 28 with lows 20 and 22 give maxTemp 30, a minimum of 20 and tempRange
     * 10. If every value were 25, tempRange would be 1. An empty list leaves both fields
     * unchanged.
     */
    private void computeTemperatureRange(List<WeatherData.Day> days) {
        if (days.size() > 0) {
            maxTemp = days.get(0).dayTime.showHighTemperature(context);
            int minTemp = maxTemp;

            for (int i = 0; i < days.size(); i++) {
                WeatherData.Day day = days.get(i);
                int max = day.dayTime.showHighTemperature(context);
                int min = day.dayTime.showLowTemperature(context);
                if (max > maxTemp) {
                    maxTemp = max;
                }
                if (min < minTemp) {
                    minTemp = min;
                }
            }
            tempRange = maxTemp == minTemp ? 1 : maxTemp - minTemp;
        }
    }

    public int dpToPx(float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /**
     * Two bezier control points per inner point: the neighbouring midpoints,
     * shifted by the offset between the point and the midpoint of those midpoints.
     */
    private void computeControlPoints(List<Point> highPointList, List<Point> lowPointList,
                                      List<Point> highMidPointList, List<Point> lowMidPointList,
                                      List<Point> highMidMidPointList, List<Point> lowMidMidPointList) {
        highControlPoints.clear();
        lowControlPoints.clear();
        // Only points 1..n get control points, since the duplicated ends are skipped, and each
        // gets two. Point i's pair lands at indices 2(i - 1) and 2(i - 1) + 1. Example with high y
        // values 50, 50, 70, 40, 40: the midpoints are 50, 60, 55, 40 and their midpoints 55, 57,
        // 47. For i = 1 the offset is 50 - 55 = -5, giving control y values 45 and 55.
        for (int i = 0; i < highPointList.size(); i++) {
            if (i != 0 && i != highPointList.size() - 1) {
                Point highPoint = new Point();
                Point lowPoint = new Point();
                Point highPoint2 = new Point();
                Point lowPoint2 = new Point();

                // Because every point shares one x, all x offsets are zero and every control x
                // equals itemWidth / 2. bindItemHolder reads only the y values.
                highPoint.x = highMidPointList.get(i - 1).x
                        + (highPointList.get(i).x - highMidMidPointList.get(i - 1).x);
                highPoint.y = highMidPointList.get(i - 1).y
                        + (highPointList.get(i).y - highMidMidPointList.get(i - 1).y);
                lowPoint.x = lowMidPointList.get(i - 1).x
                        + (lowPointList.get(i).x - lowMidMidPointList.get(i - 1).x);
                lowPoint.y = lowMidPointList.get(i - 1).y
                        + (lowPointList.get(i).y - lowMidMidPointList.get(i - 1).y);

                highPoint2.x = highMidPointList.get(i).x
                        + (highPointList.get(i).x - highMidMidPointList.get(i - 1).x);
                highPoint2.y = highMidPointList.get(i).y
                        + (highPointList.get(i).y - highMidMidPointList.get(i - 1).y);
                lowPoint2.x = lowMidPointList.get(i).x
                        + (lowPointList.get(i).x - lowMidMidPointList.get(i - 1).x);
                lowPoint2.y = lowMidPointList.get(i).y
                        + (lowPointList.get(i).y - lowMidMidPointList.get(i - 1).y);

                highControlPoints.add(highPoint);
                lowControlPoints.add(lowPoint);
                highControlPoints.add(highPoint2);
                lowControlPoints.add(lowPoint2);
            }
        }
    }

    private void computeSecondMidPoints(List<Point> highMidPointList, List<Point> lowMidPointList) {
        highMidMidPoints.clear();
        lowMidMidPoints.clear();
        // Pairs each midpoint with the next one, so n + 1 midpoints give n results. Integer
        // division truncates, for example 55 and 60 give 57.
        for (int i = 0; i < highMidPointList.size(); i++) {
            if (i == highMidPointList.size() - 1) {
                break;
            }
            int highX = (highMidPointList.get(i).x + highMidPointList.get(i + 1).x) / 2;
            int highY = (highMidPointList.get(i).y + highMidPointList.get(i + 1).y) / 2;
            Point highMidMidPoint = new Point(highX, highY);
            highMidMidPoints.add(highMidMidPoint);

            int lowX = (lowMidPointList.get(i).x + lowMidPointList.get(i + 1).x) / 2;
            int lowY = (lowMidPointList.get(i).y + lowMidPointList.get(i + 1).y) / 2;
            Point lowMidMidPoint = new Point(lowX, lowY);
            lowMidMidPoints.add(lowMidMidPoint);
        }
    }

    private void computeFirstMidPoints(List<Point> highPointList, List<Point> lowPointList) {
        highMidPoints.clear();
        lowMidPoints.clear();
        // Same pairing over the raw points, so n + 2 points give n + 1 midpoints, each truncated
        // by integer division.
        for (int i = 0; i < highPointList.size(); i++) {
            if (i == highPointList.size() - 1) {
                break;
            }
            int highX = (highPointList.get(i).x + highPointList.get(i + 1).x) / 2;
            int highY = (highPointList.get(i).y + highPointList.get(i + 1).y) / 2;
            Point highMidPoint = new Point(highX, highY);
            highMidPoints.add(highMidPoint);

            int lowX = (lowPointList.get(i).x + lowPointList.get(i + 1).x) / 2;
            int lowY = (lowPointList.get(i).y + lowPointList.get(i + 1).y) / 2;
            Point lowMidPoint = new Point(lowX, lowY);
            lowMidPoints.add(lowMidPoint);
        }
    }

    /**
     * Read-only access to the pixel metrics from initDimensions. getDotOutRadius and
     * getDotInRadius return enlarged values only while today's item is being bound.
     */
    public int getCurveViewItemWidth() {
        return itemWidth;
    }

    public int getCurveViewHeight() {
        return curveHeight;
    }

    public int getCurveViewTopPadding() {
        return curveTopPadding;
    }

    public int getCurveViewBottomPadding() {
        return curveBottomPadding;
    }

    public int getHighTempHeight() {
        return highTempHeight;
    }

    public int getHighTempBottomPadding() {
        return highTempBottomPadding;
    }

    public int getLowTempHeight() {
        return lowTempHeight;
    }

    public int getLowTempTopPadding() {
        return lowTempTopPadding;
    }

    public int getDotOutRadius() {
        return dotOutRadius;
    }

    public int getDotInRadius() {
        return dotInRadius;
    }

    public int getLineStrokeWidth() {
        return lineStrokeWidth;
    }

    /**
     * Non-static, so it reads the outer view's metrics, point lists and resources directly. It
     * binds one forecast per item.
     */
    private class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ItemHolder> {

        private LayoutInflater inflater;

        private List<DailyForecast> forecasts;

        private long todayMillis;

        private SimpleDateFormat weekFormat;
        private SimpleDateFormat dateFormat;

        public ForecastAdapter(Context context, List<DailyForecast> forecasts) {
            inflater = LayoutInflater.from(context);
            this.forecasts = forecasts;
            // Requires the outer cityWeather to be set before construction. setViewData overwrites
            // this value on every later refresh.
            todayMillis = cityWeather.weatherData.getLocalCurrentTimeMills();

            // The weekday name follows the device locale, while the month/day pattern is always
            // formatted with Locale.US.
            weekFormat = new SimpleDateFormat("E", Locale.getDefault());
            dateFormat = new SimpleDateFormat("MM/dd", Locale.US);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_daily, parent, false);
            ItemHolder itemHolder = new ItemHolder(view);
            itemHolder.itemLayout = view.findViewById(R.id.ll_daily_item);
            itemHolder.dotLine = view.findViewById(R.id.dotted_line_daily_item);
            itemHolder.weekText = view.findViewById(R.id.text_daily_item_week);
            itemHolder.dateText = view.findViewById(R.id.text_daily_item_date);
            itemHolder.iconView = view.findViewById(R.id.img_daily_item_icon);
            itemHolder.curveView = view.findViewById(R.id.daily_line_view);

            // Each curve view gets exactly itemWidth by curveHeight, the slot size that
            // setViewData's y values are computed for.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    itemWidth, curveHeight);
            itemHolder.curveView.setLayoutParams(lParams);
            return itemHolder;
        }

        public void bindItemHolder(ItemHolder holder, int position) {
            // Item width is forced to itemWidth so that neighbouring items line up with the
            // itemWidth offsets used when drawing the paths.
            ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
            lp.width = itemWidth;
            holder.itemLayout.setLayoutParams(lp);

            // The separator line is shown before every item except the first.
            if (position == 0) {
                holder.dotLine.setVisibility(View.GONE);
            } else {
                holder.dotLine.setVisibility(View.VISIBLE);
            }

            DailyForecast forecast = forecasts.get(position);

            boolean isToday = false;
            long forecastMillis = forecast.day.localMills;
            // A forecast counts as today when the local current time falls between its start and
            // 24 hours later, with both ends inclusive.
            if (todayMillis >= forecastMillis && todayMillis <= forecastMillis + 24 * 60 * 60 * 1000) {
                isToday = true;
            }
            String weekStr;
            if (isToday) {
                weekStr = getResources().getString(R.string.today).toUpperCase();
                holder.weekText.setTextColor(getResources().getColor(R.color.daily_hori_week_color));
                holder.dateText.setTextColor(getResources().getColor(R.color.daily_hori_date_color));
                holder.iconView.setColorFilter(null);
            } else {
                weekStr = weekFormat.format(forecast.day.localMills);
                holder.weekText.setTextColor(getResources().getColor(R.color.daily_hori_week_color));
                holder.dateText.setTextColor(getResources().getColor(R.color.daily_hori_date_color));
                holder.iconView.setColorFilter(null);
            }
            holder.weekText.setText(weekStr);
            holder.dateText.setText(dateFormat.format(forecast.day.localMills));
            holder.iconView.setImageResource(WeatherIconMapper
                    .getIconRes(forecast.day.dayTime.showWeatherIcon(context), true));

            // The paths belong to the recycled curve view, so they are reset on each bind to drop
            // the previous item's segments.
            Path highPath = holder.curveView.getHighPath();
            Path lowPath = holder.curveView.getLowPath();
            highPath.reset();
            lowPath.reset();

            //处理最前面的部分
            if (position == 0 && highPoints.size() > position + 2
                    && lowPoints.size() > position + 2
                    && highControlPoints.size() > position * 2 + 2
                    && lowControlPoints.size() > position * 2 + 2) {
                // First item: the previous point is the duplicated first point, which has no
                // control points. The left half is therefore a quadratic using control 0, this
                // point's first control. The right half is a cubic through this point's second
                // control and the next point's first control. The guards need at least two
                // forecasts, so with a single forecast no branch draws anything.
                highPath.moveTo(highPoints.get(position).x - itemWidth,
                        highPoints.get(position).y);
                lowPath.moveTo(lowPoints.get(position).x - itemWidth,
                        lowPoints.get(position).y);
                highPath.quadTo(0,
                        highControlPoints.get(position).y,
                        highPoints.get(position + 1).x,
                        highPoints.get(position + 1).y);
                lowPath.quadTo(0,
                        lowControlPoints.get(position).y,
                        lowPoints.get(position + 1).x,
                        lowPoints.get(position + 1).y);

                highPath.cubicTo(itemWidth,
                        highControlPoints.get(position * 2 + 1).y,
                        itemWidth,
                        highControlPoints.get(position * 2 + 2).y,
                        highPoints.get(position + 2).x + itemWidth,
                        highPoints.get(position + 2).y);
                lowPath.cubicTo(itemWidth,
                        lowControlPoints.get(position * 2 + 1).y,
                        itemWidth,
                        lowControlPoints.get(position * 2 + 2).y,
                        lowPoints.get(position + 2).x + itemWidth,
                        lowPoints.get(position + 2).y);
            } else if (position < highPoints.size() - 3 && highPoints.size() > position + 2
                    && lowPoints.size() > position + 2
                    && highControlPoints.size() > position * 2 + 2
                    && lowControlPoints.size() > position * 2 + 2) {
                //处理中间的部分
                highPath.moveTo(highPoints.get(position).x - itemWidth,
                        highPoints.get(position).y);
                lowPath.moveTo(lowPoints.get(position).x - itemWidth,
                        lowPoints.get(position).y);
                // Middle item (p = 0 never reaches here, since the first branch has the same
                // guards): a cubic runs from the left neighbour's centre at -itemWidth / 2 to this
                // centre. It uses the previous point's second control (2p - 1) and this point's
                // first control (2p), with both control x values pinned to the item's left edge.
                highPath.cubicTo(0,
                        highControlPoints.get(position * 2 - 1).y,
                        0,
                        highControlPoints.get(position * 2).y,
                        highPoints.get(position + 1).x,
                        highPoints.get(position + 1).y);
                lowPath.cubicTo(0,
                        lowControlPoints.get(position * 2 - 1).y,
                        0,
                        lowControlPoints.get(position * 2).y,
                        lowPoints.get(position + 1).x,
                        lowPoints.get(position + 1).y);

                // Right half toward the next centre at 1.5 × itemWidth, using this point's second
                // control and the next point's first control, with the control x pinned to the
                // right edge.
                highPath.cubicTo(itemWidth,
                        highControlPoints.get(position * 2 + 1).y,
                        itemWidth,
                        highControlPoints.get(position * 2 + 2).y,
                        highPoints.get(position + 2).x + itemWidth,
                        highPoints.get(position + 2).y);
                lowPath.cubicTo(itemWidth,
                        lowControlPoints.get(position * 2 + 1).y,
                        itemWidth,
                        lowControlPoints.get(position * 2 + 2).y,
                        lowPoints.get(position + 2).x + itemWidth,
                        lowPoints.get(position + 2).y);
            } else if (position > 0 && position == highPoints.size() - 3
                    && highPoints.size() > position + 2
                    && lowPoints.size() > position + 2
                    && highControlPoints.size() > position * 2 + 1
                    && lowControlPoints.size() > position * 2 + 1) {
                //处理最后面的部分
                highPath.moveTo(highPoints.get(position).x - itemWidth,
                        highPoints.get(position).y);
                lowPath.moveTo(lowPoints.get(position).x - itemWidth,
                        lowPoints.get(position).y);
                // Last item (p = n - 1): the left half is built the same way. The next point is
                // the duplicated last point, which has no controls, so the right half is a
                // quadratic using only control 2p + 1, and the guards require one fewer control.
                highPath.cubicTo(0,
                        highControlPoints.get(position * 2 - 1).y,
                        0,
                        highControlPoints.get(position * 2).y,
                        highPoints.get(position + 1).x,
                        highPoints.get(position + 1).y);
                lowPath.cubicTo(0,
                        lowControlPoints.get(position * 2 - 1).y,
                        0,
                        lowControlPoints.get(position * 2).y,
                        lowPoints.get(position + 1).x,
                        lowPoints.get(position + 1).y);

                highPath.quadTo(itemWidth,
                        highControlPoints.get(position * 2 + 1).y,
                        highPoints.get(position + 2).x + itemWidth,
                        highPoints.get(position + 2).y);
                lowPath.quadTo(itemWidth,
                        lowControlPoints.get(position * 2 + 1).y,
                        lowPoints.get(position + 2).x + itemWidth,
                        lowPoints.get(position + 2).y);
            }

            // Today's dots are enlarged by changing the shared radius fields just before
            // bindForecast and show. initDimensions then restores every metric to its default.
            if (isToday) {
                dotOutRadius = dpToPx(4.5f);
                dotInRadius = dpToPx(3f);
            }
            holder.curveView.bindForecast(DailyView.this, forecast, isToday);
            holder.curveView.show();

            if (isToday) {
                initDimensions();
            }
        }

        @Override
        public DailyView.ForecastAdapter.ItemHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DailyView.ForecastAdapter.ItemHolder holder,
                                     int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows setViewData's in-place refills.
            return forecasts.size();
        }

        /**
         * The child views are looked up once in createItemHolder and cached in these fields; the
         * constructor itself stores nothing.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            DotLineView dotLine;
            TextView weekText;
            TextView dateText;
            ImageView iconView;
            DailyLineCurveView curveView;

            public ItemHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
