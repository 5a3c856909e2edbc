/*
 * Runs a battery-optimization result screen: it asks a battery manager for a score, then scans and
 * optimizes apps when the score is below 100, animating progress, and finally reveals a result
 * line with ads. Two ad requests start alongside the scan. Their callbacks only store views and
 * set flags, so whichever comes later, the result or the ad, decides when the ad appears. The
 * flags are shared by ad callbacks, delayed handler tasks, focus changes and back presses. When
 * the interstitial is shown first, the native ad waits until the window regains focus.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.InterstitialAdListener;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.ads.record.AdReporter;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.battery.BatteryManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.loader.AdLoader;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.jaeger.library.StatusBarUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiboardBatteryResultActivity extends HiboardResultBaseActivity {

    private HiboardResultBatteryView resultBatteryView;
    private TextView descText;
    private TextView numberText;
    private TextView resultText;
    private ImageView closeImage;
    private LinearLayout adContainer;
    private CardView adCardView;
    private Guideline guideline;
    /**
     * Assigned in startBatteryScan and reused by scanApps and cleanApps, so the score request must
     * come first.
     */
    BatteryManager batteryManager;
    /**
     * Created in a field initializer, so it posts to the main looper; every task posted through it
     * is dropped in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Handed unchanged to optimize as its time controller; its arguments are interpreted only by
     * that class.
     */
    private TimeController timeController = new TimeController.MoreTimeController(7, 50, 1500);
    /**
     * Set 1100 ms into showCompletion. A native ad that loads before then is only stored, and
     * showCompletion displays it.
     */
    private boolean resultShown = false;
    private boolean nativeAdLoaded = false;
    /**
     * Guards showNativeAd so the guideline animation and the ad reveal run only once.
     */
    private boolean guidelineAnimated = false;
    /**
     * True from the moment the interstitial is requested until the window next gains focus. While
     * it is true, a native ad that loads late is held back.
     */
    private boolean waitingForFocus = false;
    private BaseAd insertAd;
    private boolean insertAdLoaded = false;
    private boolean insertAdShown = false;
    /**
     * Fades the result text to full opacity over 300 ms. It runs either at once or 360 ms after
     * the interstitial is requested; the delayed run is cancelled by onDestroy.
     */
    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> resultText.setAlpha((float) animation.getAnimatedValue()));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_battery_result);
        StatusBarUtil.setTransparent(this);
        bindViews();
        loadAds();
        setupListeners();
        startBatteryScan();
        reportPageView();
    }

    /**
     * Logs a page view only when the launching intent carries a non-empty FROM extra, and tags the
     * event with that value.
     */
    private void reportPageView() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("FROM");
            if (!TextUtils.isEmpty(from)) {
                Map<String, String> map = new HashMap<>();
                map.put("from", from);
                AnalyticsEvents.logEvent("hiboard_battery_result_pv", map);
            }
        }
    }

    private void bindViews() {
        resultBatteryView = findViewById(R.id.hiboard_result_battery_view);
        descText = findViewById(R.id.text_hiboard_result_battery_desc);
        numberText = findViewById(R.id.text_hiboard_result_battery_number);
        resultText = findViewById(R.id.text_hiboard_result_battery_result);
        closeImage = findViewById(R.id.img_hiboard_result_battery_close);
        adContainer = findViewById(R.id.ll_native_ad_container);
        adCardView = findViewById(R.id.ll_native_ad_container_cardview);
        guideline = findViewById(R.id.guide_line);
    }

    private void loadAds() {
        loadNativeAd();
        loadInsertAd();
    }

    private void loadNativeAd() {
        // Tells the loader which views of the ad layout receive the image, title, text, call to
        // action, icon and privacy icon.
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();

        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        new NativeAdLoader(context, requestParams.getName(), requestParams.getParam("UNIT_ID_HIBORAD_RESULT_BATTERY"), viewIds,
                new NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(BaseNativeAd ad) {
                        super.onNativeAdLoaded(ad);
                        // The ad view is created against the card and rendered before its child
                        // views are looked up.
                        View adView = ad.createAdView(adCardView);
                        ad.renderAdView(adView);

                        View callToAction = adView.findViewById(R.id.tv_action);
                        View adImage = adView.findViewById(R.id.iv_ad_image);
                        TextView textTitle = adView.findViewById(R.id.tv_head_line);
                        textTitle.setTextColor(ContextCompat.getColor(context, R.color.black_80));
                        View icon = adView.findViewById(R.id.iv_ad_logo);
                        // Only these four views register ad clicks.
                        List<View> clickableViews = Arrays.asList(callToAction, adImage, textTitle, icon);
                        ad.prepare(adView, clickableViews);

                        // Clearing the card first keeps exactly one ad view inside it.
                        adCardView.removeAllViews();
                        adCardView.addView(adView);
                        nativeAdLoaded = true;
                        // With the result already on screen, the ad shows now. It is held back
                        // only while the interstitial has been shown and focus has not yet
                        // returned; onWindowFocusChanged then shows it.
                        if (resultShown) {
                            if (!insertAdShown || !waitingForFocus) {
                                showNativeAd();
                            }
                        }
                    }
                }.setPosition("UNIT_ID_HIBORAD_RESULT_BATTERY")).load();
    }

    private void loadInsertAd() {
        long now = System.currentTimeMillis();
        long lastShow = AdReporter.getLastShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
        // The interstitial is loaded at most once every 6 hours
        if (now - lastShow >= 21600000L) {
            RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
            new AdLoader(context, requestParams.getName(), requestParams.getParam("UNIT_ID_HIBORAD_RESULT_INSERT"),
                    new InterstitialAdListener() {
                        @Override
                        public void onLoaded(BaseAd ad) {
                            super.onLoaded(ad);
                            // Stored here and consumed by showInsertAd, either after completion or
                            // on back press.
                            insertAdLoaded = true;
                            insertAd = ad;
                        }
                    }.setPosition("UNIT_ID_HIBORAD_RESULT_INSERT")).load();
        }
    }

    private void setupListeners() {
        // Closing goes through onBackPressed so a ready interstitial can still be shown before the
        // screen finishes.
        closeImage.setOnClickListener(v -> onBackPressed());
    }

    private void startBatteryScan() {
        batteryManager = BatteryManager.getInstance(context);
        batteryManager.getScoreAsync(context, new IDataResult<Integer>() {
            @Override
            public void onComplete(Context context) {
            }

            @Override
            public void onSuccess(Context context, Integer score) {
                // A score of 100 means nothing to optimize, so the optimal message appears after
                // 2000 ms; any other score starts the app scan.
                if (score == 100) {
                    showResultAfter(2000);
                } else {
                    scanApps(context);
                }
            }

            @Override
            public void onError(Context context, int code, String msg) {
                // A failed score request ends quickly, showing the optimal message after 500 ms.
                showResultAfter(500);
            }
        });
    }

    private void showResultAfter(long delayMillis) {
        // Shared ending for the nothing-to-optimize and error paths: it sets the optimal message,
        // shrinks the battery view, clears and fades the scan texts, and starts completion.
        handler.postDelayed(() -> {
            String battOptimal = getString(R.string.hiboard_battery_optimal);
            String result = battOptimal;
            resultText.setText(result);
            resultBatteryView.startShrinkAnimation();
            numberText.setText("");
            descText.setText("");
            hideScanTexts();
            showCompletion();
        }, delayMillis);
    }

    private void scanApps(Context context) {
        batteryManager.scanAsync(context, new IScanListener<AppClearInfo, Long>() {
            @Override
            public void onScanItem(Context context, int scanned, int total, int percent, Long costTime, AppClearInfo scanInfo) {

            }

            @Override
            public void onScanProgress(Context context, int scanned, int total, int percent, Long currCost, Long cost, AppClearInfo costInfo) {
                // Every progress event restarts the fade-in; once the views are opaque, the
                // repeats have no visible effect.
                descText.animate().alpha(1f).start();
                numberText.animate().alpha(1f).start();
            }

            @Override
            public void onScanStart(Context context) {

            }

            @Override
            public void onScanFinished(Context context, int totalCount, Long totalCost, List<AppClearInfo> scanResult) {
                // A null or empty scan result is handled like a full score, taking the same 2000
                // ms path.
                if (scanResult == null || scanResult.size() == 0) {
                    showResultAfter(2000);
                } else {
                    cleanApps(context, scanResult);
                }
            }
        }, new IDataResult<List<AppClearInfo>>() {
            @Override
            public void onComplete(Context context) {

            }

            @Override
            public void onSuccess(Context context, List<AppClearInfo> result) {

            }

            @Override
            public void onError(Context context, int code, String msg) {
                showResultAfter(500);
            }
        }, null);
    }

    private void cleanApps(Context context, List<AppClearInfo> result) {
        // The optimize path bypasses showResultAfter, so the result text comes from onExecResult
        // rather than the optimal message.
        batteryManager.optimize(context, result, new IExecListener<AppClearInfo, Long>() {
            @Override
            public void onExecStart(Context context, Long currCost, Long cost) {

            }

            @Override
            public void onExecResult(Context context, Long currSize, Long minutes, Long costTime) {
                // Only values of 2 or more get the plural: 1 gives "1 min\n", 2 gives "2 mins\n",
                // and 0 gives "0 min\n".
                String desc = minutes >= 2 ? minutes + " mins\n" : minutes + " min\n";
                String resultLabel = getString(R.string.hiboard_battery_result);
                desc += resultLabel;
                SpannableString spannableString = new SpannableString(desc);
                // The cast applies to getTextSize before the arithmetic, so the math is integer:
                // 45.5 px becomes 45, then 225 / 8 = 28 px. The span starts at the label, so the
                // minutes line keeps full size.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) resultText.getTextSize() * 5 / 8);
                spannableString.setSpan(absoluteSizeSpan, desc.indexOf(resultLabel),
                        desc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                resultText.setText(spannableString);
            }

            @Override
            public void onExecProgress(Context context, int current, int total, int percent, Long costSize, Long costTime, Long extra, AppClearInfo costInfo) {
                // Each optimized process adds its icon to the battery view, and the number shows
                // the percent, for example "40%".
                resultBatteryView.addIcon(costInfo.getProcessName());
                String percentText = percent + "%";
                numberText.setText(percentText);
            }

            @Override
            public void onExecFinished(Context context) {
                // Repeats the ending of showResultAfter without the delay and without clearing the
                // texts.
                resultBatteryView.startShrinkAnimation();
                hideScanTexts();
                showCompletion();
            }
        }, timeController);
    }

    private void hideScanTexts() {
        // Fades the number and description from 1 to 0 over 240 ms, leaving their visibility
        // unchanged.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(240);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            numberText.setAlpha(alpha);
            descText.setAlpha(alpha);
        });
        animator.start();
    }

    private void showCompletion() {
        closeImage.setAlpha(0f);
        closeImage.setVisibility(View.VISIBLE);
        // The close button fades to 0.8 over 1000 ms. The result step below starts 1100 ms in,
        // just after that fade ends.
        closeImage.animate().alpha(0.8f).setDuration(1000).start();
        AnalyticsEvents.logEvent("hiboard_battery_complete");
        handler.postDelayed(() -> {
            resultShown = true;
            // 先显示广告
            if (insertAdLoaded) {
                // Set before the interstitial is shown, so a native ad loading meanwhile waits for
                // focus; the result text fades in 360 ms later.
                waitingForFocus = true;
                showInsertAd();
                handler.postDelayed(fadeInRunnable, 360);
            } else {
                // Without an interstitial, the text fades in at once. A native ad that is not
                // loaded yet is shown by its own callback, since resultShown is now true.
                fadeInRunnable.run();
                if (nativeAdLoaded) {
                    showNativeAd();
                }
            }
        }, 1100);
    }

    private synchronized void showNativeAd() {
        // Clearing nativeAdLoaded also stops the focus callback from retrying. The guideline
        // percent animates from 1 to 0.5 over 500 ms, and the params are reapplied each frame so
        // the layout updates.
        if (!guidelineAnimated && nativeAdLoaded) {
            guidelineAnimated = true;
            nativeAdLoaded = false;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.5f).setDuration(500);
            animator.addUpdateListener(animation -> {
                float guidePercent = (float) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                lp.guidePercent = guidePercent;
                guideline.setLayoutParams(lp);
            });
            animator.start();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void showInsertAd() {
        // The flags flip before the finishing check, so an ad skipped while finishing is not
        // offered again. Recording the show time feeds the six-hour gate in loadInsertAd.
        if (!insertAdShown && insertAdLoaded) {
            insertAdShown = true;
            insertAdLoaded = false;
            if (insertAd != null) {
                if (!isFinishing()) {
                    insertAd.show();
                    insertAd = null;
                    AdReporter.recordShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The first focus gain after the interstitial was requested reveals a native ad that
            // loaded but was not yet shown.
            if (waitingForFocus) {
                waitingForFocus = false;
                if (nativeAdLoaded && !guidelineAnimated) {
                    showNativeAd();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending result, completion and fade tasks so they never run against the views
        // of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A ready but unshown interstitial is shown first, and the activity finishes 200 ms later;
        // otherwise the default back behaviour runs at once.
        if (insertAdLoaded && !insertAdShown) {
            showInsertAd();
            numberText.postDelayed(() -> {
                HiboardBatteryResultActivity.super.onBackPressed();
            }, 200);
        } else {
            super.onBackPressed();
        }
    }
}
