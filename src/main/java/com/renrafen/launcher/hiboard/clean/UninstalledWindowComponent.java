/*
 * Shows a floating cleanup window whose junk list comes from RubbishCollectService. onCreate reads
 * the size text from the "description" bundle entry, inflates and wires the views, then binds the
 * service. The connection callback takes the list once, unbinds, stops the service and starts
 * initComponentsData. That method plays the Lottie animation, cleans the junk when a list exists,
 * and requests a native ad. When the animation ends, a loaded ad is shown; otherwise the window
 * finishes after two seconds.
 */
package com.renrafen.launcher.hiboard.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.app.config.RequestParams;
import com.renrafen.fwindow.launch.FloatWindow;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.module.cache.AppJunk;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.Arrays;
import java.util.List;

public class UninstalledWindowComponent extends FloatWindow {

    private ViewGroup mNativeAdContainer;
    private TextView mTvCleaning;
    private TextView mTvCleaned;
    private LottieAnimationView mLottieAnimView;
    /**
     * Size text taken from the "description" entry of the creation bundle and used as the prefix
     * of the cleaned message.
     */
    private String mSizeStr;
    /**
     * Handles one connection: it takes the junk list, treats an empty list like null so no clean
     * runs, then unbinds and stops the service.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RubbishCollectService.LocalBinder binder = (RubbishCollectService.LocalBinder) service;
            RubbishCollectService rubbishCollectService = binder.getService();
            List<AppJunk> junkList = rubbishCollectService.getJunkList();
            if (junkList == null || junkList.isEmpty()) {
                initComponentsData(null);
            }else {
                initComponentsData(junkList);
            }
            // Unbinding and stopping here means the service is used once per window; it will not
            // deliver later updates.
            unbindService(mConnection);
            rubbishCollectService.stopSelf();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Main-looper handler for the delayed finish; showAd removes the pending runnable when an ad
     * arrives in time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = this::finish;

    public UninstalledWindowComponent(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle params) {
        super.onCreate(params);
        // The bundle must not be null, and a missing "description" makes the cleaned message start
        // with the text null.
        mSizeStr = params.getString("description");
        // Inflates without a parent, then sets full-width, wrap-content layout params so the
        // window gets its height from the content.
        View rootView = LayoutInflater.from(this).inflate(R.layout.view_clean_component, null, false);
        rootView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
        initComponents();
        Intent intent = new Intent(this, RubbishCollectService.class);
        // Binding is asynchronous, so the animation, cleaning and ad load begin only when
        // onServiceConnected runs.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int generateGravity() {
        // Anchors the floating window at the top-left corner.
        return Gravity.LEFT | Gravity.TOP;
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initComponentsData, which uses these view fields; the close icon finishes
     * the window at any time.
     */
    public void initComponents() {
        mLottieAnimView = findViewById(R.id.lottie_animation_view_uninstalled_dialog);
        mTvCleaning = findViewById(R.id.tv_uninstalled_dialog_cleaning);
        mTvCleaned = findViewById(R.id.tv_uninstalled_dialog_cleaned);
        mNativeAdContainer = findViewById(R.id.ll_uninstall_clean_native_ad_container);
        findViewById(R.id.iv_uninstalled_dialog_toast_close).setOnClickListener(v -> finish());
    }

    /**
     * Sets up the Lottie listeners before playing so no frame or end event is missed. The
     * animation and ad load run even when the list is null; only the clean is skipped.
     */
    public void initComponentsData(List<AppJunk> junkList) {
        // Plays once, so the end listener fires a single time.
        mLottieAnimView.loop(false);
        mLottieAnimView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Limits the text swap to once per play; it is reset only when a frame reports a
            // fraction of exactly 0.
            boolean toggled = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                if (value == 0)
                    toggled = false;

                // Past 75 percent of the animation, it cross-slides the cleaning text out and the
                // cleaned text in.
                if (value > 0.75 && !toggled) {
                    startCleanStateChangeAnim();
                    mTvCleaned.setText(mSizeStr + " " + getString(R.string.cleaned));
                    toggled = true;
                }
            }
        });

        mLottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A child in the container means the ad loaded, so it is shown; otherwise the
                // window finishes after 2000ms unless showAd cancels that first.
                if (mNativeAdContainer.getChildCount() > 0) {
                    showAd();
                } else {
                    mHandler.postDelayed(finishRunnable, 2000);
                }
            }
        });

        mLottieAnimView.playAnimation();
        if (junkList != null) {
            startCleanTask(junkList);
        }
        loadAd();
    }

    /**
     * Cancels the pending timed finish and animates the parent's layout change as the ad container
     * appears.
     */
    private void showAd() {
        mHandler.removeCallbacks(finishRunnable);
        TransitionManager.beginDelayedTransition((ViewGroup) mNativeAdContainer.getParent());
        mNativeAdContainer.setVisibility(View.VISIBLE);
    }

    private void startCleanStateChangeAnim() {
        // Integer division runs first, so a 45px text gives 22px of travel; the two texts move in
        // opposite directions as they cross-fade.
        float height = mTvCleaned.getHeight() / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();

            //cleaned 从隐藏到显示：从下往上显示 +消失
            float alpha = (float) animation.getAnimatedValue();
            mTvCleaned.setAlpha(alpha);
            mTvCleaned.setTranslationY((1 - fraction) * height);

            mTvCleaning.setAlpha(1 - alpha);
            mTvCleaning.setTranslationY(-fraction * height);
        });
        animator.start();
    }

    /**
     * Runs the JunkManager optimize step on the list with a listener whose callbacks do nothing,
     * so the window's progress comes only from the animation, not from this result.
     */
    private void startCleanTask(List<AppJunk> junkList) {
        JunkManager.getInstance(this).optimize(this, junkList, new IExecListener<AppJunk, Long>() {
            @Override
            public void onExecFinished(Context context) {

            }

            @Override
            public void onExecResult(Context context, Long before, Long cleaned, Long extra) {

            }

            @Override
            public void onExecProgress(Context context, int index, int all, int progress, Long size, Long doneSize, Long totalSize, AppJunk object) {

            }

            @Override
            public void onExecStart(Context context, Long before, Long cleaned) {

            }
        }, null);
    }


    /**
     * Requests a native ad into the flashlight ad layout and fills mNativeAdContainer without
     * making it visible.
     */
    private void loadAd() {
        ViewIds mViewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        NativeAdLoader loader = new NativeAdLoader(this,
                requestParams.getName(),
                requestParams.getParam("UNIT_ID_UNINSTALL_CLEAN"),
                mViewIds,
                new NativeAdListener() {

                    @Override
                    public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                        super.onNativeAdLoaded(baseNativeAd);
                        View adView = baseNativeAd.createAdView(mNativeAdContainer);
                        baseNativeAd.renderAdView(adView);
                        View adClickableView = adView.findViewById(R.id.tv_action);
                        View adImage = adView.findViewById(R.id.iv_ad_image);
                        TextView adTitle = adView.findViewById(R.id.tv_head_line);
                        adTitle.setTextColor(ContextCompat.getColor(UninstalledWindowComponent.this, R.color.black_80));
                        View adIcon = adView.findViewById(R.id.iv_ad_logo);
                        baseNativeAd.prepare(adView, Arrays.asList(adClickableView, adImage, adTitle, adIcon));
                        mNativeAdContainer.removeAllViews();
                        mNativeAdContainer.addView(adView);
                        // A progress of exactly 1 means the animation has already ended and its
                        // end listener has passed, so the ad is shown right away.
                        if (mLottieAnimView.getProgress() == 1) {
                            showAd();
                        }

                    }
                }.setPosition("UNIT_ID_UNINSTALL_CLEAN")
        );
        loader.load();

    }
}
