/*
 * Shows a home-screen widget made of a time view and a date/weather view, and rebuilds that pair
 * whenever the stored widget type changes. Type 0 builds ClockView with DateWeatherView, and any
 * other value builds ClockDateView with WeatherView. The child views join in through the three
 * nested interfaces: each attach, start or update helper scans the views it is given and acts only
 * on those implementing the matching interface. Time is driven from two places: a broadcast
 * receiver for system clock changes and in-app actions, and a Handler loop that re-ticks at the
 * time view's own interval while this view is visible. The receiver and both weather observers are
 * registered in onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.renrafen.launcher.view.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.view.CustomItemView;
import com.renrafen.launcher.view.widget.dial.ClockView;
import com.renrafen.launcher.view.widget.dial.DateWeatherView;
import com.renrafen.launcher.view.widget.digital.ClockDateView;
import com.renrafen.launcher.view.widget.digital.WeatherView;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lays out exactly two children side by side, the time view first and the date/weather view to its
 * right.
 */
public class ClockWeatherView extends CustomItemView {
    private Context context;
    /**
     * Replaced by setWidgetType and read from the receiver, observers, handler loop, measure and
     * layout. onMeasure and onLayout assume both are non-null, which holds because the constructor
     * already calls setWidgetType.
     */
    private volatile View timeView;
    private volatile View dateWeatherView;
    private OnClickListener timeClickListener;
    private OnClickListener dateClickListener;
    private OnClickListener weatherClickListener;
    private BroadcastReceiver timeReceiver;
    private IntentFilter intentFilter;
    private CityWeatherManager.CityWeatherObserver cityWeatherObserver;
    private WeatherDataUnitManager.ConfigChangeObserver configObserver;
    /**
     * Last seen day as a yyyyMMdd number, or -1 before the first tick. Being static, it is shared
     * by every instance of this view and outlives any one of them.
     */
    private static int lastDayTime = -1;

    /**
     * Handler() binds to the looper of the thread that constructs the view. Messages with what 101
     * drive the refresh loop.
     */
    private final Handler refreshHandler = new RefreshHandler(this);
    /**
     * Starts at one second and is overwritten by attachTimeWidgets with the time view's own
     * interval. It is used as a divisor in refreshAndSchedule, so it must stay positive.
     */
    private long refreshIntervalMillis = TimeUnit.SECONDS.toMillis(1L);

    public ClockWeatherView(Context context) {
        this(context, null);
    }

    public ClockWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Listeners, receiver and observers must exist before setWidgetType runs, because its attach
     * calls hand those listeners to the new children. Reversing the order would give the children
     * null listeners.
     */
    private void init(Context context) {
        this.context = context;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initClickListeners();
        initReceiver();
        initObservers();
        setWidgetType(getDefaultWidgetType(context));
    }

    private void initClickListeners() {
        // Asks the package manager which activity handles ACTION_SET_ALARM, then opens that
        // package's launcher entry rather than the alarm screen itself. If nothing resolves or the
        // package has no launch intent, it tries an explicit clock component and shows a toast if
        // that start throws.
        timeClickListener = view -> {
            AnalyticsEvents.logEvent("click_clock_widget_time");
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            ResolveInfo handler = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (handler != null) {
                String thePackage = handler.activityInfo.packageName;
                if (!TextUtils.isEmpty(thePackage)) {
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(thePackage);
                    if (i != null) {
                        context.startActivity(i);
                        return;
                    }
                }
            }
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"));
            try {
                context.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.showTextRes(R.string.no_clock_app);
            }
        };
        // Opens the main activity of whatever app claims the calendar category. A missing app
        // surfaces as an exception from startActivity, which is turned into a toast.
        dateClickListener = view -> {
            AnalyticsEvents.logEvent("click_clock_widget_date");
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_APP_CALENDAR);
                context.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.showTextRes(R.string.no_calendar_app);
            }
        };
        weatherClickListener = view ->
                WeatherActivity.launch(context, "widget");
    }

    private void initReceiver() {
        // Turns each received action into two flags, time and date, and refreshes only what they
        // select. The widget-type action sets neither, because setWidgetType already starts
        // ticking and refreshes the date on the new children.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    final String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        boolean time = false;
                        boolean date = false;
                        if (TextUtils.equals("com.renrafen.launcher.ACTION_CHANGE_DEFAULT_WIDGET_TYPE", action)) {
                            setWidgetType(intent.getIntExtra("type", 0));
                        } else if (TextUtils.equals(Intent.ACTION_TIME_TICK, action)) {
                            if (lastDayTime < 0) {
                                lastDayTime = getNowDayTime();
                                time = true;
                                date = true;
                            } else {
                                int now = getNowDayTime();
                                // The date part only needs a refresh once the day has changed
                                if (now > lastDayTime) {
                                    lastDayTime = now;
                                    date = true;
                                }
                                time = true;
                            }
                        } else {
                            // Time, date and timezone changes, and the tomorrow-config action, all
                            // land here: they reset the stored day and refresh both parts.
                            lastDayTime = getNowDayTime();
                            time = true;
                            date = true;
                        }

                        if (date) {
                            startDateWidgets(timeView, dateWeatherView);
                        }
                        if (time) {
                            startTimeWidgets(timeView, dateWeatherView);
                        }
                        // The tomorrow switch shows or hides tomorrow's weather.
                        if (TextUtils.equals("com.renrafen.launcher.ACTION_SHOW_TOMORROW_CONFIG_CHANGE", action)) {
                            // Passing null makes updateWeather fetch the current city's weather
                            // again, so the children redraw with the new setting.
                            updateWeather(null, timeView, dateWeatherView);
                        }
                    }
                }
            }
        };
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why this
        // filter is registered in onAttachedToWindow rather than declared statically.
        intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction("com.renrafen.launcher.ACTION_CHANGE_DEFAULT_WIDGET_TYPE");
        intentFilter.addAction("com.renrafen.launcher.ACTION_SHOW_TOMORROW_CONFIG_CHANGE");
    }

    private void initObservers() {
        // Only onCityWeatherChange does anything. The other callbacks are empty, and
        // onWeatherWarning returns false.
        cityWeatherObserver = new CityWeatherManager.CityWeatherObserver() {

            @Override
            public void onCityWeatherChange(Context c, List<CityWeather> list, int dataType, int changeState, CityWeather cityWeather) {
                // Ignores changes for cities other than the current one, and ignores entries
                // missing weather or city data, so the children only ever receive complete
                // current-city weather.
                if (cityWeather != null && cityWeather.isCurrent() && cityWeather.weatherData != null && cityWeather.cityData != null) {
                    updateWeather(cityWeather, timeView, dateWeatherView);
                }
            }

            @Override
            public void onWeatherChange(Context c, List<CityWeather> list, int i, CityWeather cityWeather) {

            }

            @Override
            public boolean onWeatherWarning(Context c, CityWeather cityWeather) {
                return false;
            }

            @Override
            public void onCityChange(Context c, List<CityWeather> list, int i, CityWeather cityWeather) {
            }
        };
        // Only a temperature-unit change reloads weather; the other unit callbacks do nothing
        // here.
        configObserver = new WeatherDataUnitManager.ConfigChangeObserver() {
            @Override
            public void onChangeTemp(Context context, String type, int temp) {
                updateWeather(null, timeView, dateWeatherView);
            }

            @Override
            public void onChangePrec(Context context, String type, int precType) {

            }

            @Override
            public void onChangeDistance(Context context, String type, int distanceType) {

            }

            @Override
            public void onChangePres(Context context, String type, int presType) {

            }

            @Override
            public void onChangeSpeed(Context context, String type, int speedType) {

            }

            @Override
            public void onChangeClock(Context context, String lastType, int clockStyle) {

            }

        };
    }

    // Current date encoded as yyyyMMdd
    private int getNowDayTime() {
        // Month is zero-based in Calendar, hence the +1. Day stays below 100 and month below 100,
        // so a later day always encodes to a larger number, which the tick branch relies on.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 +
                (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DATE);
    }

    /**
     * Synchronized on this view because it is called from the constructor and from the receiver.
     * removeAllViews runs first so only the two new children remain. The attach order sets the
     * tick interval and starts the loop, then refreshes the date, then starts the asynchronous
     * weather load.
     */
    synchronized private void setWidgetType(int widgetType) {
        removeAllViews();
        switch (widgetType) {
            case 0:
                timeView = new ClockView(context);
                dateWeatherView = new DateWeatherView(context);
                break;
            case 1:
            default:
                timeView = new ClockDateView(context);
                dateWeatherView = new WeatherView(context);
                break;
        }
        addView(timeView);
        addView(dateWeatherView);
        attachTimeWidgets(timeView, dateWeatherView);
        attachDateWidgets(timeView, dateWeatherView);
        attachWeatherWidgets(timeView, dateWeatherView);
    }

    /**
     * Every TimeClickable gets the time listener, and its interval overwrites
     * refreshIntervalMillis, so with several matches the last one wins. scheduleRefresh runs once
     * per match, but it clears pending messages each time, so only one loop results.
     */
    private void attachTimeWidgets(Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        for (Object object : widgetViews) {
            if (object != null && object instanceof TimeClickable) {
                TimeClickable clickable = (TimeClickable) object;
                clickable.setOnTimeClickListener(timeClickListener);
                refreshIntervalMillis = clickable.getInteractiveMills();
                scheduleRefresh();
            }
        }
        startTimeWidgets(widgetViews);
    }

    /**
     * Gives every DateClickable the date listener and then has each one redraw its date at once.
     */
    private void attachDateWidgets(Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        for (Object object : widgetViews) {
            if (object != null && object instanceof DateClickable) {
                DateClickable clickable = (DateClickable) object;
                clickable.setOnDateClickListener(dateClickListener);
            }
        }
        startDateWidgets(widgetViews);
    }

    /**
     * Gives every WeatherClickable the weather listener, then starts a weather load with null so
     * the views fill in once data arrives.
     */
    private void attachWeatherWidgets(Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        for (Object object : widgetViews) {
            if (object != null && object instanceof WeatherClickable) {
                WeatherClickable clickable = (WeatherClickable) object;
                clickable.setOnWeatherClickListener(weatherClickListener);
            }
        }
        updateWeather(null, widgetViews);
    }

    /**
     * Calls startTicking on every TimeClickable. It runs from attach, from receiver ticks and from
     * each handler loop pass.
     */
    private void startTimeWidgets(Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        for (Object object : widgetViews) {
            if (object != null && object instanceof TimeClickable) {
                TimeClickable clickable = (TimeClickable) object;
                clickable.startTicking();
            }
        }
    }

    private void startDateWidgets(Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        for (Object object : widgetViews) {
            if (object != null && object instanceof DateClickable) {
                DateClickable dateClickable = (DateClickable) object;
                dateClickable.refreshDate();
            }
        }
    }

    /**
     * With a null weather, the method asks the manager for the current city's weather and calls
     * itself again with the result. This happens only when the result code is -1 and weatherData
     * is present; otherwise the views are left as they are. With a non-null weather, it pushes
     * that weather to every WeatherClickable.
     */
    private void updateWeather(CityWeather weather, Object... widgetViews) {
        if (widgetViews == null || widgetViews.length == 0) {
            return;
        }
        if (weather == null) {
            // No weather given: load the current city's weather and retry with it
            CityWeatherManager.getInstance().getCurrentCityWeather((c, resultCode, cityWeather, bundle) -> {
                if (resultCode == -1 && cityWeather != null && cityWeather.weatherData != null) {
                    updateWeather(cityWeather, widgetViews);
                }
            });
        } else {
            for (Object object : widgetViews) {
                if (object != null && object instanceof WeatherClickable) {
                    WeatherClickable weatherClickable = (WeatherClickable) object;
                    weatherClickable.updateWeather(weather);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full offered size whatever the spec mode is. The clock is a square of
        // min(height, width/2), capped by clock_max_size. For example, width 1000, height 400 and
        // a cap of 600 give min(400, 500) = 400. The date view then gets 400 by 400*4/5 = 320, or
        // 0 by 0 when it is GONE.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        int maxClockSize = getResources().getDimensionPixelSize(R.dimen.clock_max_size);
        int clockSize = Math.min(height, width / 2);
        clockSize = Math.min(clockSize, maxClockSize);
        int clockSpec = MeasureSpec.makeMeasureSpec(clockSize, MeasureSpec.EXACTLY);
        timeView.measure(clockSpec, clockSpec);

        boolean visible = dateWeatherView.getVisibility() != GONE;
        int dateSizeW = MeasureSpec.makeMeasureSpec(visible ? clockSize : 0, MeasureSpec.EXACTLY);
        int dateSizeH = MeasureSpec.makeMeasureSpec(visible ? clockSize * 4 / 5 : 0, MeasureSpec.EXACTLY);
        dateWeatherView.measure(dateSizeW, dateSizeH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the two views horizontally as one block, and centers each one vertically on its
        // own. With a view size of 1000 by 400 and children of 400 by 400 and 400 by 320: l =
        // (1000-400-400)/2 = 100, the time view spans 100 to 500, and the date view spans 500 to
        // 900 with its top at (400-320)/2 = 40.
        int timeWidth = timeView.getMeasuredWidth();
        int timeHeight = timeView.getMeasuredHeight();
        int dateWidth = dateWeatherView.getMeasuredWidth();
        int dateHeight = dateWeatherView.getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int l = (viewWidth - timeWidth - dateWidth) / 2;
        int t = (viewHeight - timeHeight) / 2;
        int r = l + timeWidth;
        int b = t + timeHeight;
        int dateLeft = r;
        int dateTop = (viewHeight - dateHeight) / 2;
        int dateRight = dateLeft + dateWidth;
        int dateBottom = dateTop + dateHeight;
        timeView.layout(l, t, r, b);
        dateWeatherView.layout(dateLeft, dateTop, dateRight, dateBottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timeReceiver != null) {
            // The receiver lives only while attached and is paired with unregisterReceiver on
            // detach. The weather observers are handled the same way.
            context.registerReceiver(timeReceiver, intentFilter);
        }
        if (cityWeatherObserver != null) {
            CityWeatherManager.getInstance().registerCityWeatherObserver(context, cityWeatherObserver);
        }
        if (configObserver != null) {
            WeatherDataUnitManager.getInstance().registerUnitObserver(context, configObserver);
        }
        updateWeather(null, timeView, dateWeatherView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
        }
        if (cityWeatherObserver != null) {
            CityWeatherManager.getInstance().unregisterCityWeatherObserver(context, cityWeatherObserver);
        }
        if (configObserver != null) {
            WeatherDataUnitManager.getInstance().unregisterUnitObserver(context, configObserver);
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(101);
        }
    }

    /**
     * Private preferences file holding the chosen default widget type.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_default_widget", Context.MODE_PRIVATE);
    }

    /**
     * A stored type always wins. Otherwise the method picks a type, persists it and broadcasts it
     * through setDefaultWidgetType. When the feature check passes, the choice is the parity of the
     * current millisecond time: even gives 0 and odd gives 1. When it fails, the type is 0.
     */
    public static int getDefaultWidgetType(Context context) {
        if (getPrefs(context).contains("KEY_DEFAULT_WIDGET_TYPE")) {
            return getPrefs(context).getInt("KEY_DEFAULT_WIDGET_TYPE", 0);
        }
        if (LauncherFeature.HandleWidgetChange.isVersionSatisfied(context)) {
            // Pick one of the two widget types at random
            if (System.currentTimeMillis() % 2 == 0) {
                setDefaultWidgetType(context, 0);
                return 0;
            } else {
                setDefaultWidgetType(context, 1);
                return 1;
            }
        } else {
            setDefaultWidgetType(context, 0);
            return 0;
        }
    }

    /**
     * apply() writes asynchronously. The broadcast goes through the application context, so every
     * attached instance's receiver rebuilds its children with the new type. The broadcast also
     * fires when this is first called from getDefaultWidgetType during construction.
     */
    public static void setDefaultWidgetType(Context context, int value) {
        getPrefs(context).edit().putInt("KEY_DEFAULT_WIDGET_TYPE", value).apply();
        Intent intent = new Intent("com.renrafen.launcher.ACTION_CHANGE_DEFAULT_WIDGET_TYPE");
        intent.putExtra("type", value);
        LauncherApplication.getContext().sendBroadcast(intent);
        FirebaseStatistics.getInstance(context).reportUserProperties(context, "using_default_widget");
    }


    /**
     * Checks only this view's own visibility and alpha, not those of its ancestors.
     */
    private boolean isVisibleOnScreen() {
        return getVisibility() == VISIBLE && getAlpha() != 0;
    }

    /**
     * Clears any pending tick first, so at most one loop message is queued. It restarts the loop
     * immediately only when the view is visible; otherwise the loop stays stopped.
     */
    public void scheduleRefresh() {
        refreshHandler.removeMessages(101);
        if (isVisibleOnScreen()) {
            refreshHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Ticks the time views, then re-posts itself aligned to the next interval boundary. With an
     * interval of 1000 and now ending in 12345 ms, now % 1000 = 345, so the next tick comes in 655
     * ms. Once the view becomes invisible, no message is posted and the loop ends until
     * scheduleRefresh runs again.
     */
    private void refreshAndSchedule() {
        startTimeWidgets(timeView, dateWeatherView);
        if (isVisibleOnScreen()) {
            long now = System.currentTimeMillis();
            // Delay until the next whole interval boundary
            long next = refreshIntervalMillis - (now % refreshIntervalMillis);
            refreshHandler.sendEmptyMessageDelayed(101, next);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        scheduleRefresh();
    }

    /**
     * Static, and holds the view only weakly, so queued messages do not keep a detached view
     * alive. A message arriving after the view has been collected is dropped.
     */
    private static class RefreshHandler extends Handler {

        private final WeakReference<ClockWeatherView> viewRef;

        private RefreshHandler(ClockWeatherView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockWeatherView clock = viewRef.get();
            if (clock != null) {
                switch (msg.what) {
                    case 101:
                        clock.refreshAndSchedule();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the time child. getInteractiveMills sets the handler loop interval and must
     * return a positive value. startTicking must tolerate being called repeatedly, because the
     * receiver, the loop and attach all call it.
     */
    public interface TimeClickable {
        void startTicking();

        long getInteractiveMills();

        void setOnTimeClickListener(OnClickListener listener);
    }

    /**
     * Implemented by the child showing the date. refreshDate is called on attach and whenever the
     * receiver sees the day change.
     */
    public interface DateClickable {
        void refreshDate();

        void setOnDateClickListener(OnClickListener listener);
    }

    /**
     * Implemented by the child showing weather. updateWeather receives only a non-null
     * CityWeather.
     */
    public interface WeatherClickable {
        void updateWeather(CityWeather cityWeather);

        void setOnWeatherClickListener(OnClickListener listener);
    }
}
