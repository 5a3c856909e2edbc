/*
 * Runs a junk scan and clean screen with ad placements around it. onCreate builds the views,
 * starts loading a native ad and, at most once every six hours, an interstitial, then starts an
 * async JunkManager scan. Scan callbacks add rows to the RecyclerView and retarget one progress
 * animator that drives both the bar and a background color blend. If junk is found, the clean
 * button slides in and a 3 s countdown runs; a tap or the timeout calls doClean, and clean
 * callbacks remove rows as items are handled. The no-junk path (handler message 273) and the clean
 * path both end in showCleanComplete. There, the cleanFinished, nativeAdLoaded, waitingForFocus
 * and adRevealed flags order the interstitial, the result text and the native ad reveal, since ads
 * may load before or after the clean ends.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.DisplayUtils;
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
import com.renrafen.lib.systemcleaner.module.cache.AppJunk;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.UnitConverter;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.loader.AdLoader;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HiboardJunkResultActivity extends HiboardResultBaseActivity {

    private JunkAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Given to the adapter as its data list, so rows added with addData collect here; startClean
     * copies it before cleaning.
     */
    private List<AppJunk> junkList = new ArrayList<>();

    private TextView junkSizeText;
    private Button cleanButton;
    private ProgressBar progressBar;
    private ValueAnimator progressAnimator;
    private CountDownTimer countDownTimer;
    private ImageView closeButton;
    private ScrollableLayoutManager layoutManager;
    private TextView resultText;
    private TextView junkDescText;
    private TextView junkMbText;
    private HiboardResultJunkView junkView;
    private View rootBackground;

    /**
     * Carries the no-junk message and every delayed step; onDestroy clears all its pending
     * callbacks and messages in one call.
     */
    private ResultHandler handler = new ResultHandler();
    /**
     * Latest formatted size from scan or clean progress; the countdown label reads it on each
     * tick.
     */
    private String junkSize;
    /**
     * Set in onScanFinished and used for the first button label when the scan succeeds.
     */
    private String scanJunkSize;

    /**
     * Passed to scanAsync and optimize to pace their callbacks.
     */
    private TimeController scanTimeController = new TimeController.MoreTimeController(30, 80, 800);
    private TimeController cleanTimeController = new TimeController.MoreTimeController(30, 130, 300);

    /**
     * Set 1100 ms after showCleanComplete; it lets a native ad that loads late reveal itself at
     * once.
     */
    private boolean cleanFinished = false;
    private boolean nativeAdLoaded = false;
    private boolean adRevealed = false;
    /**
     * True while an interstitial shown at completion may still be covering the window;
     * onWindowFocusChanged clears it.
     */
    private boolean waitingForFocus = false;
    private BaseAd insertAd;
    private boolean insertAdLoaded = false;
    private boolean insertAdShown = false;

    private CardView adCardView;
    private LinearLayout adContainer;
    private Guideline guideline;

    /**
     * Fades the result text from alpha 0 to 1 over 300 ms. showCleanComplete runs it at once, or
     * 360 ms after showing an interstitial.
     */
    private Runnable fadeInResultRunnable = new Runnable() {
        @Override
        public void run() {
            ValueAnimator resultAni = ValueAnimator.ofFloat(0f, 1f)
                    .setDuration(300);
            resultAni.setInterpolator(new LinearInterpolator());
            resultAni.addUpdateListener(animation -> {
                float value = (float) resultAni.getAnimatedValue();
                resultText.setAlpha(value);
            });
            resultAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);

                }
            });
            resultAni.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_junk_result);

        StatusBarUtil.setTransparent(this);
        setupStatusBar();

        // Order matters: the animator and views must exist before click listeners are set and
        // before the scan callbacks touch the adapter, progress bar and button.
        initProgressAnimator();
        initViews();
        loadAds();
        setupClickListeners();
        startScan();
    }

    private void setupStatusBar() {
        // Status and navigation bar colors can only be set from API 21 up; older versions keep the
        // default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets content draw behind the now transparent status bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    private void loadAds() {
        loadNativeAd();
        loadInsertAd();
    }

    private void loadNativeAd() {
        // Maps the native ad's parts onto the view ids of the ad layout so the SDK can fill them.
        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        NativeAdLoader adLoader = new NativeAdLoader(context, requestParams.getName(), requestParams.getParam("UNIT_ID_HIBORAD_RESULT_JUNK"), viewIds, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd ad) {
                super.onNativeAdLoaded(ad);

                // Inflates the ad view inside adCardView and registers the call to action, image,
                // title and icon as clickable before swapping it in.
                View bindView = ad.createAdView(adCardView);
                ad.renderAdView(bindView);
                View callToAction = bindView.findViewById(R.id.tv_action);
                View image = bindView.findViewById(R.id.iv_ad_image);
                TextView title = bindView.findViewById(R.id.tv_head_line);
                title.setTextColor(ContextCompat.getColor(context, R.color.black_80));
                View iconImage = bindView.findViewById(R.id.iv_ad_logo);
                ad.prepare(bindView, Arrays.asList(callToAction, image, title, iconImage));

                adCardView.removeAllViews();
                adCardView.addView(bindView);

                nativeAdLoaded = true;

                // If the clean is not finished yet, showCleanComplete reveals the ad later. If an
                // interstitial is up and focus has not returned, onWindowFocusChanged reveals it.
                if (cleanFinished && (!insertAdShown || !waitingForFocus)) {
                    revealAdContainer();
                }
            }
        }.setPosition("UNIT_ID_HIBORAD_RESULT_JUNK"));
        adLoader.load();
    }

    private void loadInsertAd() {
        // Loads only when at least 6 hours have passed since the last recorded show. For example,
        // a show 5 hours ago skips loading, so insertAdLoaded stays false and completion takes the
        // native ad path.
        if (System.currentTimeMillis() - AdReporter.getLastShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT") >= TimeUnit.HOURS.toMillis(6)) {
            RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
            AdLoader adLoader = new AdLoader(context, requestParams.getName(), requestParams.getParam("UNIT_ID_HIBORAD_RESULT_INSERT"),
                    new InterstitialAdListener() {
                        @Override
                        public void onLoaded(BaseAd ad) {
                            super.onLoaded(ad);
                            // Read by showCleanComplete and onBackPressed to decide whether to
                            // show the interstitial.
                            insertAdLoaded = true;
                            insertAd = ad;
                        }
                    }.setPosition("UNIT_ID_HIBORAD_RESULT_INSERT"));
            adLoader.load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its onFinish cannot start a clean after destroy.
        countDownTimer.cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initProgressAnimator() {
        progressAnimator = new ValueAnimator();
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Starts as 0 to 0. Each progress update cancels it and restarts from the current animated
        // value, so the bar moves forward smoothly over 1000 ms instead of jumping.
        progressAnimator.setIntValues(0, 0);
        progressAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // Percent maps to a blend fraction. For example, 40 gives 0.4, 40% of the way from the
            // first color to the second.
            setBackgroundBlend(rootBackground, (float) value / 100, "#00499F", "#C94918");
            progressBar.setProgress(value);
        });
    }

    private void setupClickListeners() {
        cleanButton.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another clean.
            cleanButton.setEnabled(false);
            doClean(false);
        });

        closeButton.setOnClickListener(v -> onBackPressed());

        // Runs 3000 ms with ticks about every 1000 ms; the label shows whole seconds left,
        // truncated, so 2400 ms shows 2.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String buttonLabel = getString(R.string.clean)
                        + "(" + junkSize + "Mb)  " + (int) (millisUntilFinished / 1000);
                cleanButton.setText(buttonLabel);
            }

            @Override
            public void onFinish() {
                // Timeout path: the clean starts automatically with auto set to true.
                cleanButton.setText(R.string.cleaning);
                cleanButton.setEnabled(false);
                // 执行清理
                doClean(true);
            }
        };
    }

    /**
     * Shared by the tap and the timeout. It hides the button and bar, locks list scrolling while
     * rows are removed, and cancels the countdown so a manual tap is not followed by a second,
     * automatic clean.
     */
    private void doClean(boolean auto) {
        cleanButton.animate().alpha(0f).setDuration(300).start();
        progressBar.animate().alpha(0f).setDuration(300).start();
        layoutManager.setScrollEnabled(false);
        countDownTimer.cancel();
        startClean();
        // Logs "auto" or "manul" as the source, depending on which path started the clean.
        trackCleanEvent(true, auto);
    }

    private void startScan() {
        JunkManager.getInstance(context).scanAsync(context, new IScanListener<AppJunk, Long>() {
            @Override
            public void onScanStart(Context context) {

            }

            @Override
            public void onScanItem(Context context, int max, int progress, int percent, Long junkNum, AppJunk currentItem) {
                // A true tag makes bindJunk show the row spinner; the new row is appended and the
                // list scrolls to it.
                currentItem.setTag(true);
                adapter.addData(currentItem);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }

            @Override
            public void onScanProgress(Context context, int max, int progress, int percent, Long junkNum, Long totalJunkSize, AppJunk currentItem) {
                // A false tag switches the row to its size text. The rebind is skipped when the
                // item is not in the list (indexOf gives -1).
                currentItem.setTag(false);
                int pos = adapter.getData().indexOf(currentItem);
                if (pos >= 0) {
                    adapter.notifyItemChanged(pos);
                }

                progressAnimator.cancel();
                // Retargets from wherever the bar currently is. For example, if it is at 35 when
                // percent 50 arrives, it animates 35 to 50.
                progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), percent);
                progressAnimator.start();

                junkSize = UnitConverter.convertToString(totalJunkSize, 1, 1048576);
                junkSizeText.setText(junkSize);
            }

            @Override
            public void onScanFinished(Context context, int maxProgress, Long allJunkNum, List<AppJunk> junkList) {

                scanJunkSize = UnitConverter.convertToString(allJunkNum, 1, 1048576);
            }
        }, new IDataResult<List<AppJunk>>() {
            @Override
            public void onSuccess(Context context, List<AppJunk> data) {
                // A null or empty result posts message 273 with no delay and logs the "no_junk"
                // source.
                if (data == null || data.size() == 0) {
                    handler.sendEmptyMessageDelayed(273, 0);
                    trackCleanEvent(false, true);
                } else {

                    progressAnimator.cancel();
                    // Finishes the bar at 100 before the clean button appears.
                    progressAnimator.setIntValues((int) progressAnimator.getAnimatedValue(), 100);
                    progressAnimator.start();

                    // The trailing 3 matches the countdown's first second, which starts only when
                    // the button's slide-in ends.
                    String buttonLabel = getString(R.string.clean) + "(" + scanJunkSize + "Mb)  3";
                    cleanButton.setText(buttonLabel);

                    animateCleanButtonIn();
                }
            }

            @Override
            public void onError(Context context, int code, String errorMsg) {

            }

            @Override
            public void onComplete(Context context) {
            }
        }, scanTimeController);
    }

    private void startClean() {
        // The clean works on a reversed copy, so it goes from the last-added row at the bottom
        // upward. onExecProgress removes rows from the adapter's list, not from the list optimize
        // walks.
        List<AppJunk> clean = new ArrayList<>(junkList);
        Collections.reverse(clean);
        JunkManager.getInstance(context).optimize(context, clean, new IExecListener<AppJunk, Long>() {
            @Override
            public void onExecStart(Context context, Long doneJunkNum, Long doneSize) {
                // Clears the scanning tag on the last row so it shows its size and not the
                // spinner.
                int lastIndex = adapter.getData().size() - 1;
                if (lastIndex >= 0) {
                    AppJunk junk = adapter.getItem(lastIndex);
                    if (junk != null) {
                        junk.setTag(false);
                        adapter.notifyItemChanged(lastIndex);
                    }
                }
            }

            @Override
            public void onExecProgress(Context context, int maxProgress, int percent, int leftProgress, Long totalClearNum, Long totalClearSize, Long allJunkNum, AppJunk currentItem) {
                // Fraction is leftProgress/100 between the two colors given here. For example, 25
                // puts it a quarter of the way from the first to the second.
                setBackgroundBlend(rootBackground, (float) leftProgress / 100, "#C94918", "#00499F");
                junkSize = UnitConverter.convertToString(totalClearSize, 1, 1048576);
                junkSizeText.setText(junkSize);

                // Removes the row for each handled item; items not found (-1) leave the list
                // unchanged.
                int pos = adapter.getData().indexOf(currentItem);
                if (pos >= 0) {
                    adapter.getData().remove(pos);
                    adapter.notifyItemRemoved(pos);
                }
            }

            @Override
            public void onExecResult(Context context, Long totalClearNum, Long totalClearSize, Long allClearSize) {
                // Builds "<size>Mb", a newline and the cleaned label, then shrinks the label part
                // to 5/8 of the text size. The int cast applies before the math, so 48 px gives
                // 240/8 = 30 px.
                String cleaned = UnitConverter.convertToString(totalClearSize, 1, 1048576) + "Mb" + '\n'
                        + getString(R.string.hiboard_junk_cleaned);
                SpannableString span = new SpannableString(cleaned);
                AbsoluteSizeSpan displaySpan = new AbsoluteSizeSpan((int) resultText.getTextSize() * 5 / 8);
                span.setSpan(displaySpan, cleaned.indexOf(getString(R.string.hiboard_junk_cleaned)),
                        cleaned.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                resultText.setText(span);


            }

            @Override
            public void onExecFinished(Context context) {
                if (handler != null) {
                    // Waits 310 ms, then runs the same finishing sequence as the no-junk message:
                    // background color change, list background fade, header collapse, numbers
                    // fade-out and showCleanComplete.
                    handler.postDelayed(() -> {
                        rootBackground.setBackgroundColor(Color.parseColor("#00499F"));
                        ValueAnimator recAni = ObjectAnimator.ofInt(recyclerView, "backgroundColor",
                                new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#00499F")});
                        recAni.setDuration(300);
                        recAni.setEvaluator(new GammaColorEvaluator());
                        recAni.start();

                        junkView.playCollapseAnimation();
                        fadeOutJunkNumbers();

                        showCleanComplete();
                    }, 310);
                }
            }
        }, cleanTimeController);
    }

    private void animateCleanButtonIn() {
        // Uses system display metrics to turn 5 dp into pixels for the gap below the button.
        int padding = DisplayUtils.dpToPx(5, Resources.getSystem().getDisplayMetrics());
        int buttonHeight = cleanButton.getHeight();
        AnimatorSet anim = new AnimatorSet();
        // The button rises from one button height plus the gap below its place up to 0 while
        // fading in.
        ObjectAnimator transYAni =
                ObjectAnimator.ofFloat(cleanButton, "translationY", buttonHeight + padding, 0f);
        anim.playTogether(
                transYAni,
                ObjectAnimator.ofFloat(cleanButton, "alpha", 0f, 1f)
        );
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        // The list's bottom padding grows as the button rises, so the last row stays above it. For
        // example, with a 120 px height and 15 px gap, translationY 60 gives padding 75.
        transYAni.addUpdateListener(animation -> {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop()
                    , recyclerView.getPaddingRight(), buttonHeight + padding
                            - (int) cleanButton.getTranslationY());

            // 始终滚动到底部
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        });
        // The countdown begins only after the slide-in, so its first tick follows the label set on
        // success.
        transYAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 开始倒计时
                countDownTimer.start();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.hiboard_result_junk_rv);
        adapter = new JunkAdapter(R.layout.item_hiboard_result_junk, junkList);
        // Each new row slides in from one window width to the left over 100 ms.
        adapter.openLoadAnimation(view -> {
            ObjectAnimator translationAni = ObjectAnimator.ofFloat(view,
                    "translationX", -view.getRootView().getWidth(), 0);
            translationAni.setDuration(100);
            translationAni.setInterpolator(new AccelerateInterpolator());
            return new Animator[]{translationAni};
        });
        layoutManager = new ScrollableLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        junkSizeText = findViewById(R.id.text_hiboard_result_junk_number);
        cleanButton = findViewById(R.id.btn_hiboard_result_junk_clean);
        rootBackground = findViewById(R.id.junk_result_root_background);

        progressBar = findViewById(R.id.text_hiboard_result_junk_progress);
        closeButton = findViewById(R.id.img_hiboard_result_junk_close);
        resultText = findViewById(R.id.text_hiboard_result_junk_result);
        junkDescText = findViewById(R.id.text_hiboard_result_junk_junk_desc);
        junkMbText = findViewById(R.id.text_hiboard_result_junk_mb);
        junkView = findViewById(R.id.hiboard_result_junk_view);

        adContainer = findViewById(R.id.ll_native_ad_container);
        adCardView = findViewById(R.id.ll_native_ad_container_cardview);
        guideline = findViewById(R.id.guide_line);
    }

    private class JunkAdapter extends BaseQuickAdapter<AppJunk, BaseViewHolder> {

        JunkAdapter(int layoutResId, List<AppJunk> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppJunk item) {
            bindJunk(helper, item);
        }

        protected void bindJunk(BaseViewHolder helper, AppJunk item) {
            helper.setImageDrawable(R.id.img_item_hiboard_result_junk, item.getIcon());
            helper.setText(R.id.text_item_hiboard_result_junk_name, item.getLabel());
            // With no tag set, only the icon and label are bound, and the spinner and size views
            // keep their current visibility.
            if (item.getTag() == null) {
                return;
            }

            // True shows the spinner while the item is being scanned; false hides it and shows the
            // item size with an "Mb" suffix.
            boolean scanning = (boolean) item.getTag();
            View loadView = helper.getView(R.id.pro_item_hiboard_result_junk_progress);
            View junkSizeView = helper.getView(R.id.text_item_hiboard_result_junk_number);
            if (scanning) {
                loadView.setVisibility(View.VISIBLE);
                junkSizeView.setVisibility(View.GONE);
            } else {
                loadView.setVisibility(View.GONE);
                junkSizeView.setVisibility(View.VISIBLE);

                String junkSize = UnitConverter.convertToString(item.getSize(), 1, 1048576);
                helper.setText(R.id.text_item_hiboard_result_junk_number,
                        junkSize + "Mb");
            }
        }
    }

    /**
     * Handles code 273, the no-junk case. It sets the bar to full and the optimal text right away,
     * then after 310 ms runs the same finishing sequence as a finished clean.
     */
    @SuppressLint("HandlerLeak")
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 没有扫描到垃圾
                case 273:
                    progressBar.setProgress(100);
                    resultText.setText(R.string.hiboard_junk_optimal);
                    postDelayed(() -> {
                        progressBar.animate().alpha(0f).setDuration(300).start();
                        rootBackground.setBackgroundColor(Color.parseColor("#00499F"));
                        ValueAnimator recAni = ObjectAnimator.ofInt(recyclerView, "backgroundColor",
                                new int[]{Color.parseColor("#FFFFFF"),
                                        Color.parseColor("#00499F")});
                        recAni.setDuration(300);
                        recAni.setEvaluator(new GammaColorEvaluator());
                        recAni.start();

                        junkView.playCollapseAnimation();
                        fadeOutJunkNumbers();

                        showCleanComplete();
                    }, 310);
                    break;
            }
        }
    }

    /**
     * Fades the size, its description and unit text to invisible over 240 ms.
     */
    private void fadeOutJunkNumbers() {
        ValueAnimator partAni = ValueAnimator.ofFloat(1f, 0f)
                .setDuration(240);
        partAni.setInterpolator(new LinearInterpolator());
        partAni.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            junkSizeText.setAlpha(value);
            junkDescText.setAlpha(value);
            junkMbText.setAlpha(value);
        });
        partAni.start();
    }

    private void showCleanComplete() {
        // The close button appears faded in to 0.8 alpha over 1 s.
        closeButton.setAlpha(0);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.animate().alpha(0.8f).setDuration(1000).start();

        AnalyticsEvents.logEvent("hiboard_junk_clean_complete");

        // Ad decisions wait 1100 ms and are dropped if the activity is already finishing.
        handler.postDelayed(() -> {

            if (isFinishing()) {
                return;
            }

            cleanFinished = true;
            // With an interstitial ready, the native ad reveal waits for window focus to return,
            // and the result text fades in after 360 ms.
            if (insertAdLoaded) {
                waitingForFocus = true;
                showInsertAd();
                handler.postDelayed(fadeInResultRunnable, 360);
            } else {
                fadeInResultRunnable.run();

                // Without an interstitial, a native ad already loaded is revealed now; one that
                // loads later reveals itself through cleanFinished.
                if (nativeAdLoaded) {
                    revealAdContainer();
                }
            }
        }, 1100);
    }

    /**
     * Shows the interstitial at most once. Both flags flip before the null and finishing checks,
     * so a later call does nothing even if no ad was shown.
     */
    private synchronized void showInsertAd() {
        if (insertAdShown || !insertAdLoaded) {
            return;
        }

        insertAdShown = true;
        insertAdLoaded = false;

        if (insertAd != null && !isFinishing()) {
            insertAd.show();
            insertAd = null;

            // Records the show time that loadInsertAd's 6 hour check reads.
            AdReporter.recordShowTime(context, "UNIT_ID_HIBORAD_RESULT_INSERT");
        }
    }

    /**
     * Runs at most once, though it is reached from the ad load callback, showCleanComplete and
     * onWindowFocusChanged. It writes the animated value, 1 down to 0.5 over 500 ms, into the
     * guideline's percent.
     */
    private synchronized void revealAdContainer() {
        if (adRevealed || !nativeAdLoaded) {
            return;
        }

        adRevealed = true;
        // Clearing nativeAdLoaded also makes the checks in onWindowFocusChanged and the load
        // callback fail afterward.
        nativeAdLoaded = false;

        ValueAnimator guidelineAnimator = ValueAnimator.ofFloat(1f, 0.5f).setDuration(500);
        guidelineAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            ConstraintLayout.LayoutParams guidelineLp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            guidelineLp.guidePercent = value;
            guideline.setLayoutParams(guidelineLp);
        });
        guidelineAnimator.start();

        // The container is made visible at once while the guideline moves.
        adContainer.setVisibility(View.VISIBLE);
    }

    private void trackCleanEvent(boolean cleaned, boolean isAuto) {
        Map<String, String> eventParams = new HashMap<>();
        if (cleaned) {
            // Values: "auto" or "manul" for a clean, "no_junk" when the scan found nothing.
            eventParams.put("from", isAuto ? "auto" : "manul");
        } else {
            eventParams.put("from", "no_junk");
        }

        AnalyticsEvents.logEvent("hiboard_junk_clean_execute", eventParams);
    }

    /**
     * Shared by the scan and clean background blends.
     */
    private GammaColorEvaluator argbEvaluator;

    /**
     * A fraction of 0 gives startColor and 1 gives endColor. The evaluator is created on first use
     * and then reused.
     */
    private void setBackgroundBlend(View v, float fraction, String startColor, String endColor) {
        if (argbEvaluator == null) {
            argbEvaluator = new GammaColorEvaluator();
        }
        // evaluate returns an Object, which is cast back to the packed color int.
        v.setBackgroundColor((Integer) argbEvaluator.evaluate(fraction,
                Color.parseColor(startColor),
                Color.parseColor(endColor)));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reached when focus returns after an interstitial. It reveals a native ad that loaded in
        // the meantime, and runs only once because the flag is cleared.
        if (hasFocus && waitingForFocus) {
            waitingForFocus = false;

            if (nativeAdLoaded && !adRevealed) {
                revealAdContainer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A pending interstitial is shown first and the real back action follows 500 ms later. The
        // close button uses this same path.
        if (insertAdLoaded && !insertAdShown) {
            showInsertAd();
            junkSizeText.postDelayed(() -> super.onBackPressed(), 500);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * doClean turns scrolling off in both directions so the list cannot be moved while rows are
     * removed.
     */
    private class ScrollableLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        ScrollableLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }

        @Override
        public boolean canScrollHorizontally() {
            return scrollEnabled && super.canScrollHorizontally();
        }
    }
}
