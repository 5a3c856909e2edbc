/*
 * Runs a memory boost screen and then shows its result with up to two ads. onCreate prepares the
 * background animator, binds views, requests a native ad and, at most once per six hours, an
 * interstitial, then asks MemoryManager for a memory score. A score of 100 or an error goes
 * straight to the "optimal" result; otherwise the code scans, optimizes the scanned apps, and
 * moves progressAnimator so the root background blends between two colors. The ball view reports
 * its state through BoostStateListener, and onRocketStart decides the ad order. The shared flags
 * resultReady, nativeAdLoaded/Shown, insertAdLoaded/Shown and pendingResume hold that decision.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.renrafen.launcher.color.GammaColorEvaluator;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.loader.AdLoader;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiboardBoostResultActivity extends HiboardResultBaseActivity implements HiboardResultBoostView.BoostStateListener {

    private ImageView closeButton;

    private HiboardResultBoostView ballView;
    private TextView numberText;
    private TextView resultText;
    private TextView boostingText;

    private Boolean scanning;
    private ValueAnimator progressAnimator;
    private GammaColorEvaluator colorEvaluator;
    private View rootView;
    private Handler handler = new Handler();
    private MemoryManager memoryManager;
    /**
     * Passed unchanged to both scanAsync and optimize, so scan and clear run on the same timing
     * settings.
     */
    private TimeController timeController = new TimeController.MoreTimeController(15, 170, 1500);


    private LinearLayout adContainer;
    private CardView adCardView;
    private Guideline guideLine;

    /**
     * Set 1300 ms after onRocketStart; before that a native ad that loads is kept but not
     * displayed.
     */
    private boolean resultReady = false;
    private boolean nativeAdLoaded = false;
    private boolean nativeAdShown = false;

    //set while the insertAd is shown; the nativeAd then waits until the window regains focus
    private boolean pendingResume = false;
    /**
     * Held only between onLoaded and showInsertAd, which drops it after showing so it is shown
     * once.
     */
    private BaseAd insertAd;
    private boolean insertAdLoaded = false;
    private boolean insertAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiborad_boost_result);
        com.jaeger.library.StatusBarUtil.setTransparent(this);
        // The order matters: the animator and views must exist before the memory callbacks and ad
        // callbacks started below can use them.
        initProgressAnimator();
        bindViews();
        loadAds();
        bindListeners();
        startMemoryScan();
        trackPageView();
    }

    /**
     * Logs the page view only when the launching intent carries a non-empty "FROM" extra;
     * otherwise nothing is sent.
     */
    private void trackPageView() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("FROM");
            if (!TextUtils.isEmpty(from)) {
                Map<String, String> map = new HashMap<>();
                map.put("from", from);
                AnalyticsEvents.logEvent("hiboard_boost_result_pv", map);
            }
        }
    }

    private void initProgressAnimator() {
        progressAnimator = new ValueAnimator();
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Seeds the animator with an int range, because later updates restart it from the current
        // animated value cast to int.
        progressAnimator.setIntValues(0, 0);
        progressAnimator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            // Animated values run from 0 to 100 and become a blend fraction, e.g. a totalPercent
            // of 40 gives 0.4.
            float percent = value / 100f;
            String colorStart;
            String colorEnd;
            // The two colors swap when clearing starts, so clearing blends back from the color the
            // scan ended on toward the scan's starting color.
            if (scanning) {
                colorStart = "#00499F";
                colorEnd = "#e1501b";
            } else {
                colorStart = "#e1501b";
                colorEnd = "#00499F";
            }
            blendBackgroundColor(rootView, percent, colorStart, colorEnd);
        });
    }

    private void bindViews() {
        ballView = findViewById(R.id.hiboard_result_boost_ball_view);

        boostingText = findViewById(R.id.text_hiboard_result_boost_boosting);
        numberText = findViewById(R.id.text_hiboard_result_boost_number);
        resultText = findViewById(R.id.text_hiboard_result_boost_result);
        closeButton = findViewById(R.id.img_hiboard_result_boost_close);
        rootView = findViewById(R.id.cons_hiboard_boast_root_view);

        adContainer = findViewById(R.id.ll_native_ad_container);
        adCardView = findViewById(R.id.ll_native_ad_container_cardview);
        guideLine = findViewById(R.id.guide_line);
    }

    private void loadAds() {
        loadBoostAd();
        loadInsertAd();
    }

    private void loadBoostAd() {
        // Maps the flashlight ad layout's view ids to the native ad parts that the loader fills
        // in.
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        RequestParams params = LauncherApplication.getConfig().getAdParams();
        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onNativeAdLoaded(BaseNativeAd ad) {
                super.onNativeAdLoaded(ad);

                // Builds and renders the ad view, recolors the headline, passes the four views to
                // prepare, then replaces whatever the card held.
                View adView = ad.createAdView(adCardView);
                ad.renderAdView(adView);
                View callToAction = adView.findViewById(R.id.tv_action);
                View mainImage = adView.findViewById(R.id.iv_ad_image);
                TextView headline = adView.findViewById(R.id.tv_head_line);
                headline.setTextColor(ContextCompat.getColor(context, R.color.black_80));
                View logo = adView.findViewById(R.id.iv_ad_logo);
                List<View> views = Arrays.asList(callToAction, mainImage, headline, logo);
                ad.prepare(adView, views);
                adCardView.removeAllViews();
                adCardView.addView(adView);
                nativeAdLoaded = true;
                // Shows the ad now only if the result is up and no interstitial is pending; while
                // an interstitial covers the window, onWindowFocusChanged shows it later.
                if (resultReady && (!insertAdShown || !pendingResume)) {
                    showNativeAd();
                }
            }
        }.setPosition("UNIT_ID_HIBORAD_RESULT_BOOST");
        new NativeAdLoader(context, params.getName(), params.getParam("UNIT_ID_HIBORAD_RESULT_BOOST"), viewIds, listener).load();
    }

    private void loadInsertAd() {
        long savedTime = AdReporter.getLastShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
        long now = System.currentTimeMillis();
        long sinceLastShow = now - savedTime;
        // 1000 * 60 * 60 * 6 is 21,600,000 ms, six hours; e.g. a last show five hours ago skips
        // loading the interstitial.
        if (sinceLastShow >= 1000 * 60 * 60 * 6) {
            RequestParams params = LauncherApplication.getConfig().getAdParams();
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onLoaded(BaseAd ad) {
                    super.onLoaded(ad);
                    insertAdLoaded = true;
                    insertAd = ad;
                }
            }.setPosition("UNIT_ID_HIBORAD_RESULT_INSERT");
            new AdLoader(context, params.getName(), params.getParam("UNIT_ID_HIBORAD_RESULT_INSERT"), listener).load();
        }
    }

    private void startMemoryScan() {
        memoryManager = MemoryManager.getInstance(context);
        memoryManager.getScoreAsync(context, new IDataResult<Integer>() {
            @Override
            public void onSuccess(Context context, Integer memoryPercent) {
                // A score of exactly 100 skips scanning and shows the optimal result after 2000
                // ms; any other score starts a scan.
                if (memoryPercent == 100) { //memory scan's percent equals to 100, no need to clear
                    showOptimalAfter(2000);
                } else {
                    startClearing(context);
                }
            }

            @Override
            public void onError(Context context, int type, String msg) {
                // A failed score request ends the same way as an optimal score, only sooner, after
                // 500 ms.
                showOptimalAfter(500);
            }

            @Override
            public void onComplete(Context context) {

            }
        });
    }

    private void startClearing(Context context) {
        memoryManager.scanAsync(context, new IScanListener<AppClearInfo, Long>() {
                    @Override
                    public void onScanStart(Context context) {
                        boostingText.setText(getString(R.string.hiboard_boost_scanning));
                        progressAnimator.setDuration(1000);
                        scanning = true;

                    }

                    @Override
                    public void onScanItem(Context context, int scanningPercent, int listSize, int totalPercent, Long memory, AppClearInfo bean) {
                    }

                    @Override
                    public void onScanProgress(Context context, int scanningPercent, int listSize, int totalPercent, Long memory, Long leftMemory, AppClearInfo bean) {
                        // Long division truncates: a leftMemory of 524288 shows "512Mb", and 1500
                        // shows "1Mb".
                        String memoryText = leftMemory / 1024 + "Mb";
                        numberText.setText(memoryText);

                        // Restarting from the current animated value toward totalPercent keeps the
                        // background moving forward instead of jumping back to 0.
                        progressAnimator.cancel();
                        progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), totalPercent);
                        progressAnimator.start();
                    }

                    @Override
                    public void onScanFinished(Context context, int type, Long time, List<AppClearInfo> appClearInfoList) {
                        // An empty or null list means nothing to clear, so the optimal result
                        // appears after 500 ms.
                        if (appClearInfoList == null || appClearInfoList.size() == 0) {
                            showOptimalAfter(500);
                        } else {
                            progressAnimator.cancel();
                            progressAnimator.setDuration(1000);
                            progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), 100);
                            progressAnimator.start();
                            // Clearing starts 600 ms later, while the 1000 ms ramp to 100 is still
                            // running; onDestroy removes this callback if the activity goes first.
                            handler.postDelayed(() -> clearApps(context, appClearInfoList), 600);
                        }
                    }
                }, new IDataResult<List<AppClearInfo>>() {
                    @Override
                    public void onSuccess(Context context, List<AppClearInfo> result) {
                    }

                    @Override
                    public void onError(Context context, int type, String msg) {
                        // A failed scan ends like the empty list.
                        showOptimalAfter(500);
                    }

                    @Override
                    public void onComplete(Context context) {
                    }
                }, timeController
        );
    }

    /**
     * After delayMillis, launches the rocket and shows the "optimal" result.
     */
    private void showOptimalAfter(long delayMillis) {
        // Runs on the handler, so onDestroy cancels it if the delay has not passed yet.
        handler.postDelayed(() -> {
            String optimalText = getString(R.string.hiboard_boost_optimal);
            ballView.startRocketAnimation();
            resultText.setText(optimalText);
        }, delayMillis);
    }

    private void clearApps(Context context, List<AppClearInfo> appClearInfoList) {
        memoryManager.optimize(context, appClearInfoList, new IExecListener<AppClearInfo, Long>() {
            @Override
            public void onExecFinished(Context context) {
                ballView.startRocketAnimation();
            }

            @Override
            public void onExecProgress(Context context, int percent, int size, int targetPercent, Long time, Long freeSize, Long delayTimeToFinish, AppClearInfo item) {
                String memoryText = freeSize / 1024 + "Mb";
                numberText.setText(memoryText);
                progressAnimator.cancel();
                // The first exec progress after a scan restarts the blend from 0 and clears
                // scanning, which swaps the color pair in the update listener; later progress
                // continues from the current value.
                if (scanning) {
                    scanning = false;
                    progressAnimator.setIntValues(0, targetPercent);
                    progressAnimator.setDuration(1000);
                } else
                    progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), targetPercent);
                progressAnimator.start();
            }

            @Override
            public void onExecResult(Context context, Long time, Long totalSize, Long freeSize) {
                // Clearing finishes with a quicker 500 ms ramp from wherever the blend is to 100.
                progressAnimator.cancel();
                progressAnimator.setDuration(500);
                progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), 100);
                progressAnimator.start();
            }

            @Override
            public void onExecStart(Context context, Long time, Long freeSize) {
                String freedText = getString(R.string.hiboard_boost_freed);
                boostingText.setText(R.string.hiboard_boost_boosting);
                // Builds "<n>Mb \n<freed>"; the span covers the freed label from its first index
                // to the end and shrinks it to 5/8 of the text size, e.g. a 48 px size gives (48 *
                // 5) / 8 = 30 px.
                String memoryText = "" + freeSize / 1024 + "Mb" + " \n" + freedText;
                SpannableString spannableString = new SpannableString(memoryText);
                spannableString.setSpan(new AbsoluteSizeSpan((int) resultText.getTextSize() * 5 / 8), memoryText.indexOf(freedText), memoryText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                resultText.setText(spannableString);

                String boostNum = "" + freeSize / 1024 + "Mb";
                numberText.setText(boostNum);
                AnimatorSet numberAnim = new AnimatorSet();
                // Scaling 1 to 0 to 1 in 500 ms makes the number pop as its new value is set.
                numberAnim.playTogether(
                        ObjectAnimator.ofFloat(numberText, "scaleX", 1.0f, 0f, 1.0f),
                        ObjectAnimator.ofFloat(numberText, "scaleY", 1.0f, 0f, 1.0f)
                );
                numberAnim.setDuration(500);
                numberAnim.setInterpolator(new LinearInterpolator());
                numberAnim.start();

                AnimatorSet boostingAnim = new AnimatorSet();
                boostingAnim.playTogether(
                        ObjectAnimator.ofFloat(boostingText, "scaleX", 1.0f, 0f, 1.0f),
                        ObjectAnimator.ofFloat(boostingText, "scaleY", 1.0f, 0f, 1.0f)
                );
                boostingAnim.setDuration(500);
                boostingAnim.setInterpolator(new LinearInterpolator());
                boostingAnim.start();
            }
        }, timeController);
    }

    private void bindListeners() {
        // This activity receives the ball view's state callbacks, and the close button takes the
        // same path as Back, including the interstitial check.
        ballView.setOnBoostStateChangeListener(this);

        closeButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    public void onReadyStart() {
        // The boosting and number labels fade in when the ball view starts its ready state;
        // onRocketStart fades them out again.
        boostingText.animate().alpha(1f).start();
        numberText.animate().alpha(1f).start();
    }

    @Override
    public void onReadyEnd() {

    }

    @Override
    public void onRocketStart() {
        // Fades the number and boosting labels out over 240 ms, together.
        ValueAnimator boostingAndNumberAnimation = ValueAnimator.ofFloat(1.0f, 0f).setDuration(240);
        boostingAndNumberAnimation.setInterpolator(new LinearInterpolator());
        boostingAndNumberAnimation.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            numberText.setAlpha(value);
            boostingText.setAlpha(value);
        });
        boostingAndNumberAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        boostingAndNumberAnimation.start();
        AnalyticsEvents.logEvent("hiboard_boost_complete");
        // After 1300 ms the result is marked ready and the ad order is chosen: with an
        // interstitial loaded, it is shown first, the result fades in 360 ms later and the native
        // ad waits for focus; otherwise the result fades in at once with the native ad if it has
        // loaded, or onNativeAdLoaded shows it when it arrives.
        handler.postDelayed(() -> {
            resultReady = true;
            if (insertAdLoaded) {
                pendingResume = true;
                showInsertAd();
                handler.postDelayed(fadeInResultRunnable, 360);
            } else {
                fadeInResultRunnable.run();
                if (nativeAdLoaded) {
                    showNativeAd();
                }
            }
        }, 1300);
    }

    /**
     * Kept as a field so the same runnable serves both the direct call and the 360 ms delayed
     * post.
     */
    private Runnable fadeInResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades the result text from transparent to opaque over 300 ms.
            ValueAnimator resultAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            resultAnim.setInterpolator(new LinearInterpolator());
            resultAnim.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                resultText.setAlpha(value);
            });
            resultAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            resultAnim.start();
        }
    };


    private synchronized void showNativeAd() {
        // The flags make this one-shot: nativeAdShown blocks repeats and nativeAdLoaded is
        // cleared, so a later focus change or load callback does nothing.
        if (!nativeAdShown && nativeAdLoaded) {
            nativeAdShown = true;
            nativeAdLoaded = false;
            // Slides the guideline from 1 to 0.5 over 500 ms to open space for the ad container,
            // e.g. halfway through it sits at 0.75.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.5f).setDuration(500);
            valueAnimator.addUpdateListener(animation -> {
                float percent = (float) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideLine.getLayoutParams();
                params.guidePercent = percent;
                guideLine.setLayoutParams(params);
            });
            valueAnimator.start();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void showInsertAd() {
        // Both flags change even when the ad is null or the activity is finishing, so the
        // interstitial is attempted at most once per screen.
        if (!insertAdShown && insertAdLoaded) {
            insertAdShown = true;
            insertAdLoaded = false;

            if (insertAd != null && !isFinishing()) {
                insertAd.show();
                insertAd = null;
                // The recorded time is what loadInsertAd reads to enforce the six-hour gap.
                AdReporter.recordShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
            }
        }
    }

    @Override
    public void onShrinkStart() {
        // Starting from alpha 0 before making the button visible avoids a flash; it fades in to
        // 0.8 over 1000 ms.
        closeButton.setAlpha(0f);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.animate().alpha(0.8f).setDuration(1000).start();
    }

    @Override
    public void onShrinkEnd() {
        // When the shrink ends, the ball view is asked to play its final OK animation.
        ballView.startFinalOkAnimation();
    }

    private void blendBackgroundColor(View view, float fraction, String startColor, String endColor) {
        // The evaluator is created on first use and reused; the hex colors are parsed again on
        // every frame.
        if (colorEvaluator == null) {
            colorEvaluator = new GammaColorEvaluator();
        }
        view.setBackgroundColor((int) colorEvaluator.evaluate(fraction, Color.parseColor(startColor), Color.parseColor(endColor)));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // pendingResume is set only when an interstitial was shown, so ordinary focus changes
        // leave the native ad alone.
        if (hasFocus && pendingResume) {
            pendingResume = false;
            if (nativeAdLoaded && !nativeAdShown) {
                showNativeAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back with an unshown interstitial shows it and finishes 500 ms later; the
        // delay is posted on a view, not on handler, so onDestroy does not remove it.
        if (insertAdLoaded && !insertAdShown) {
            showInsertAd();
            numberText.postDelayed(() -> super.onBackPressed(), 500);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending handler callback (optimal result, clearApps, the 1300 ms result
        // step and the fade-in) so none touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        // Cancelling stops the update listener from repainting the root view during teardown.
        progressAnimator.cancel();
        super.onDestroy();
    }
}
