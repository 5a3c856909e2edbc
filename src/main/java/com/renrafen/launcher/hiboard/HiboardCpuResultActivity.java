/*
 * Runs a CPU check and cooling pass behind a results screen, then reveals a result line, a close
 * button and up to two ads. Creation binds views, starts a native ad load and an interstitial
 * load, and asks the CPU manager for a score. A score of 100 goes straight to the optimal message;
 * any other score runs a scan and an optimize pass that update the temperature text until both
 * paths reach showCloseButton. The flags below are shared by the ad callbacks and that finish
 * step, so each ad shows at most once and the native ad waits while an interstitial covers the
 * window.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.ads.InterstitialAdListener;
import com.renrafen.launcher.ads.record.AdReporter;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.hiboard.snow.SnowView;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.cpu.CpuManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.loader.AdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.jaeger.library.StatusBarUtil;

import java.util.Arrays;
import java.util.List;

public class HiboardCpuResultActivity extends HiboardResultBaseActivity {

    /**
     * Single handler for every delayed step on this screen; onDestroy clears all of its pending
     * callbacks, so delayed result and ad steps do not run after destruction.
     */
    private Handler handler = new Handler();
    private HiboardResultCpuView cpuView;
    private SnowView snowView;
    private TextView descText;
    private TextView numberText;
    private TextView resultText;
    private ImageView closeButton;
    private Guideline guideline;
    private LinearLayout adContainer;
    private CardView adCardView;

    private CpuManager cpuManager;
    /**
     * Passed unchanged to the optimize call in cleanApps; its three arguments are not interpreted
     * anywhere in this class.
     */
    private TimeController timeController = new TimeController.MoreTimeController(15, 170, 1500);
    /**
     * Set 1100 ms after the close button starts appearing; the native ad load callback checks it
     * so that an ad arriving after the result is up is still revealed.
     */
    private boolean resultShown = false;
    private boolean nativeAdLoaded = false;
    /**
     * Guards showNativeAd so the guideline move and the ad reveal happen at most once.
     */
    private boolean guideMoved = false;

    private BaseAd insertAd;
    /**
     * True from the moment the interstitial is shown at the end of the run until the window next
     * regains focus; while true, a late native ad is held back.
     */
    private boolean waitingForFocus = false;
    private boolean insertAdLoaded = false;
    private boolean insertAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_cpu_result);
        StatusBarUtil.setTransparent(this);

        // Views are bound before the ads and the scan start because their callbacks write to these
        // fields. Starting the ad loads before the scan lets them arrive while it runs.
        bindViews();
        loadAds();
        setListeners();
        startCpuScan();
    }

    private void bindViews() {

        cpuView = findViewById(R.id.hiboard_result_cpu_view);
        snowView = findViewById(R.id.hiboard_result_cpu_snow_view);
        descText = findViewById(R.id.text_hiboard_result_cpu_desc);
        numberText = findViewById(R.id.text_hiboard_result_cpu_number);
        resultText = findViewById(R.id.text_hiboard_result_cpu_result);
        closeButton = findViewById(R.id.img_hiboard_result_cpu_close);
        guideline =findViewById(R.id.guide_line);
        adContainer = findViewById(R.id.ll_native_ad_container);
        adCardView = findViewById(R.id.ll_native_ad_container_cardview);
    }

    private void loadAds() {
        loadNativeAd();
        loadInsertAd();
    }

    private void loadNativeAd() {
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();

        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        NativeAdLoader nativeAdLoader = new NativeAdLoader(this.context, requestParams.getName(),
                requestParams.getParam("UNIT_ID_HIBORAD_RESULT_CPU"), viewIds, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                super.onNativeAdLoaded(baseNativeAd);

                // The ad view is created with the card as parent but added to it only after
                // removeAllViews, so the card holds a single ad view.
                View adView = baseNativeAd.createAdView(adCardView);

                baseNativeAd.renderAdView(adView);

                View cta = adView.findViewById(R.id.tv_action);
                View adImage = adView.findViewById(R.id.iv_ad_image);
                TextView title = adView.findViewById(R.id.tv_head_line);
                title.setTextColor(ContextCompat.getColor(HiboardCpuResultActivity.this.context, R.color.black_80));
                View logo = adView.findViewById(R.id.iv_ad_logo);
                // Only these four views are passed to prepare; the privacy icon and any other
                // views of the layout are not in the list.
                baseNativeAd.prepare(adView, Arrays.<View>asList(cta, adImage, title, logo));

                adCardView.removeAllViews();
                adCardView.addView(adView);

                nativeAdLoaded = true;
                // Reveals the ad at once only when the result is already visible and either no
                // interstitial has been shown or focus has already returned. Otherwise the ad
                // stays in the card until showCloseButton or onWindowFocusChanged reveals it.
                if (resultShown && (!insertAdShown || !waitingForFocus)) {
                    showNativeAd();
                }
            }
        }.setPosition("UNIT_ID_HIBORAD_RESULT_CPU"));
        nativeAdLoader.load();
    }

    private void loadInsertAd() {
        // The interstitial is loaded at most once every six hours
        if (System.currentTimeMillis() - AdReporter.getLastShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT") < 6 * 3600 * 1000L) {
            return;
        }

        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        AdLoader adLoader = new AdLoader(this.context, requestParams.getName(),
                requestParams.getParam("UNIT_ID_HIBORAD_RESULT_INSERT"), new InterstitialAdListener() {
            @Override
            public void onLoaded(BaseAd baseAd) {
                super.onLoaded(baseAd);
                // The ad is only stored here; showCloseButton or onBackPressed shows it later.
                insertAdLoaded = true;
                insertAd = baseAd;
            }
        }.setPosition("UNIT_ID_HIBORAD_RESULT_INSERT"));
        adLoader.load();
    }

    private void setListeners() {

        // Routing the close button through onBackPressed lets closing show a pending interstitial
        // first.
        closeButton.setOnClickListener(v -> onBackPressed());
    }

    private void startCpuScan() {
        this.cpuManager = CpuManager.getInstance(this.context);

        this.cpuManager.getScoreAsync(this.context, new IDataResult<Integer>() {
            @Override
            public void onComplete(Context context) {
            }

            @Override
            public void onSuccess(Context context, Integer score) {
                // 100 means the CPU is already in the optimal state
                if (score == 100) {
                    showResultDelayed(2000);
                } else {
                    // Any other score runs a scan, which decides between the optimal message and a
                    // cleanup pass.
                    scanApps(context);
                }
            }

            @Override
            public void onError(Context context, int errorType, String errorMsg) {
                // A scoring error ends in the same optimal message, but after 500 ms instead of
                // 2000 ms.
                showResultDelayed(500);
            }
        });
    }

    private void showResultDelayed(long delayMillis) {
        // Replaces the scan display with the fixed optimal message, clears the number and
        // description before fading them, and then enters the shared finish step in
        // showCloseButton.
        handler.postDelayed(() -> {
            cpuView.playCollapseAnimation();
            snowView.fadeOut(800);

            resultText.setText(R.string.hiboard_cpu_optimal);

            numberText.setText("");
            descText.setText("");
            hideDescAndNumber();
            showCloseButton();
        }, delayMillis);
    }

    private void scanApps(Context context) {
        this.cpuManager.scanAsync(context, new IScanListener<AppClearInfo, Double>() {
            @Override
            public void onScanStart(Context context) {
            }

            @Override
            public void onScanFinished(Context context, int mode, Double minTemperature, List<AppClearInfo> appClearInfoList) {
                // A null or empty list leaves nothing to clean, so the optimal message follows
                // after 2000 ms.
                if (appClearInfoList == null || appClearInfoList.size() == 0) {
                    showResultDelayed(2000);
                } else {
                    cleanApps(context, appClearInfoList);
                }
            }

            @Override
            public void onScanProgress(Context context, int mode, int type, int size, Double scanningTemperature, Double previousTemperature, AppClearInfo appInfo) {
                // Runs on every progress callback; the first call makes both texts fully visible
                // and later calls keep them there.
                descText.animate().alpha(1).start();
                numberText.animate().alpha(1).start();
            }

            @Override
            public void onScanItem(Context context, int mode, int type, int size, Double selectedTemperature, AppClearInfo appClearInfo) {
            }
        }, new IDataResult<List<AppClearInfo>>() {
            @Override
            public void onSuccess(Context context, List<AppClearInfo> result) {
            }

            @Override
            public void onError(Context context, int code, String msg) {
                // Scan errors also end in the optimal message after 500 ms.
                showResultDelayed(500);
            }

            @Override
            public void onComplete(Context context) {
            }
        }, null);
    }

    private void cleanApps(Context context, List<AppClearInfo> appClearInfoList) {
        this.cpuManager.optimize(context, appClearInfoList, new IExecListener<AppClearInfo, Double>() {
            @Override
            public void onExecStart(Context context, Double recommendedTemperature, Double recommendedGap) {
            }

            @Override
            public void onExecProgress(Context context, int mode, int size, int progress, Double currentTemperature, Double previousLowestTemperature, Double previousHighestTemperature, AppClearInfo appClearInfo) {
                // Shows the live temperature followed by the degree Celsius sign, so 41.5 becomes
                // "41.5℃".
                String temperatureString = currentTemperature + "\u2103";
                numberText.setText(temperatureString);
            }

            @Override
            public void onExecResult(Context context, Double beforeTemperature, Double reducedTemperature, Double afterTemperature) {
                String resultDesc = getString(R.string.hiboard_cpu_result);
                String resultString = afterTemperature + "\u2103\n" + resultDesc;
                SpannableString spannableString = new SpannableString(resultString);
                // The cast applies to getTextSize before the multiplication, and integer division
                // follows: a 48.0 px size gives 48 * 5 / 8 = 30 px, and a 50.7 px size gives 50 *
                // 5 / 8 = 31 px.
                AbsoluteSizeSpan descSpan = new AbsoluteSizeSpan((int) resultText.getTextSize() * 5 / 8);
                // For an after-temperature of 36.5 the text is "36.5℃", a line break, then the
                // description. The smaller span runs from the description's first index to the
                // end, so only the temperature line keeps the full size.
                spannableString.setSpan(descSpan, resultString.indexOf(resultDesc), resultString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                resultText.setText(spannableString);
            }

            @Override
            public void onExecFinished(Context context) {
                // Same finish sequence as showResultDelayed, except the result text built in
                // onExecResult is kept instead of the optimal message.
                cpuView.playCollapseAnimation();
                snowView.fadeOut(800);

                hideDescAndNumber();
                showCloseButton();
            }
        }, timeController);
    }

    private void hideDescAndNumber() {
        // Takes both texts together from alpha 1 to 0 over 240 ms; they stay in the layout, only
        // transparent.
        ValueAnimator descHiddenAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(240);
        descHiddenAnimator.setInterpolator(new LinearInterpolator());
        descHiddenAnimator.addUpdateListener(anim -> {
            float progress = (float) anim.getAnimatedValue();
            numberText.setAlpha(progress);
            descText.setAlpha(progress);
        });
        descHiddenAnimator.start();
    }

    private void showCloseButton() {
        closeButton.setAlpha(0f);
        closeButton.setVisibility(View.VISIBLE);
        // The close button fades to 0.8 alpha over 1000 ms rather than becoming fully opaque.
        closeButton.animate().alpha(0.8f).setDuration(1000).start();
        AnalyticsEvents.logEvent("hiboard_cpu_complete");
        // After 1100 ms, just past the close button fade, the result phase starts. With an
        // interstitial ready, it is shown and the result fades in 360 ms later while the native ad
        // waits for focus; without one, the result fades in at once and a loaded native ad is
        // revealed.
        handler.postDelayed(() -> {
            resultShown = true;
            if (insertAdLoaded) {
                waitingForFocus = true;
                showInsertAd();
                handler.postDelayed(fadeInResult, 360);
            } else {
                fadeInResult.run();
                if (nativeAdLoaded) {
                    showNativeAd();
                }
            }
        }, 1100);
    }

    /**
     * Fades resultText from alpha 0 to 1 over 300 ms. When an interstitial is shown it is posted
     * through the handler, so onDestroy can cancel it.
     */
    private Runnable fadeInResult = new Runnable() {
        @Override
        public void run() {
            ValueAnimator resultFadeInAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            resultFadeInAnimator.setInterpolator(new LinearInterpolator());
            resultFadeInAnimator.addUpdateListener(anim ->
                    resultText.setAlpha((float) anim.getAnimatedValue()));
            resultFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            resultFadeInAnimator.start();
        }
    };

    private synchronized void showNativeAd() {
        if (guideMoved || !nativeAdLoaded) {
            return;
        }
        guideMoved = true;
        // Clearing the loaded flag together with setting guideMoved keeps the load callback and
        // onWindowFocusChanged from starting a second reveal.
        nativeAdLoaded = false;
        // Moves the guideline's guidePercent from 1.0 to 0.5 over 500 ms, reapplying the layout
        // params on each frame. The ad container becomes visible at the start of the move, not at
        // its end.
        ValueAnimator moveGuideLine = ValueAnimator.ofFloat(1f, 0.5f).setDuration(500);
        moveGuideLine.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            params.guidePercent = value;
            guideline.setLayoutParams(params);
        });
        moveGuideLine.start();

        adContainer.setVisibility(View.VISIBLE);
    }

    private synchronized void showInsertAd() {
        if (insertAdShown || !insertAdLoaded) {
            return;
        }

        // The flags change before the null and finishing check, so a show that is skipped still
        // counts as done and is not retried.
        insertAdShown = true;
        insertAdLoaded = false;

        if (insertAd != null && !isFinishing()) {
            insertAd.show();
            insertAd = null;
            // The recorded time starts the six-hour window that loadInsertAd checks on later
            // visits.
            AdReporter.recordShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus regain after the interstitial reveals the native ad, covering an ad
        // that loaded while the interstitial was up.
        if (hasFocus && waitingForFocus) {
            waitingForFocus = false;
            if (nativeAdLoaded && !guideMoved) {
                showNativeAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable on this handler, including the delayed result and fade
        // steps. The delayed back action in onBackPressed is posted on numberText instead, so it
        // is not removed here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When an interstitial has loaded but not been shown, back shows it and defers the real
        // back action by 500 ms through numberText's queue. Otherwise back proceeds at once.
        if (insertAdLoaded && !insertAdShown) {
            showInsertAd();
            numberText.postDelayed(() -> HiboardCpuResultActivity.super.onBackPressed(), 500);
        } else {
            super.onBackPressed();
        }
    }
}
