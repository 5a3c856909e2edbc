/*
 * Shows a popup at the top of the screen that sets the blue-light filter to the opposite of its
 * saved state. Once the overlay permission is granted, refreshState chooses the new state and
 * plays the matching Lottie animation. When the animation ends, or after a 4.5 second fallback,
 * showResult applies the change through BluRayOverlayManager and shows the result text. A native
 * ad loads meanwhile and is inserted only when both the ad and the switch are done, whichever
 * finishes second; the animation and tips then shrink aside for it. A later intent, with the
 * permission granted, replays the switch and blocks the ad.
 */
package com.renrafen.launcher.bluray;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.NotificationUiService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluraySwitchActivity extends BaseOtherTaskActivity {

    private LottieAnimationView turnOnView, turnOffView;
    private ViewGroup adContainer;
    private Context context;

    private View adView;
    private TextView tipText;
    private TextView timeTipText;
    private View closeButton;
    private AnimatorSet switchAnimator;
    /**
     * True when this popup turns the filter on, that is, when the saved blue_status read off.
     */
    private boolean isOn;
    private boolean adLoaded = false;
    /**
     * showResult sets it; together with adLoaded it gates the ad, and startAnimations clears it
     * before a replay.
     */
    private boolean switchCompleted = false;

    private boolean finishRequested = false;
    /**
     * The fallback posted 4.5 s after an animation starts: it stops both animations, applies the
     * result and closes the popup. showResult removes it if the animation ends first.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (turnOnView != null) {
                turnOnView.cancelAnimation();
            }
            if (turnOffView != null) {
                turnOffView.cancelAnimation();
            }
            showResult();
            finish();
        }
    };

    /**
     * Shared by both Lottie views; startAnimations removes all listeners first, so each view holds
     * it once.
     */
    private final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationFinished();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bluray_setting);

        configureWindow();
        bindViews();

        // Runs once the overlay permission is granted. It is handed to both setFallback and
        // the callback. refreshState decides the new state and starts the animation; the ad load
        // follows.
        Runnable onGranted = () -> {
            finishRequested = true;
            refreshState();
            loadNativeAd();
        };
        finishRequested = false;
        // A denial finishes the popup without touching the overlay.
        PermissionManager
                .getInstance()
                .newBuilder(context)
                .setMaxRationales(0)
                .setRationaleTheme(1)
                .putExtra(null, getString(R.string.permission_float_content))
                .setPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"})
                .setFallback(onGranted)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
                        onGranted.run();
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                        finishRequested = true;
                        finish();
                    }
                })
                .build()
                .execute();

        // The grant may still be pending here, so isOn is read the same way refreshState sets it
        // and the event reports the operation this popup performs.
        isOn = !BluRayPrefs.isBlueOn(this);
        reportSwitchEvent();
    }

    private void reportSwitchEvent() {
        Map<String, String> params = new HashMap<>(5);
        params.put("operation", isOn ? "open" : "close");
        AnalyticsEvents.logEvent("noti_nf_switch_pv", params);
    }

    /**
     * The ad is inflated from ad_layout_weather and kept in adView until showAdIfReady finds the
     * switch finished. The call-to-action, image, headline and icon views are passed to prepare.
     */
    private void loadNativeAd() {

        ViewIds viewIds = new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();

        NativeAdLoader loader = new NativeAdLoader(context, LauncherApplication.getConfig()
                .getAdParams().getName(), LauncherApplication.getConfig().getAdParams().getParam("UNIT_ID_NIGHT_MODE"), viewIds, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                View nativeAdView = baseNativeAd.createAdView(adContainer);
                baseNativeAd.renderAdView(nativeAdView);
                View ctaView = nativeAdView.findViewById(R.id.tv_action);
                View mediaView = nativeAdView.findViewById(R.id.iv_ad_image);
                TextView textView = nativeAdView.findViewById(R.id.tv_head_line);
                textView.setTextColor(ContextCompat.getColor(context,R.color.black_80));
                View adIcon = nativeAdView.findViewById(R.id.iv_ad_logo);
                baseNativeAd.prepare(nativeAdView, Arrays.asList(ctaView, mediaView, textView, adIcon));

                adView = nativeAdView;
                adLoaded = true;
                showAdIfReady();
            }
        }.setPosition("UNIT_ID_NIGHT_MODE"));
        loader.load();

    }

    private void bindViews() {
        turnOnView = findViewById(R.id.lottie_animation_view_turnon);
        turnOffView = findViewById(R.id.lottie_animation_view_turnoff);
        adContainer = findViewById(R.id.bluray_ad_container);
        tipText = findViewById(R.id.bluray_switch_tip);
        timeTipText = findViewById(R.id.bluray_switch_time_tip);
        closeButton = findViewById(R.id.iv_close_btn);

        // refreshState hides this button during the switch, and showResult shows it again.
        closeButton.setOnClickListener(v -> finish());
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this wrap-content window reach the windows
        // behind it.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // keep the window below the status bar, falling back to 25dp when its height is unknown
        int statusBarHeight = ToolUtils.getStatusBarHeight(context);
        decorView.setPadding(0, statusBarHeight <= 0 ? ToolUtils.dpToPx(context, 25.0F) : statusBarHeight, 0, 0);
        window.setAttributes(params);
    }

    /**
     * The saved switch is read on every call, so each call reverses the current state: after an
     * "on" run has set blue_status, a replay from onNewIntent turns the filter off.
     */
    private void refreshState() {
        closeButton.setVisibility(View.GONE);
        timeTipText.setVisibility(View.INVISIBLE);
        // Restores the tip color that showResult changes in the "on" case.
        tipText.setTextColor(getResources().getColor(R.color.black));
        isOn = !BluRayPrefs.isBlueOn(this);
        if (isOn) {
            turnOnView.setVisibility(View.VISIBLE);
            turnOffView.setVisibility(View.INVISIBLE);
            tipText.setText(getString(R.string.bluray_turnon));
        } else {
            turnOnView.setVisibility(View.INVISIBLE);
            turnOffView.setVisibility(View.VISIBLE);
            tipText.setText(getString(R.string.bluray_turnoff));
        }
        startAnimations();
    }

    private void startAnimations() {
        switchCompleted = false;

        // Listeners are cleared before they are added again, so a replay does not call
        // onAnimationFinished twice for the same view.
        turnOffView.removeAllAnimatorListeners();
        turnOnView.removeAllAnimatorListeners();
        turnOnView.setRepeatCount(0);
        turnOffView.setRepeatCount(0);

        turnOnView.addAnimatorListener(animationEndListener);
        turnOffView.addAnimatorListener(animationEndListener);

        // show the result anyway if the animation has not ended within 4.5 seconds
        if (isOn && !turnOnView.isAnimating()) {
            turnOnView.playAnimation();
            adContainer.postDelayed(hideRunnable, 4500);
        } else if (!isOn && !turnOffView.isAnimating()) {
            turnOffView.playAnimation();
            adContainer.postDelayed(hideRunnable, 4500);
        }
    }

    /**
     * Called when either Lottie view finishes; it applies the result, then checks whether the ad
     * can be shown.
     */
    private void onAnimationFinished() {
        showResult();
        showAdIfReady();
    }

    private void showResult() {
        // Removing the pending fallback keeps it from applying the result a second time after the
        // animation has ended.
        adContainer.removeCallbacks(hideRunnable);
        closeButton.setVisibility(View.VISIBLE);
        if (isOn) {
            tipText.setTextColor(getResources().getColor(R.color.bluray_switch_tip));
            tipText.setText(getString(R.string.bluray_turnon_success));
            // Turning on adds the overlay views; turning off removes them and shows the time since
            // the overlay was last shown.
            BluRayOverlayManager.getInstance(context).showOverlay();
        } else {
            BluRayOverlayManager.getInstance(context).hideOverlay();
            tipText.setText(getString(R.string.bluray_turnoff_success));
            timeTipText.setVisibility(View.VISIBLE);
            timeTipText.setText(BluRayTimeUtils.formatElapsedTime(context));
        }
        switchCompleted = true;
        NotificationUiService.sendCommand(context, "update");
    }

    @Override
    protected void onDestroy() {
        // Removes the fallback so it does not run on a destroyed activity.
        adContainer.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    private boolean canShowAd() {
        // All four conditions must hold; once onNewIntent sets resumedFromIntent, this activity
        // never inserts the ad.
        return adLoaded && adView != null && switchCompleted && !resumedFromIntent;
    }

    private void showAdIfReady() {
        if (canShowAd()) {
            // Earlier content is cleared, so the container holds only the ad view.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            playEntranceAnimation();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter or exit animation, so the popup disappears without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Back presses are consumed; the popup closes through the close button, a denied permission or
     * the fallback.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the overlay permission a new intent changes nothing; with it, the switch replays
        // and the ad stays hidden.
        if(PermissionManager.isGranted(context,"android.permission.SYSTEM_ALERT_WINDOW")){
            refreshState();
            resumedFromIntent = true;
        }
    }

    private boolean resumedFromIntent = false;

    // shrinks the animation into the top left corner and moves the tips beside it to make room for the ad
    private void playEntranceAnimation() {

        switchAnimator = new AnimatorSet();
        // The animation views shrink to 30% of their size. animOffset is dip2px((int)(100 * 0.3))
        // = dip2px(30), so the views' unscaled left and top end at -animOffset.
        float scaleToXY = 0.3f;
        final float animOffset = ToolUtils.dpToPx(this, (int) (100 * scaleToXY));
        // tipTextLeft (60dp) is where tipText's left edge ends up. tipTextTop (10dp) is the top
        // offset for both tips.
        final float tipTextLeft = ToolUtils.dpToPx(this, 60.0F);
        final float tipTextTop = ToolUtils.dpToPx(this, 10.0F);

        // The Lottie views shrink from 1 to 0.3 around their default centre pivot while the
        // translations below move them toward the top left.
        ValueAnimator turnAnimScaleAnim = ValueAnimator.ofFloat(1f, scaleToXY);
        turnAnimScaleAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            turnOnView.setScaleX(value);
            turnOnView.setScaleY(value);
            turnOffView.setScaleX(value);
            turnOffView.setScaleY(value);
        });

        // timeTipText shrinks to half. Shrinking by half around the centre pivot moves its visible
        // top down by height / 4, so its Y target subtracts that amount; a 40 px tall view drops
        // 10 px.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.5f);
        scaleAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            timeTipText.setScaleX(value);
            timeTipText.setScaleY(value);
        });

        // Targets come from the current layout positions: a view at left 200 px with an animOffset
        // of 90 px moves by -290 px.
        ValueAnimator translateXAnim = ValueAnimator.ofFloat(0f, -turnOffView.getLeft() - animOffset);
        translateXAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            turnOffView.setTranslationX(value);
            turnOnView.setTranslationX(value);
        });

        ValueAnimator translateYAnim = ValueAnimator.ofFloat(0f, -turnOffView.getTop() - animOffset);
        translateYAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            turnOffView.setTranslationY(value);
            turnOnView.setTranslationY(value);
        });

        // tipText's left edge ends at tipTextLeft. timeTipText starts where the "turn off success"
        // string, measured with tipText's paint, would end next to it.
        switchAnimator.playTogether(turnAnimScaleAnim,
                translateXAnim,
                translateYAnim,
                ObjectAnimator.ofFloat(
                        tipText,
                        "translationX",
                        0,
                        -tipText.getLeft() + tipTextLeft
                ),
                ObjectAnimator.ofFloat(
                        tipText,
                        "translationY",
                        0,
                        -tipText.getTop() + tipTextTop
                ),
                ObjectAnimator.ofFloat(
                        timeTipText,
                        "translationX",
                        0,
                        -timeTipText.getLeft() + tipTextLeft + tipText.getPaint().measureText(getString(R.string.bluray_turnoff_success))
                ),
                ObjectAnimator.ofFloat(
                        timeTipText,
                        "translationY",
                        0,
                        -timeTipText.getTop() - timeTipText.getHeight() / 4.0f + tipTextTop
                ),
                scaleAnim
        );
        // All eight animations run together for 1000 ms; the ad container becomes visible only
        // when they end.
        switchAnimator.setDuration(1000).start();

        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}
