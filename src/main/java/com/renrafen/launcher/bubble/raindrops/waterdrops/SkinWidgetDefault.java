/*
 * Runs the skin's default widget, which shows time, date, temperature and a weather icon. onCreate
 * registers a time receiver, inflates the layout, and sets the font, tap handlers and weather icon
 * adapter. It also subscribes to CityWeather updates through ProtocolManager. The latest
 * current-city weather is kept in mCityWeather, and refreshData redraws clock and weather only
 * between onStart and onStop. onDestroy removes the receiver and the subscription that onCreate
 * made.
 */
package com.renrafen.launcher.bubble.raindrops.waterdrops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.launcher.lib.protocol.skin.view.AbsSkinDefaultWidget;
import com.renrafen.lib.tools.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class SkinWidgetDefault extends AbsSkinDefaultWidget implements ProtocolManager.IProtocolObserver {

    private TimeTickerReceiver mTimeReceiver;
    private ImageView mIvWeatherIcon;
    private TextView mTvTime;
    private TextView mTvDate;
    private LinearLayout mLlOtherInfo;
    private TextView mTvTemp;
    /**
     * True only from onStart until onStop. refreshData checks it, so weather that arrives while
     * the widget is stopped is stored but not drawn until the next onStart.
     */
    private boolean mNeedRefresh = false;
    private IWeatherIconAdapter mIconAdapter;
    /**
     * Null until the first current-city weather arrives, and refreshWeather shows its fallback
     * until then.
     */
    private CityWeather mCityWeather;
    private LinearLayout mLlWeatherClick;

    public SkinWidgetDefault(Context context, Context selfResourceContext) {
        super(context, selfResourceContext);
    }

    /**
     * Order matters: the layout must be set before findViews, and findViews must run before
     * initData and initEvent, which use the found views. The weather requested in initProtocol is
     * stored, but it is drawn only once onStart sets mNeedRefresh.
     */
    @Override
    public void onCreate(int latticeX, int latticeY, int spanX, int spanY) {
        mTimeReceiver = new TimeTickerReceiver(this);
        mTimeReceiver.register(getSelfContext());
        setContentView(R.layout.app_g1n9_bubble_skin_widget);
        findViews();
        initData();
        initProtocol();
        initEvent();
        initWeatherConfig();
    }

        /**
         * Loads the font from a named file through ToolUtils and applies it only to the time text.
         */
        private void initData() {
            Typeface typeface = ToolUtils.getTypeface(getSelfContext(), "Helvetica_LT_45_Light.ttf");
            mTvTime.setTypeface(typeface);
        }

    /**
     * Creates the adapter only if this widget has none, then passes it to WeatherData's static
     * setter. Every case assigns a drawable, so the cloudy value set first is always replaced. For
     * example, code 2 with isDay false gives the cloudy night drawable, code 35 matches that
     * group, and -999 or any unlisted code gives the unknown drawable.
     */
    private void initWeatherConfig() {
        if (mIconAdapter == null) {
            mIconAdapter = new IWeatherIconAdapter() {
                @Override
                public int getIconRes(Context context, int conditionCode, boolean isDay) {
                    int showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_cloudy_d;
                    switch (conditionCode) {
                        case 1:
                        case 20:
                        case 21:
                        case 33:
                        case 39:
                            showWeatherIconRes = isDay ? R.drawable.app_g1n9_bubble_wic_clear_d : R.drawable.app_g1n9_bubble_wic_clear_n;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 34:
                        case 36:
                        case 38:
                            showWeatherIconRes = isDay ? R.drawable.app_g1n9_bubble_wic_cloudy_d : R.drawable.app_g1n9_bubble_wic_cloudy_n;
                            break;
                        case 12:
                        case 14:
                        case 15:
                        case 18:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_rain;
                            break;
                        case 13:
                        case 40:
                        case 42:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_rain;
                            break;

                        case 5:
                        case 11:
                        case 37:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_fog_mist;
                            break;

                        case 16:
                        case 17:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_thunder;
                            break;

                        case 19:
                        case 22:
                        case 23:
                        case 24:
                        case 29:
                        case 43:
                        case 44:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_snow;
                            break;

                        case 25:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_hail;
                            break;

                        case 26:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_sleet;
                            break;

                        case 30:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_very_hot;
                            break;

                        case 31:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_very_cold;
                            break;

                        case 32:
                        case 41:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_storm;
                            break;

                        case 35:
                            showWeatherIconRes = isDay ? R.drawable.app_g1n9_bubble_wic_cloudy_d : R.drawable.app_g1n9_bubble_wic_cloudy_n;
                            break;
                        case -999:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_unknow;
                            break;
                        default:
                            showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_unknow;
                            break;
                    }
                    return showWeatherIconRes;
                }
            };
            WeatherData.setWeatherIconAdapter(mIconAdapter);
        }
    }

    /**
     * Registers as a CityWeather observer, then requests the current city's weather. onSuccess
     * passes the result to onUpdate just as an observer update would, and an error is only logged,
     * so the fallback display stays.
     */
    private void initProtocol() {
        ProtocolManager.getInstance().registerSubject(CityWeather.class, this);
        ProtocolManager.getInstance().requestProtocolData(CityWeather.class,
                1,
                new CityWeather.BundleBuilder().setCurrent(true).build(),
                new ProtocolManager.IProtocolDataResult() {
                    @Override
                    public void onSuccess(IProtocol protocol) {
                        Debug.showLog("load data onSuccess");
                        onUpdate(SkinWidgetDefault.this, protocol);
                    }

                    @Override
                    public void onError(int errorType, String errorDes) {
                        Debug.showLog("load data onError");
                    }

                    @Override
                    public void onComplete() {
                        Debug.showLog("load data onComplete");

                    }
                });
    }

    /**
     * Each tap sends a request with code 2 and no bundle or callback, for the clock, weather or
     * calendar protocol depending on the view tapped. Nothing here handles a result.
     */
    private void initEvent() {
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(ClockProtocol.class, 2, null, null);
            }
        });
        mLlWeatherClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(CityWeather.class, 2, null, null);
            }
        });
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolManager.getInstance().requestProtocolData(CalendarProtocol.class, 2, null, null);
            }
        });

    }

    /**
     * Must run after setContentView, because before that findViewById returns null and the later
     * steps would fail on null views.
     */
    private void findViews() {
        mIvWeatherIcon = findViewById(R.id.iv_skin_weather_icon);
        mTvTime = findViewById(R.id.tv_skin_time);
        mLlOtherInfo = findViewById(R.id.ll_other_info);
        mTvDate = findViewById(R.id.tv_skin_date);
        mTvTemp = findViewById(R.id.tv_skin_weather_temp);
        mLlWeatherClick = findViewById(R.id.ll_weather_click);
    }

    @Override
    public void onStart() {
        mNeedRefresh = true;
        refreshData();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        mNeedRefresh = false;
    }

    @Override
    public void onDestroy() {
        mTimeReceiver.unregister(getSelfContext());
        ProtocolManager.getInstance().unregisterSubject(CityWeather.class, this);
    }

    @Override
    public void onLatticeChange(int latticeSpanX, int latticeSpanY, int updateWidth, int updateHeight,
                                int latticeWidth, int latticeHeight) {
    }
    @Override
    public void onUpdate(ProtocolManager.IProtocolObserver observer, IProtocol protocol) {
        if (protocol instanceof CityWeather && ((CityWeather) protocol).isCurrent) {
            mCityWeather = (CityWeather) protocol;
            refreshData();
        }
        Debug.showLog("IProtocolObserver onUpdate " + protocol);
    }
    /**
     * Redraws the clock and weather together, never one alone, and does nothing while the widget
     * is stopped.
     */
    public void refreshData() {
        if (mNeedRefresh) {
            refreshTime();
            refreshWeather();
        }
    }

    /**
     * Formats with the US locale: the date as full weekday, short month and two-digit day, and the
     * time as 24-hour hours and minutes. Each text uses its own new Date.
     */
    private void refreshTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        String dateStr = simpleDateFormat.format(new Date());
        mTvDate.setText(dateStr);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm", Locale.US);
        String timeStr = simpleDateFormat1.format(new Date());
        mTvTime.setText(timeStr);

    }

    /**
     * Shows N/A and the unknown icon unless weather is stored, isCurrent() is true, weatherData is
     * present and canUse is set. Otherwise it shows the temperature followed by WeatherData's
     * shared unit string, plus the condition's icon.
     */
    public void refreshWeather() {

        String tempStr = "N/A";
        int showWeatherIconRes = R.drawable.app_g1n9_bubble_wic_unknow;
        if (mCityWeather != null && mCityWeather.isCurrent() && mCityWeather.weatherData != null && mCityWeather.weatherData.canUse) {
            WeatherData.CurrentConditions currentConditions = mCityWeather.weatherData.currentConditions;
            tempStr = currentConditions.showTemperature(getSelfContext()) + WeatherData.sTempUnit;
            showWeatherIconRes = currentConditions.showWeatherIconRes(getSelfContext());
        }
        mTvTemp.setText(tempStr);
        mIvWeatherIcon.setImageResource(showWeatherIconRes);
    }
}
