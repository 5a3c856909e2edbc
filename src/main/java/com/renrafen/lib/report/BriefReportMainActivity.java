/*
 * Shows a full-screen morning or evening weather brief with a native ad below it. onCreate reads
 * the report type from the intent, derives from the weekday whether to show one day, a Saturday
 * and Sunday pair or a seven-day trend chart, inflates the matching ViewStub and then asks for the
 * current city's weather. Usable cached data is bound at once; otherwise a refresh is requested,
 * and the page closes if that returns nothing. Each bind fills texts straight away but reveals
 * temperatures only in a 2.5 second delayed task that onPause cancels and onResume posts again.
 * Lifecycle events, clicks, the home key and a foreground timeout are forwarded to
 * ReportManger.reportListener, and the ad is reloaded on resume when it failed or is an hour old.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.icon.realism.RealismWeatherIconAdapter;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle hooks and listener callbacks all pass reportType and forecastType, so both are set by
 * readIntentExtras before any view is built or any callback can run.
 */
public class BriefReportMainActivity extends AppCompatActivity implements View.OnClickListener {

    private static String logTag = BriefReportMainActivity.class.getName();
    /**
     * Same object as this, kept so anonymous listeners and the inner handler can hand the activity
     * to callbacks.
     */
    private Activity activity;

    private FrameLayout backgroundLayout;
    private TextView reportTypeView;
    private TextView locationView;
    private TextView gotButton;
    private TextView moreDetailView;
    /**
     * Only one of these three stubs is inflated by initViews, chosen by forecastType;
     * bindTwoDayView may later inflate the one-day stub as a fallback.
     */
    private ViewStub oneDayStub;
    private ViewStub twoDayStub;
    private ViewStub oneWeekStub;
    /**
     * 1 for a single day, 2 for the Saturday and Sunday pair, 7 for the seven-day trend chart; set
     * once from resolveForecastType and used to pick both the layout and the bind method.
     */
    private int forecastType;
    /**
     * Drawn by drawTrendChart for the seven-day view only, and recycled in onDestroy only when
     * forecastType is 7.
     */
    private Bitmap trendBitmap;
    /**
     * 0 is the morning report and 1 the evening one, as the subscribe texts and the preference
     * switches chosen for each show; read from the report_type extra.
     */
    @ReportManger.BRIEF_REPORT_TYPE
    private int reportType;
    /**
     * Carries the delayed 1001 message that signals the foreground timeout.
     */
    private ReportHandle reportHandle;
    private ViewGroup adContainer;
    private ImageView closeButton;
    private LinearLayout subscribeLayout;
    private IWeatherIconAdapter iconAdapter;
    private CheckedTextView subscribeCheckBox;
    private ImageView appIconView;
    private TextView appNameView;
    private LinearLayout appInfoLayout;
    /**
     * adLoading is true from the request until a loaded or failed callback; adLoaded becomes true
     * only after an ad was placed on a page that is not finishing, and false after a failure.
     */
    private boolean adLoading, adLoaded;
    /**
     * False until the first onResume finishes, so the reload check skips the resume that directly
     * follows onCreate, while the first request is still in flight.
     */
    private boolean resumedOnce;
    /**
     * Keeps homeKeyReceiver from being registered twice, since onCreate and onResume both call
     * registerCloseReceiver and onPause clears the flag after unregistering.
     */
    private boolean receiverRegistered;
    /**
     * Wall-clock time of the last ad placement, compared with a one-hour limit in onResume.
     */
    private long lastAdLoadTime;
    private boolean pendingAdReload;
    /**
     * Lets onReportShow fire only on the first gain of window focus.
     */
    private boolean firstFocus = true;
    /**
     * True between onResume and onPause; notifyAdShown needs both this and adLoaded.
     */
    private boolean isResumed;
    /**
     * The delayed reveal task of the latest bind, kept so onPause can cancel it and onResume can
     * post it again.
     */
    private Runnable pendingUpdate;
    private Handler uiHandler = new Handler();

    /**
     * Mirrors the subscribe row; it starts checked and each click flips it and writes the matching
     * morning or night switch.
     */
    private boolean subscribeChecked = true;

    /**
     * Closes the page when the system sends ACTION_CLOSE_SYSTEM_DIALOGS with the reason extra
     * homekey; broadcasts with any other reason are ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        String reasonExtra = "reason";
        String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // Press home key
                final String reason = intent.getStringExtra(reasonExtra);
                // The listener is told before finish is called, with the same report and forecast
                // types as every other callback.
                if (TextUtils.equals(reason, homeKeyValue)) {
                    ReportManger.reportListener.onHomeKeyPressed(activity, reportType, forecastType);

                    BriefReportMainActivity.this.finish();
                }
            }
        }
    };


    /**
     * The steps run in this order for a reason: extras must be read before initViews, which picks
     * the stub from forecastType, and initViews must find the views before setupContent and the ad
     * callbacks write into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.lib_report_activity_briefreport);
        registerCloseReceiver();
        readIntentExtras();
        createIconAdapter();
        initViews();
        setupContent();
        loadNativeAd();

        ReportManger.reportListener.onReportCreate(activity, reportType, forecastType);
    }

    private void readIntentExtras() {
        // A missing extra yields 0, which is handled as the morning report everywhere below.
        reportType = getIntent().getIntExtra("report_type", 0);
        forecastType = resolveForecastType(reportType);
    }

    private void registerCloseReceiver() {
        if (!receiverRegistered) {
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            receiverRegistered = true;
        }
    }

    private void createIconAdapter() {
        // Passed to showWeatherIconRes wherever a bind method or the trend chart picks a weather
        // icon resource.
        iconAdapter = new RealismWeatherIconAdapter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Every focus change is forwarded, but onReportShow only on the first gain, so later gains
        // after losing focus do not repeat it.
        ReportManger.reportListener.onWindowFocusChanged(activity, hasFocus, reportType, forecastType);
        if (firstFocus && hasFocus) {
            ReportManger.reportListener.onReportShow(activity, reportType, forecastType);
            firstFocus = false;
        }
    }

    /**
     * Builds the view id map, starts the request and marks adLoading; results arrive through the
     * listener below, which may run after the page has started finishing.
     */
    private void loadNativeAd() {

        ViewIds viewIds = ReportManger.adViewIds;
        // A host-supplied ViewIds means the host also renders the ad through
        // nativeAdListener.renderNativeAd; otherwise the library's own lib_report_ad ids are used
        // and the ad is drawn here.
        if (viewIds == null) {
            viewIds = new ViewIds.Builder(R.layout.lib_report_ad)
                    .setMainImageId(R.id.iv_briefreport_ad_big_img)
                    .setTitleId(R.id.tv_briefreport_ad_title)
                    .setTextId(R.id.tv_briefreport_ad_desc)
                    .setCallToActionId(R.id.tv_briefreport_ad_ctn)
                    .setIconImageId(R.id.iv_briefreport_ad_icon)
                    .setPrivacyInformationIconImageId(R.id.iv_briefreport_ad_ad_choice)
                    .build();
        }

        String appId = ReportManger.adConfig.getAppId();
        String placementId = ReportManger.adConfig.getSlotId();
        NativeAdLoader loader = new NativeAdLoader(activity, appId, placementId, viewIds, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                adLoading = false;

                // A result for a finishing or destroyed page is dropped without touching the
                // views, and adLoaded keeps its previous value.
                if ((activity != null && activity.isFinishing())
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    //当前页面已经finished 或 destroy
                } else {
                    // The host is told of each load that reaches a live page, whichever side
                    // renders it.
                    if (ReportManger.nativeAdListener != null) {
                        ReportManger.nativeAdListener.onNativeAdLoaded(baseNativeAd);
                    }
                    if (ReportManger.adViewIds != null) {
                        if (ReportManger.nativeAdListener != null) {
                            ReportManger.nativeAdListener.renderNativeAd(baseNativeAd, adContainer);
                        }
                    } else {
                        // Default path: create the ad view for the container, fill it, hand the
                        // big image, icon and call-to-action views to prepare, then replace
                        // whatever ad the container showed before.
                        View adView = baseNativeAd.createAdView(adContainer);
                        View imageView = adView.findViewById(R.id.iv_briefreport_ad_big_img);
                        View icon = adView.findViewById(R.id.iv_briefreport_ad_icon);
                        View callToActionView = adView.findViewById(R.id.tv_briefreport_ad_ctn);

                        baseNativeAd.renderAdView(adView);
                        baseNativeAd.prepare(adView, Arrays.asList(imageView, icon, callToActionView));

                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }

                    // Recording the time lets onResume reload the ad once it is an hour old;
                    // notifyAdShown reports it now only if the page is already resumed.
                    adLoaded = true;
                    lastAdLoadTime = System.currentTimeMillis();
                    notifyAdShown();
                }
            }

            @Override
            public void onNativeAdFailed(String error) {
                if (ReportManger.nativeAdListener != null) {
                    ReportManger.nativeAdListener.onNativeAdFailed(error);
                }
                // Clearing both flags makes any later onResume request a new ad.
                adLoading = false;
                adLoaded = false;

                Log.i("Report_" + logTag, "onNativeAdFailed: " + error);
            }

            @Override
            public void onNativeAdClick(BaseNativeAd baseNativeAd) {
                if (ReportManger.nativeAdListener != null) {
                    ReportManger.nativeAdListener.onNativeAdClick(baseNativeAd);
                }
            }

            @Override
            public void onNativeAdImpression(BaseNativeAd baseNativeAd) {
                if (ReportManger.nativeAdListener != null) {
                    ReportManger.nativeAdListener.onNativeAdImpression(baseNativeAd);
                }
            }

            @Override
            public void onNativeAdRequest(BaseNativeAd baseNativeAd) {
                if (ReportManger.nativeAdListener != null) {
                    ReportManger.nativeAdListener.onNativeAdRequest(baseNativeAd);
                }
            }

        });
        loader.load();
        adLoading = true;
    }

    /**
     * Called both when an ad is placed and on every resume, so the shown event fires for whichever
     * of the two comes last, and again on each later resume while an ad is present.
     */
    private void notifyAdShown() {
        if (isResumed && adLoaded && ReportManger.nativeAdListener != null) {
            ReportManger.nativeAdListener.onAdShown(activity, reportType);
        }
    }

    private void setupContent() {
        // Header text choice: an evening report (reportType 1) on a Wednesday has forecastType 1
        // and gets the tomorrow text, a morning report on Wednesday keeps today's weather, and
        // Friday evening gets the weekend text.
        int dateTextRes = R.string.lib_report_today_weather;
        if (forecastType == 7) {
            dateTextRes = R.string.lib_report_daily_forecast;
        } else if (forecastType == 2) {
            dateTextRes = R.string.lib_report_weekend_forecast;
        } else if (reportType != 0) {
            dateTextRes = R.string.lib_report_tomorrow_forecast;
        }
        reportTypeView.setText(dateTextRes);


        IDataResult<CityWeather> requestCityListener = new IDataResult<CityWeather>() {
            @Override
            public void onResult(Context context, int errorCode, CityWeather data, Bundle metaData) {
                // Cached data that is missing or not usable triggers a fresh request; usable data
                // is bound straight away.
                if (data == null || data.weatherData == null || !data.weatherData.canUse) {
                    refreshCityWeather(data);
                } else {
                    bindCityWeather(data);
                }
            }
        };

        // Binding happens only inside the callback, so the inflated stub keeps its layout defaults
        // until data arrives.
        CityWeatherManager.getInstance().getCurrentCityWeather(requestCityListener);

        // The subscribe row appears only on the first report the screen-off check opened in that
        // slot (its running total is 1).
        if (reportType == 0 &&
                BriefReportPreference.getMorningReportTime(activity) == 1) {
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribeCheckBox.setText(getString(R.string.lib_report_subscribe_morning));
        }
        if (reportType == 1 &&
                BriefReportPreference.getNightReportTime(activity) == 1) {
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribeCheckBox.setText(getString(R.string.lib_report_subscribe_evening));
        }

        // With no app name configured the whole app info row is hidden and appIconRes is not used.
        if (TextUtils.isEmpty(ReportManger.appName)) {
            appInfoLayout.setVisibility(View.GONE);
        } else {
            appNameView.setText(ReportManger.appName);
            appIconView.setImageResource(ReportManger.appIconRes);
        }
    }

    // Weekend report for Friday's evening or Saturday's morning report, weekly report for Sunday's evening report
    private int resolveForecastType(int reportType) {
        // This start value is always replaced by one of the three branches below.
        int forecastType = 7;

        // DAY_OF_WEEK is taken for the current time in the device's default time zone. Examples:
        // Friday evening gives 2, Saturday morning 2, Sunday evening 7, while Saturday evening or
        // Sunday morning give 1.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if ((today == Calendar.FRIDAY && reportType == 1)
                || (today == Calendar.SATURDAY && reportType == 0)) {
            forecastType = 2;
        } else if (today == Calendar.SUNDAY && reportType == 1) {
            forecastType = 7;
        } else {
            forecastType = 1;
        }
        return forecastType;
    }

    /**
     * Asks for new data, treating a null cache like an auto-located city; a null result closes the
     * page rather than leaving the stub empty.
     */
    private void refreshCityWeather(final CityWeather cacheCityWeather) {
        IDataResult<CityWeather> requestCityListener = new IDataResult<CityWeather>() {
            @Override
            public void onResult(Context context, int errorCode, CityWeather data, Bundle bundle) {
                if (data != null) {
                    bindCityWeather(data);
                } else {
                    BriefReportMainActivity.this.finish();
                }
            }
        };
        if (cacheCityWeather == null || cacheCityWeather.isAutoLocationCity()) {
            CityWeatherManager.getInstance().updateLocationCityWeather(true, requestCityListener);
        } else {
            SDKContext.getInstance().getCityWeatherManager().updateCityWeather(cacheCityWeather, true, requestCityListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ReportManger.reportListener.onReportDestroy(activity, reportType, forecastType);

        // Only the seven-day view creates trendBitmap, so other types have nothing to free;
        // isRecycled keeps an already freed bitmap from being recycled again.
        if (forecastType == 7 && trendBitmap != null && !trendBitmap.isRecycled()) {
            trendBitmap.recycle();
        }
    }

    /**
     * Morning reports read the first forecast entry and evening reports the second, so an evening
     * report needs at least two entries; with too few, or with unusable data, the views keep their
     * inflated content and no reveal task is scheduled.
     */
    private void bindOneDayView(WeatherData weatherData) {
        TextView weatherLocation = findViewById(R.id.report_message_tv);
        weatherLocation.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_condensed_light.ttf"));
        TextView highTempView = findViewById(R.id.report_temp_high);
        highTempView.setTypeface(ToolUtils.getTypeface(this, "lib_report_oswald_demibold.ttf"));
        TextView lowTempView = findViewById(R.id.report_temp_low_tv);
        lowTempView.setTypeface(ToolUtils.getTypeface(this, "lib_report_oswald_demibold.ttf"));
        TextView rainFallView = findViewById(R.id.report_rainfall_prob_tv);
        rainFallView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_condensed_light.ttf"));
        ImageView typeView = findViewById(R.id.report_type_img);
        TextView dateTextView = findViewById(R.id.report_date_tv);
        dateTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        dateTextView.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = findViewById(R.id.report_progress);
        final LinearLayout tempLayout = findViewById(R.id.report_temp_layout);
        if (weatherData != null && weatherData.canUse) {
            WeatherData.Day todayForecast = null;
            if (reportType == 0 && weatherData.dayForecast != null && weatherData.dayForecast.size() > 0) {
                todayForecast = weatherData.dayForecast.get(0);
            } else if (reportType == 1 && weatherData.dayForecast != null && weatherData.dayForecast.size() > 1) {
                todayForecast = weatherData.dayForecast.get(1);
            }
            if (todayForecast != null) {
                dateTextView.setText(todayForecast.showObservationTime(activity));
                weatherLocation.setText(todayForecast.dayTime.showTxtShort(activity));
                rainFallView.setText(todayForecast.showProbabilityOfPrecipitation(activity) + "%");
                highTempView.setText(todayForecast.dayTime.showHighTemperature(activity) + "\u00B0");
                lowTempView.setText(todayForecast.dayTime.showLowTemperature(activity) + "\u00B0");
                // Temperatures stay hidden behind the progress bar until the delayed task shows
                // them 2500 ms later.
                tempLayout.setVisibility(View.GONE);
                backgroundLayout.setBackgroundResource(BriefReportManager.getWeatherBackground(todayForecast.dayTime.weatherIcon));
                typeView.setImageResource(todayForecast.dayTime.showWeatherIconRes(activity, iconAdapter));
                // Stored in pendingUpdate so pausing cancels it and resuming posts it again;
                // running it more than once only repeats the same visibility changes.
                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        tempLayout.setVisibility(View.VISIBLE);
                    }
                };
                uiHandler.postDelayed(pendingUpdate, 2500);
            }
        }
    }

    /**
     * Fills the weekend pair; each temperature field shows "/" until the delayed task writes high
     * and low, so 25 and 18 become "25°/18°".
     */
    private void bindTwoDayView(WeatherData weatherData) {
        TextView todayDateTextView = findViewById(R.id.report_day_1_date);
        todayDateTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        TextView todayWeekDayTextView = findViewById(R.id.report_day_1_week);
        todayWeekDayTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        TextView todayMessageTextView = findViewById(R.id.report_day_1_message);
        todayMessageTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        TextView todayTemperatureTextView = findViewById(R.id.report_day_1_temp);
        todayTemperatureTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        TextView todayRainfallProbTextView = findViewById(R.id.report_day_1_rainfall_prob);
        todayRainfallProbTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        ImageView todayTypeImageView = findViewById(R.id.report_day_1_icon);

        TextView tomorrowDateTextView = findViewById(R.id.report_day_2_date);
        tomorrowDateTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        TextView tomorrowWeekDayTextView = findViewById(R.id.report_day_2_week);
        tomorrowWeekDayTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        TextView tomorrowMessageTextView = findViewById(R.id.report_day_2_message);
        tomorrowMessageTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        TextView tomorrowTemperatureTextView = findViewById(R.id.report_day_2_temp);
        tomorrowTemperatureTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        TextView tomorrowRainfallProbTextView = findViewById(R.id.report_day_2_rainfall_prob);
        tomorrowRainfallProbTextView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_light.ttf"));
        ImageView tomorrowTypeImageView = findViewById(R.id.report_day_2_icon);

        final ProgressBar progressBar = findViewById(R.id.report_progress);

        if (weatherData != null && weatherData.canUse) {
            WeatherData.Day todayForecast = null;
            WeatherData.Day tomorrowForecast = null;

            // Slot 0 holds the Saturday entry and slot 1 the Sunday entry; either can be null.
            WeatherData.Day[] days = pickTodayAndTomorrow(weatherData.dayForecast);
            todayForecast = days[0];
            tomorrowForecast = days[1];

            if (todayForecast != null && tomorrowForecast != null) {
                backgroundLayout.setBackgroundResource(BriefReportManager.getWeatherBackground(todayForecast.dayTime.weatherIcon));
                todayTypeImageView.setImageResource(todayForecast.dayTime.showWeatherIconRes(activity, iconAdapter));
                tomorrowTypeImageView.setImageResource(tomorrowForecast.dayTime.showWeatherIconRes(activity, iconAdapter));
                int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // On Saturday, the morning case, the labels read today and tomorrow; on Friday
                // evening the first label uses the alert_tomorrow text and the second the Sunday
                // entry's own observation time.
                if (dayOfWeek == Calendar.SATURDAY) {
                    todayDateTextView.setText(getResources().getString(R.string.today));
                    tomorrowDateTextView.setText(getResources().getString(R.string.alert_tomorrow));
                } else {
                    todayDateTextView.setText(getResources().getString(R.string.alert_tomorrow));
                    tomorrowDateTextView.setText(tomorrowForecast.showObservationTime(activity));
                }
                todayWeekDayTextView.setText(todayForecast.showDayCode(activity));
                todayMessageTextView.setText(todayForecast.dayTime.showTxtShort(activity));
                todayTemperatureTextView.setText("/");
                todayRainfallProbTextView.setText(todayForecast.showProbabilityOfPrecipitation(activity) + "%");

                tomorrowWeekDayTextView.setText(tomorrowForecast.showDayCode(activity));
                tomorrowMessageTextView.setText(tomorrowForecast.dayTime.showTxtShort(activity));
                tomorrowTemperatureTextView.setText("/");
                tomorrowRainfallProbTextView.setText(tomorrowForecast.showProbabilityOfPrecipitation(activity) + "%");

                // Read now into final ints so the delayed task can build the texts without reading
                // the forecast objects again.
                final int todayHighTemp = todayForecast.dayTime.showHighTemperature(activity);
                final int todayLowTemp = todayForecast.dayTime.showLowTemperature(activity);
                final int tomorrowHighTemp = tomorrowForecast.dayTime.showHighTemperature(activity);
                final int tomorrowLowTemp = tomorrowForecast.dayTime.showLowTemperature(activity);

                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        String todayTemperature = todayHighTemp + "\u00B0" + "/" + todayLowTemp + "\u00B0";
                        todayTemperatureTextView.setText(todayTemperature);
                        String tomorrowTemperature = tomorrowHighTemp + "\u00B0" + "/" + tomorrowLowTemp + "\u00B0";
                        tomorrowTemperatureTextView.setText(tomorrowTemperature);
                        progressBar.setVisibility(View.GONE);
                    }
                };
                uiHandler.postDelayed(pendingUpdate, 2500);
            } else {
                // Without both weekend days the page falls back to the one-day layout;
                // showOneDayLayout hides the two-day layout because setVisibility on an inflated
                // ViewStub applies to the view it produced.
                showOneDayLayout();
                bindOneDayView(weatherData);
            }
        }
    }

    // Picks the coming Saturday and Sunday from the forecast
    private WeatherData.Day[] pickTodayAndTomorrow(List<WeatherData.Day> dayForecast) {
        WeatherData.Day today = null;
        WeatherData.Day tomorrow = null;
        // Scans in list order and stops once both days are found, so a repeated weekday seen
        // earlier is replaced. For example, entries Sun, Mon, ..., Sat set tomorrow to that first
        // Sunday and today to the Saturday after it.
        for (WeatherData.Day day : dayForecast) {
            Calendar calendar = Calendar.getInstance();
            // localMills is treated as epoch milliseconds, and the weekday is then read in the
            // device's default time zone.
            calendar.setTimeInMillis(day.localMills);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SATURDAY) {
                today = day;
            } else if (dayOfWeek == Calendar.SUNDAY) {
                tomorrow = day;
            }

            if (today != null && tomorrow != null) {
                break;
            }
        }
        return new WeatherData.Day[]{today, tomorrow};
    }

    /**
     * Hides the gray backdrop, draws the chart at once and shows the bitmap only in the delayed
     * task; if drawing failed before a bitmap existed, the task leaves the progress bar in place.
     */
    private void bindOneWeekView(WeatherData weatherData) {
        final ImageView trendImageView = findViewById(R.id.report_day_trend_img);
        View grayBackground = findViewById(R.id.briefreport_gray_background);
        grayBackground.setVisibility(View.GONE);
        final ProgressBar progressBar = findViewById(R.id.report_progress);

        if (weatherData != null && weatherData.canUse) {
            // 7 is the column limit and true selects real forecast values rather than
            // placeholders.
            drawTrendChart(weatherData, 7, true);

            // 用深色背景
            backgroundLayout.setBackgroundResource(R.drawable.lib_report_bg_night);
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    if (trendBitmap != null) {
                        trendImageView.setImageBitmap(trendBitmap);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            uiHandler.postDelayed(pendingUpdate, 2500);
        }
    }

    /**
     * Paints one column per day into a new bitmap, screen-wide and 196 dp tall: weekday, date,
     * weather icon, high and low labels on two curves with dots, and the rain chance under an
     * umbrella icon at the bottom. Any exception or OutOfMemoryError is printed and swallowed,
     * leaving trendBitmap as far as drawing got.
     */
    private void drawTrendChart(WeatherData weatherData, int totalDays, boolean hasData) {

        try {
            List<WeatherData.Day> days = null;
            int forecastSize = totalDays;
            if (hasData) {
                days = weatherData.dayForecast;
                // With data, the last entry is left out: forecastSize is size minus 1 and is then
                // capped at totalDays. Ten entries give len 7, five entries give len 4, and
                // entries are read from index 0.
                forecastSize = days.size() - 1;
            }
            int len = forecastSize > totalDays ? totalDays : forecastSize;
            // pip holds the precipitation chance of each day in percent.
            int[] high = new int[len], low = new int[len], pip = new int[len];
            // Start values lie outside any normal temperature, so the first day sets both
            // extremes.
            int maxTemp = -999, minTemp = 999;
            if (hasData) {
                for (int i = 0; i < len; i++) {
                    WeatherData.Day day = days.get(i);
                    WeatherData.DayOrNightTime dayTime = day.dayTime;
                    final int highTemperature = dayTime.showHighTemperature(activity);
                    maxTemp = (highTemperature > maxTemp) ? highTemperature : maxTemp;
                    final int lowTemperature = dayTime.showLowTemperature(activity);
                    minTemp = (lowTemperature < minTemp) ? lowTemperature : minTemp;
                    high[i] = highTemperature;
                    low[i] = lowTemperature;
                    pip[i] = day.showProbabilityOfPrecipitation(activity);
                }
            }

            final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

            int height = dpToPx(196);
            // Column width is truncated; 1080 px over 7 columns gives 154 px each, leaving 2 px
            // unused on the right.
            int width = (int) (1.0 * screenWidth / len);

            // ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
            trendBitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(trendBitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xffffffff);
            Paint pCurve = new Paint(Paint.ANTI_ALIAS_FLAG);
            pCurve.setStrokeWidth(dpToPx(1.0f));
            pCurve.setStyle(Paint.Style.STROKE);
            Paint pi = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint pText = new Paint();
            pText.setColor(0xffffffff);
            pText.setAntiAlias(true);

            Path pathHigh = new Path();
            Path pathLow = new Path();

            // Vertical order from the top: weekday text, date 7 dp below it, the icon, then the
            // curve band, with the rain chance and umbrella anchored to the bottom edge.
            int weekTop = dpToPx(13);
            int weekSize = dpToPx(10);
            int dateTop = dpToPx(7) + weekTop + weekSize;
            int dateSize = dpToPx(10);
            int iconGap = dpToPx(5);
            int iconSize = dpToPx(28);
            int tempGap = dpToPx(6);
            int tempSize = dpToPx(10);
            int rainIconSize = dpToPx(12);
            int rainGap = dpToPx(6);
            int rainSize = dpToPx(12);
            int rainBottom = dpToPx(8);
            // top of the temperature curves
            int tempTop = dateTop + dateSize + iconGap + iconSize + tempGap * 2 + tempSize;
            // pixels per degree between the highest and the lowest temperature
            int space = (int) ((height - (tempGap * 2 + tempTop + tempSize + rainGap * 2 + rainIconSize + rainSize + rainBottom)) * 1.0 / (maxTemp - minTemp));
            // Each y maps a temperature into the band below tempTop: maxTemp lands on tempTop and
            // each degree lower moves space pixels down. With maxTemp 30 and space 8, a 25° high
            // sits 40 px below tempTop. Both paths start at the centre of column 0.
            pathHigh.moveTo(width / 2, (maxTemp - high[0]) * space + tempTop);
            pathLow.moveTo(width / 2, (maxTemp - low[0]) * space + tempTop);
            // For each column the curves are extended and drawn whole again, so earlier segments
            // are painted over themselves, and the texts and icons of column i are drawn.
            for (int i = 0; i < len; i++) {
                String date = "";
                String day = "";
                WeatherData.DayOrNightTime dayTime = null;
                if (hasData) {
                    WeatherData.Day aDay = days.get(i);
                    dayTime = aDay.dayTime;
                    // An observationTime that does not parse as yyyy-MM-dd leaves date and day
                    // empty, so that column gets no header text.
                    try {
                        final SimpleDateFormat format_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        final Date dateObj = format_yyyy_MM_dd.parse(aDay.observationTime);
                        date = new SimpleDateFormat(ToolUtils.getDateFormat(activity), Locale.getDefault()).format(dateObj);
                        day = new SimpleDateFormat("EEE", Locale.getDefault()).format(dateObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    date = "--";
                    day = "--";
                }
                pText.setTextSize(weekSize);
                pText.setTypeface(ToolUtils.getTypeface(activity, "lib_report_roboto_medium.ttf"));
                // Text is centred in its column: left = width * i + (width - text width) / 2; for
                // column 2 of 154 px and a 40 px label, left is 308 + 57 = 365.
                float weekLeft = (float) (width * i + (width - pText.measureText(day)) * 1.0 / 2.0);
                canvas.drawText(day, weekLeft, weekTop + weekSize, pText);

                pText.setTypeface(ToolUtils.getTypeface(activity, "lib_report_roboto_light.ttf"));
                pText.setTextSize(dateSize);
                float dateLeft = (float) (width * i + (width - pText.measureText(date)) / 2.0);
                float dateBaseTop = dateTop + dateSize;
                canvas.drawText(date, dateLeft, dateBaseTop, pText);


                float iconTop = iconGap + dateBaseTop;
                float iconLeft = (float) (width * i + (width - iconSize) / 2.0);
                // The icon box is iconSize wide and 83 percent of it tall, rounded down: an 84 px
                // iconSize gives a box of 84 by 69.
                Rect dayIconRect = new Rect((int) iconLeft, (int) iconTop, (int) (iconLeft + iconSize), (int) (iconTop + iconSize * 83 / 100));
                BitmapDrawable dayIconDrawable = (BitmapDrawable) getResources().getDrawable(dayTime.showWeatherIconRes(activity, iconAdapter));
                Bitmap dayIconBitmap = null;
                if (dayIconDrawable != null) {
                    dayIconBitmap = dayIconDrawable.getBitmap();
                }
                if (dayIconBitmap != null) {
                    canvas.drawBitmap(dayIconBitmap, null, dayIconRect, pi);
                }

                float valuePaddingX = (float) (width * i + width / 2.0);

                float valuePaddingY = (maxTemp - high[i]) * space + tempTop;
                // Column 0 adds no segment because the paths already start at its point.
                if (i != 0) {
                    pathHigh.lineTo(valuePaddingX, valuePaddingY);
                    pCurve.setColor(0xFFFF4949);
                    canvas.drawPath(pathHigh, pCurve);
                }
                pText.setTypeface(ToolUtils.getTypeface(activity, "lib_report_roboto_regular.ttf"));
                pText.setTextSize(tempSize);
                float higherTempLeft = (float) (width * i + (width - pText.measureText(high[i] + "°")) * 1.0 / 2.0);
                // The high label sits tempGap above its point and the low label tempGap plus its
                // text size below, keeping both clear of the curves.
                float higherTempBaseTop = valuePaddingY - tempGap;
                if (hasData) {
                    canvas.drawText(high[i] + "°", higherTempLeft, higherTempBaseTop, pText);
                }

                valuePaddingX = (float) (width * i + width / 2.0);
                valuePaddingY = (maxTemp - low[i]) * space + tempTop;
                if (i != 0) {
                    pathLow.lineTo(valuePaddingX, valuePaddingY);
                    pCurve.setColor(0xFF3CB4DC);
                    canvas.drawPath(pathLow, pCurve);
                }

                pText.setTextSize(tempSize);
                float lowerTempLeft = (float) (width * i + (width - pText.measureText(low[i] + "°")) * 1.0 / 2.0);
                float lowerTempBaseTop = valuePaddingY + tempGap + tempSize;
                if (hasData) {
                    canvas.drawText(low[i] + "°", lowerTempLeft, lowerTempBaseTop, pText);
                }

                pText.setTypeface(ToolUtils.getTypeface(activity, "lib_report_roboto_light.ttf"));
                pText.setTextSize(rainSize);
                float rainLeft = (float) (width * i + (width - pText.measureText(hasData ? pip[i] + "%" : "--")) / 2.0);
                // The rain text baseline is rainBottom above the bitmap's bottom edge; the
                // umbrella box ends rainGap above the top of that text.
                canvas.drawText(hasData ? pip[i] + "%" : "--", rainLeft, height - rainBottom, pText);


                float rainIconLeft = (float) (width * i + (width - rainIconSize) / 2.0);
                float rainIconTop = height - rainBottom - rainSize - rainGap - rainIconSize;
                Rect rainIconRect = new Rect((int) rainIconLeft, (int) rainIconTop, (int) (rainIconLeft + rainIconSize), (int) (rainIconTop + rainIconSize));
                BitmapDrawable rainDrawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.lib_report_ic_umbrella);
                Bitmap rainBitmap = null;
                if (dayIconDrawable != null) {
                    rainBitmap = rainDrawable.getBitmap();
                }
                if (rainBitmap != null) {
                    canvas.drawBitmap(rainBitmap, null, rainIconRect, pi);
                }
            }

            // Dots are drawn after all curves so they sit on top; all dots use the same white
            // paint, so the reverse order gives the same picture.
            for (int i = len - 1; i >= 0; i--) {
                float pointX = (float) (width * i + width / 2.0);
                float pointYLow = (maxTemp - low[i]) * space + tempTop;
                canvas.drawCircle(pointX, pointYLow, dpToPx(3.0f), p);
                float pointYHigh = (maxTemp - high[i]) * space + tempTop;
                canvas.drawCircle(pointX, pointYHigh, dpToPx(3.0f), p);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * The integer result is also used for stroke widths and dot radii in the chart.
     */
    private int dpToPx(float dp) {
        return ToolUtils.dpToPx(activity, dp);
    }

    /**
     * Dispatches by forecastType to match the stub initViews inflated, with the same one-day
     * default for unknown values, then shows the city name.
     */
    private void bindCityWeather(CityWeather data) {
        WeatherData weatherData = data.weatherData;
        switch (forecastType) {
            case 1:
                bindOneDayView(weatherData);
                break;
            case 2:
                bindTwoDayView(weatherData);
                break;
            case 7:
                bindOneWeekView(weatherData);
                break;
            default:
                bindOneDayView(weatherData);
                break;
        }
        locationView.setText(data.cityData.cityName);
    }

    @Override
    protected void onResume() {
        // The reload check reads resumedOnce before it is set, so the first resume after onCreate
        // never reloads; later resumes reload after a failure or after 3,600,000 ms.
        super.onResume();
        ReportManger.reportListener.onReportResume(activity, reportType, forecastType);
        registerCloseReceiver();
        // reload the ad when it failed or is older than an hour
        if (resumedOnce && !adLoading && (!adLoaded
                || System.currentTimeMillis() - lastAdLoadTime >= 60 * 60 * 1000)) {

            pendingAdReload = true;
            loadNativeAd();
        }
        resumedOnce = true;
        // Posts again the reveal task that onPause cancelled; it is null until a bind has
        // scheduled one.
        if (pendingUpdate != null) {
            uiHandler.postDelayed(pendingUpdate, 2500);
        }

        isResumed = true;
        // Each resume restarts the timeout and onPause removes it, so onReportTimeout fires only
        // after ReportManger.timeout ms of unbroken foreground time.
        reportHandle.sendEmptyMessageDelayed(1001, ReportManger.timeout);

        // Runs after isResumed is set, so an ad that loaded while the page was paused is reported
        // now.
        notifyAdShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportHandle.removeMessages(1001);

        isResumed = false;

        ReportManger.reportListener.onReportPause(activity, reportType, forecastType);
        // Unregistered on every pause and registered again on resume, so the home key is only
        // watched while the page is in front.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            receiverRegistered = false;
        }
        if (uiHandler != null && pendingUpdate != null) {
            uiHandler.removeCallbacks(pendingUpdate);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        ReportManger.reportListener.onReportStart(activity, reportType, forecastType);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ReportManger.reportListener.onReportStop(activity, reportType, forecastType);

    }

    private void showOneDayLayout() {
        // Inflating a ViewStub a second time throws, so each of these three methods may only run
        // for a stub not inflated yet.
        oneDayStub.inflate();
        oneDayStub.setVisibility(View.VISIBLE);
        twoDayStub.setVisibility(View.GONE);
        oneWeekStub.setVisibility(View.GONE);
    }

    private void showTwoDayLayout() {
        twoDayStub.inflate();
        twoDayStub.setVisibility(View.VISIBLE);
        oneDayStub.setVisibility(View.GONE);
        oneWeekStub.setVisibility(View.GONE);
    }

    private void showOneWeekLayout() {
        oneWeekStub.inflate();
        oneWeekStub.setVisibility(View.VISIBLE);
        oneDayStub.setVisibility(View.GONE);
        twoDayStub.setVisibility(View.GONE);
    }


    /**
     * Must run after readIntentExtras because the stub choice depends on forecastType; it also
     * creates the timeout handler that onResume uses.
     */
    private void initViews() {
        reportHandle = new ReportHandle();
        ToolUtils.setStatusBarTransparent(this);

        oneDayStub = findViewById(R.id.view_stub_brief_one_day);
        oneWeekStub = findViewById(R.id.view_stub_brief_one_week);
        twoDayStub = findViewById(R.id.view_stub_brief_two_day);
        subscribeLayout = findViewById(R.id.weather_report_layout);
        subscribeCheckBox = findViewById(R.id.report_checkedTv);
        subscribeCheckBox.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));
        backgroundLayout = findViewById(R.id.report_bg_layout);
        reportTypeView = findViewById(R.id.report_type_tv);
        reportTypeView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_medium.ttf"));
        locationView = findViewById(R.id.report_location_tv);
        locationView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_regular.ttf"));

        gotButton = findViewById(R.id.report_got_tv);
        moreDetailView = findViewById(R.id.report_more_detail_tv);
        moreDetailView.setTypeface(ToolUtils.getTypeface(this, "lib_report_roboto_medium.ttf"));
        adContainer = findViewById(R.id.ad_root);
        closeButton = findViewById(R.id.lib_report_img_close);
        appIconView = findViewById(R.id.briefreport_app_icon);
        appNameView = findViewById(R.id.briefreport_app_name);
        appInfoLayout = findViewById(R.id.briefreport_app_info);

        CardView cardView = findViewById(R.id.lib_report_card_container);
        // Raising the close button above the card's elevation keeps it drawn over the card on API
        // 21 and later, where translationZ takes effect.
        ViewCompat.setTranslationZ(cardView, 1.f);
        ViewCompat.setTranslationZ(closeButton, 2.f);

        subscribeCheckBox.setOnClickListener(this);
        gotButton.setOnClickListener(this);
        moreDetailView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        switch (forecastType) {
            case 1:
                showOneDayLayout();
                break;
            case 2:
                showTwoDayLayout();
                break;
            case 7:
                showOneWeekLayout();
                break;
            default:
                showOneDayLayout();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The close, got-it and more-detail views each report their click and then finish the
        // page; the subscribe row toggles without closing.
        if (v.getId() == R.id.lib_report_img_close) {
            ReportManger.reportListener.onCloseClick(activity, reportType, forecastType);
            this.finish();
        } else if (v.getId() == R.id.report_got_tv) {
            ReportManger.reportListener.onGotItClick(activity, reportType, forecastType);
            this.finish();
        } else if (v.getId() == R.id.report_more_detail_tv) {
            ReportManger.reportListener.onMoreDetailClick(activity, reportType, forecastType);
            this.finish();
        } else if (v.getId() == R.id.report_checkedTv) {
            // Each toggle swaps the left drawable, sized to its own minimum bounds as
            // setCompoundDrawables requires, and saves the choice for this report's slot:
            // reportType 0 the morning switch, any other value the night switch.
            if (subscribeChecked) {
                subscribeCheckBox.setChecked(false);
                Drawable unSelect = ContextCompat.getDrawable(activity, R.drawable.lib_report_bg_unselect);
                unSelect.setBounds(0, 0, unSelect.getMinimumWidth(), unSelect.getMinimumHeight());
                subscribeCheckBox.setCompoundDrawables(unSelect, null, null, null);
                if (reportType == 0) {
                    BriefReportPreference.setMorningSwitchOn(activity, false);
                } else {
                    BriefReportPreference.setNightSwitchOn(activity, false);
                }
                subscribeChecked = false;
            } else {
                subscribeCheckBox.setChecked(true);
                Drawable select = ContextCompat.getDrawable(activity, R.drawable.lib_report_bg_select);
                select.setBounds(0, 0, select.getMinimumWidth(), select.getMinimumHeight());
                subscribeCheckBox.setCompoundDrawables(select, null, null, null);
                if (reportType == 0) {
                    BriefReportPreference.setMorningSwitchOn(this, true);
                } else {
                    BriefReportPreference.setNightSwitchOn(this, true);
                }
                subscribeChecked = true;
            }
        }
    }

    // Back is only reported; the page stays open
    @Override
    public void onBackPressed() {
        ReportManger.reportListener.onBackPressed(activity, reportType, forecastType);
    }


    // Reports that the page stayed in the foreground until the timeout
    class ReportHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message reaching this handler counts as the timeout; the only one sent is 1001
            // from onResume.
            if (ReportManger.reportListener != null) {
                ReportManger.reportListener.onReportTimeout(activity, reportType, forecastType);
            }
        }
    }
}
