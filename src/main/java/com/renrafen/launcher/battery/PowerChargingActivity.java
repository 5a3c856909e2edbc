/*
 * Charging screen that slides its root layout down from above the screen. It shows the battery
 * percent, a fill gauge and the estimated time to full, and adds a native ad once one loads.
 * onCreate subscribes to BatteryMonitor's battery and visibility observables and onDestroy
 * unsubscribes from both. The screen finishes when visibility turns false, when the close icon is
 * tapped, when "don't show today" is chosen in the popup, or on the inherited close broadcast.
 */
package com.renrafen.launcher.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.base.BaseOtherTaskActivity;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.Arrays;
import java.util.List;
import java.util.Observer;

public class PowerChargingActivity extends BaseOtherTaskActivity {

    Activity activity = this;

    private ConstraintLayout rootLayout;
    private CardView adContainer;
    private PowerChargingProgressView progressView;
    private TextView fullTimeText;
    private View timeDescView;
    private TextView percentText;
    private View closeIcon;

    private ImageView appIcon;
    private TextView appNameText;

    // 充电速度默认11mah/min
    private float chargeSpeed = 11;

    /**
     * Holds the rendered ad view between the load callback and showAd attaching it to adContainer.
     */
    private View adView;

    /**
     * A visible value of true is ignored. False arrives when ChargingController leaves the
     * charging state, and the screen closes.
     */
    private Observer chargingStateObserver = (o, arg) -> {
        boolean visible = ((ChargingStateObservable) o).isVisible();
        if (!visible) {
            // 如果是隐藏则自动 finish
            finish();
        }
    };

    /**
     * Runs on each BatteryStatusObservable setter, so one BatteryMonitor.updateBattery call
     * redraws twice, each time with the current level and plugged pair.
     */
    private Observer batteryObserver = (o, arg) -> {
        int level = ((BatteryStatusObservable) o).getLevel();
        int plugged = ((BatteryStatusObservable) o).getPlugged();
        updatePower(level, plugged);
    };

    /**
     * Set only in the load callback and read by canShowAd.
     */
    private boolean adLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before loadAd and before the observers are added, because the ad
        // callback and updatePower write into the bound views.
        setContentView(R.layout.item_power_charging_view);
        bindViews();
        loadAd();
        if (chargingStateObserver != null) {
            BatteryMonitor.getInstance(activity).addChargingObserver(chargingStateObserver);
        }
        if (batteryObserver != null) {
            BatteryMonitor.getInstance(activity).addBatteryObserver(batteryObserver);
        }
        // 读取一遍当前电池信息
        readBatteryStatus();
        AnalyticsEvents.logEvent("charge_show");
    }

    /**
     * Maps the ad layout's view ids, then builds a loader from the app config's ad name and
     * battery-charge unit id. When an ad arrives, the callback renders it, recolors the headline,
     * registers four click targets, stores the view and shows it.
     */
    private void loadAd() {

        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        NativeAdLoader nativeAdLoader = new NativeAdLoader(getApplicationContext(), LauncherApplication.getConfig().getAdParams().getName(), LauncherApplication.getConfig().getAdParams().getParam("UNIT_ID_BATTERY_CHARGE"), viewIds,new NativeAdListener() {

            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                // adContainer is passed only as the parent for inflation; the view is attached
                // later, in showAd.
                View nativeAdView = baseNativeAd.createAdView(adContainer);
                baseNativeAd.renderAdView(nativeAdView);
                // 注册视图和广告的交互
                View clickView = nativeAdView.findViewById(R.id.tv_action);
                View adImage = nativeAdView.findViewById(R.id.iv_ad_image);
                TextView headLineTextView  = nativeAdView.findViewById(R.id.tv_head_line);
                headLineTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_80));

                View iconView = nativeAdView.findViewById(R.id.iv_ad_logo);
                // The call-to-action, image, headline and logo are the views registered to respond
                // to ad clicks.
                List<View> clickViews = Arrays.asList(clickView, adImage, headLineTextView, iconView);

                baseNativeAd.prepare(nativeAdView, clickViews);
                // 将 adView 保存起来
                adView = nativeAdView;
                adLoaded = true;
                showAd();

            }

        }.setPosition("UNIT_ID_BATTERY_CHARGE"));
        nativeAdLoader.load();
    }

    /**
     * True only after an ad view has been stored and the container was found by bindViews.
     */
    private boolean canShowAd() {
        return adLoaded && adView != null && adContainer != null;
    }

    /**
     * Called only from the load callback, so the ad view is added at most once per load.
     */
    private void showAd() {
        if (canShowAd()) {
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides binding views and click handlers, this sizes the ad container and starts the
     * slide-in animation.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.power_ll_charging_layout);
        adContainer = findViewById(R.id.power_rl_ad_layout);
        progressView = findViewById(R.id.power_charging_progress_view);
        fullTimeText = findViewById(R.id.power_tv_charging_full_time);
        timeDescView = findViewById(R.id.power_tv_charging_time_desc);
        percentText = findViewById(R.id.power_tv_charging_txt);
        closeIcon = findViewById(R.id.power_iv_close_icon);
        appIcon = findViewById(R.id.application_mark_icon);
        appNameText = findViewById(R.id.application_mark_name);
        appIcon.setImageResource(R.drawable.ic_app);
        appNameText.setText(R.string.app_name);

        // 关闭按钮
        assert closeIcon != null;
        closeIcon.setOnClickListener((View v) -> finish());

        // 更多按钮
        findViewById(R.id.power_charge_more_btn).setOnClickListener((View v) -> {
            showMorePopup(v);
            AnalyticsEvents.logEvent("charge_click_more");

        });

        // Worked example: with startMargin 60 px and heightOffset 156 px on a 1080 px wide screen,
        // endHeight is (int)(0.5625 × 1020) + 156 = 573 + 156 = 729. This is nine-sixteenths of
        // the width left after margins, plus the offset.
        int startMargin = ToolUtils.dpToPx(activity, 10) * 2;
        int heightOffset = ToolUtils.dpToPx(activity, 52);
        int endHeight = (int) (0.5625f * (ToolUtils.getScreenWidth(activity) - startMargin)) + heightOffset;
        animateLayout(activity, endHeight);
    }

    /**
     * The popup is focusable and closes on outside touches. It is anchored just below the "more"
     * button that was tapped.
     */
    private void showMorePopup(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.power_charging_popup_layout, rootLayout, false);
        @SuppressLint("InflateParams") final PopupWindow window = new PopupWindow(view, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAsDropDown(v);
        // Saving the time makes shouldShowToday return false until the date changes. The popup is
        // then dismissed before the activity finishes.
        view.findViewById(R.id.pop_up_btn).setOnClickListener((View view1) -> {
            ChargingPrefs.saveDontShowTime(activity.getApplicationContext());
            window.dismiss();
            finish();
            AnalyticsEvents.logEvent("charge_more_no_more_today");

        });
    }

    /**
     * Sets the ad container's height and small top margin. It then moves the root layout above the
     * screen and animates its top margin down to the status bar height.
     */
    private void animateLayout(Context context, int height) {

        ConstraintLayout.LayoutParams adParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
        adParams.topMargin = ToolUtils.dpToPx(context, 2);
        adParams.height = height;
        adContainer.setLayoutParams(adParams);

        // 扔到屏幕外面
        final FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        // Example: screen height 2000 and status bar 60 start the margin at -1560 - 60 = -1620.
        // Over 1200 ms it decelerates to 60.
        containerParams.topMargin = (int) (-0.78f * ToolUtils.getScreenHeight(context)  - ToolUtils.getStatusBarHeight(context));
        ValueAnimator animator = ValueAnimator.ofInt(containerParams.topMargin, ToolUtils.getStatusBarHeight(context));
        animator.addUpdateListener((ValueAnimator animation) -> {
            containerParams.topMargin = (int) animation.getAnimatedValue();
            rootLayout.setLayoutParams(containerParams);
        });
        // The close icon is made visible both on end and on cancel, so it appears even if the
        // animation is cut short.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    /**
     * 更新估计充电完成时间和描述文
     */
    @SuppressLint("SetTextI18n")
    private void updateTimeRemaining(int percent, int plugged) {
        // USB uses 5 and any other plug value uses 11. Example: 50 percent on AC gives 0.5 × 3000
        // / 11 ≈ 136.4 minutes, shown as "2h 16m"; on USB it gives 300 minutes, shown as "5h 0m".
        chargeSpeed = plugged == BatteryManager.BATTERY_PLUGGED_USB ? 5 : 11;
        float remain = (100 - percent) / 100.0f * 3000.0f / chargeSpeed;     // 还剩多少分钟

        if (timeDescView != null) {
            timeDescView.setVisibility(View.VISIBLE);
        }
        if (fullTimeText != null) {
            // Hours and minutes are both truncated, not rounded.
            fullTimeText.setText((int) (remain / 60) + "h " + (int) (remain % 60) + "m");

        }

    }

    /**
     * Clamps percent to 0–100 before drawing. For example, the observable's initial -1 shows as 0
     * percent and a fill gauge with no height.
     */
    void updatePower(int percent, int plugged) {
        percent = percent < 0 ? 0 : percent > 100 ? 100 : percent;
        if (progressView != null) {
            progressView.setCurrentPower(percent);
        }
        if (fullTimeText != null) {
            // At 100 percent the description is hidden and the fully charged text replaces the
            // time estimate.
            if(percent >= 100) {
                timeDescView.setVisibility(View.GONE);
                fullTimeText.setText(R.string.battery_is_fully_charged);
            } else {
                updateTimeRemaining(percent, plugged);
            }
        }
        if (percentText != null) {
            percentText.setText(String.valueOf(percent) + "%");
        }
    }
    /**
     * Passing a null receiver registers nothing; it returns the current sticky battery intent.
     * Missing extras read as 0, which is not the USB plug value, so the time estimate uses speed
     * 11.
     */
    private void readBatteryStatus() {
        final IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        updatePower(level, plugged);
    }

    /**
     * Observers are removed before super.onDestroy, because the singleton monitor outlives this
     * activity and would otherwise keep calling into it.
     */
    @Override
    public void onDestroy() {
        if (chargingStateObserver != null) {
            BatteryMonitor.getInstance(this).removeChargingObserver(chargingStateObserver);
        }
        if (batteryObserver != null) {
            BatteryMonitor.getInstance(this).removeBatteryObserver(batteryObserver);
        }
        super.onDestroy();
    }
}
