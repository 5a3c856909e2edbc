/*
 * Shows a full-screen floating window that animates a set of views in, then lets the user close it
 * or confirm, which starts Launcher with a set-as-default action. onCreate counts the showing in
 * LauncherPrefs, records the start time, inflates the layout and puts each animated view at its
 * starting alpha and scale. onAttach then runs a two-second entrance animation. Confirming runs
 * animateToDismiss, which uses the start time to keep a loading state on screen until five seconds
 * after creation, then finishes and starts Launcher. Both buttons log an analytics event through
 * sendEvent.
 */
package com.renrafen.launcher.resolverhelper.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renrafen.fwindow.launch.FloatWindow;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.RippleBtn;

public class PersuWindowComponent extends FloatWindow {

    private View mManView;
    private View mStarView;
    private View mCloseView;
    private View mDescView;
    private View mMainBgView;
    private View mImgBgView;
    private RippleBtn mRestartView;
    /**
     * Set in onCreate and read by animateToDismiss to measure how long the window has been up.
     */
    private long mStartTimeMillis;
    private View mDialogBgView;
    private View mDialogView;
    private View mIvLoadingIcon;
    private View mTvLoadingText;

    public PersuWindowComponent(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // animateToDismiss subtracts this from the current time, so it has to be set before any
        // view can be clicked.
        mStartTimeMillis = System.currentTimeMillis();
        LauncherPrefs.incrementPersuadeCount(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_persuade_inadvertently, null);
        // The layout was inflated with no parent, so it carries no layout params of its own;
        // match-parent params are set here instead.
        contentView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
        // Must run after setContentView, because findViewById searches the content view. It also
        // sets the start alphas and scales that startAnimate grows from.
        initInadvertently();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The entrance animation starts on attach rather than in onCreate, so it runs once the
        // window is shown.
        startAnimate();
    }

    private void startAnimate() {
        // Only the animated fraction is read below, so the 0..100 int range does not matter. The
        // accelerate interpolator makes the fraction move slowly at first and faster later.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateInterpolator(0.6f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each block below maps its own slice of the fraction onto one view. Once the
                // fraction is past the slice, the view is pinned at full alpha and scale, so a
                // skipped frame can't leave it half-shown.
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (animatedFraction <= 0.15f) {
                    // The background image fades in over the first 15% of the animation; for
                    // example, a fraction of 0.075 gives alpha 0.5.
                    fadeTo(mImgBgView, animatedFraction / 0.15f);
                } else if (animatedFraction > 0.15F) {
                    showOpaque(mImgBgView);
                }

                if (animatedFraction <= 0.25f) {
                    // Scale grows from 0.2 at fraction 0 to 1.0 at fraction 0.25 (0.25 / 0.3125 +
                    // 0.2 = 1.0), matching the 0.2 start scale set in initInadvertently.
                    scaleTo(mImgBgView, animatedFraction / 0.3125f + 0.2f);
                    fadeTo(mMainBgView, animatedFraction / 0.25f);
                } else if (animatedFraction > 0.25f) {
                    resetScale(mImgBgView);
                    showOpaque(mMainBgView);
                }

                if (animatedFraction <= 0.4f && animatedFraction >= 0.05f) {
                    // Below 0.05 neither branch runs, so the view stays at its start state.
                    // Between 0.05 and 0.4, scale reaches 1.0 at the end because 0.35 / 0.4375 =
                    // 0.8.
                    fadeTo(mManView, (animatedFraction - 0.05f) / 0.35f);
                    scaleTo(mManView, (animatedFraction - 0.05f) / 0.4375f + 0.2f);
                } else if (animatedFraction > 0.4f) {
                    showOpaque(mManView);
                    resetScale(mManView);
                }

                if (animatedFraction <= 0.5f && animatedFraction >= 0.15f) {
                    // Uses the same 0.35-wide window as the man view, shifted to run from 0.15 to
                    // 0.5.
                    fadeTo(mStarView, (animatedFraction - 0.15f) / 0.35f);
                    scaleTo(mStarView, (animatedFraction - 0.15f) / 0.4375f + 0.2f);
                } else if (animatedFraction > 0.5f) {
                    resetScale(mStarView);
                    showOpaque(mStarView);
                }

                if (animatedFraction <= 0.6f && animatedFraction >= 0.3f) {
                    // The description and close button share one alpha over 0.3 to 0.6. The
                    // description scale goes from 0.8 to 1.0, since 0.3 / 1.5 = 0.2.
                    float alpha = (animatedFraction - 0.3f) / 0.3f;
                    fadeTo(mDescView, alpha);
                    fadeTo(mCloseView, alpha);
                    scaleTo(mDescView, (animatedFraction - 0.3f) / 1.5f + 0.8f);
                } else if (animatedFraction > 0.6f) {
                    resetScale(mDescView);
                    showOpaque(mDescView);
                    showOpaque(mCloseView);
                }

                if (animatedFraction <= 0.95f && animatedFraction > 0.6f) {
                    // Fades over 0.6 to 0.95 and scales from 0.8 to 1.0 (0.35 / 1.75 = 0.2). At
                    // exactly 0.6 the lower bound is exclusive, so this block leaves the button
                    // untouched.
                    fadeTo(mRestartView, (animatedFraction - 0.6f) / 0.35f);
                    scaleTo(mRestartView, (animatedFraction - 0.6f) / 1.75f + 0.8f);
                } else if (animatedFraction > 0.95f) {
                    resetScale(mRestartView);
                    showOpaque(mRestartView);
                }

                // Fades in over 0.25 to 0.5. At exactly 0.25 neither branch runs; from 0.5 upward
                // the background is set opaque.
                if (animatedFraction < 0.5f && animatedFraction > 0.25f) {
                    fadeTo(mDialogBgView, (animatedFraction - 0.25f) / 0.25f);
                } else if (animatedFraction > 0.25) {
                    showOpaque(mDialogBgView);
                }

            }

            // Clamps only the upper end, because each caller's branch already checks its lower
            // bound.
            private void scaleTo(View view, float v) {
                if (v > 1.0f) {
                    v = 1.0f;
                }
                view.setScaleX(v);
                view.setScaleY(v);
            }

            private void fadeTo(View view, float v) {
                if (v > 1.0f) {
                    v = 1.0f;
                }
                view.setAlpha(v);
            }

            // Checks the value first, so later frames don't call setAlpha again once the view is
            // opaque.
            private void showOpaque(View view) {
                if (view.getAlpha() != 1.0f) {
                    view.setAlpha(1.0f);
                }
            }

            // Only scaleX is tested because scaleTo and initInadvertently always set X and Y
            // together.
            private void resetScale(View view) {
                if (view.getScaleX() != 1.0f) {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
            }
        });
        animator.start();
    }

    private void initInadvertently() {
        mMainBgView = findViewById(R.id.mainBgView);

        mCloseView = findViewById(R.id.iv_persuade_close);
        // Each animated view starts at alpha 0 and a reduced scale, so the entrance animation
        // grows it from nothing.
        mCloseView.setAlpha(0f);
        // Closing finishes the window without starting Launcher.
        mCloseView.setOnClickListener(v -> {
            finish();
            sendEvent(getApplicationContext(), "dg_guide_cancel");
        });

        mImgBgView = findViewById(R.id.iv_persuade_bg);
        mImgBgView.setScaleX(0.2f);
        mImgBgView.setScaleY(0.2f);
        mImgBgView.setAlpha(0f);

        mManView = findViewById(R.id.iv_persuade_man);
        mManView.setAlpha(0f);
        mManView.setScaleX(0.2f);
        mManView.setScaleY(0.2f);

        mStarView = findViewById(R.id.iv_persuade_star);
        mStarView.setAlpha(0f);
        mStarView.setScaleX(0.2f);
        mStarView.setScaleY(0.2f);

        mDescView = findViewById(R.id.tv_persuade_desc);
        mDescView.setAlpha(0f);
        mDescView.setScaleY(0.8f);
        mDescView.setScaleX(0.8f);

        mRestartView = findViewById(R.id.rbt_persuade_restart);
        mRestartView.setAlpha(0f);
        mRestartView.setScaleX(0.8f);
        mRestartView.setScaleY(0.8f);
        // This is the only path that leads to Launcher being started, through animateToDismiss.
        mRestartView.setOnClickListener(v -> {
            sendEvent(getApplicationContext(), "dg_guide_click");
            animateToDismiss();
        });

        mDialogBgView = findViewById(R.id.view_dialog_bg);
        mDialogBgView.setAlpha(0f);

        // No start state is set for the dialog; only animateToDismiss changes it, by fading it
        // out.
        mDialogView = findViewById(R.id.cl_dialog);

        mIvLoadingIcon = findViewById(R.id.iv_persuade_app_icon);
        mTvLoadingText = findViewById(R.id.tv_persuade_loading);
        // The loading icon and text are made visible but scaled to 0, so they stay unseen until
        // animateToDismiss scales them up.
        mIvLoadingIcon.setScaleX(0f);
        mIvLoadingIcon.setScaleY(0f);
        mIvLoadingIcon.setVisibility(View.VISIBLE);
        mTvLoadingText.setScaleX(0f);
        mTvLoadingText.setScaleY(0f);
        mTvLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Launcher receives the set-as-default action with the type extra TYPE_PERSUADE and is started
     * in a new task.
     */
    private void setLauncherDefault() {
        Intent intent = new Intent(this, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.renrafen.launcher.action.SET_AS_DEFAULT");
        intent.putExtra("type", "TYPE_PERSUADE");
        startActivity(intent);
    }

    private void animateToDismiss() {
        int elapsedMillis = (int) (System.currentTimeMillis() - mStartTimeMillis);
        // The window is kept up until 5000 ms after onCreate; this is the time still left.
        int dismissDelayMillis = 5000 - elapsedMillis;
        // The loading state is shown only when more than 600 ms remain, enough for the 600 ms
        // transition below. For example, a click 3000 ms after creation leaves 2000 ms of loading.
        // With 600 ms or less left, the value may be negative; it also takes the else branch when
        // 5000 ms or more remain, meaning elapsed is zero or less. In either case the window
        // finishes at once.
        if (dismissDelayMillis > 600 && dismissDelayMillis < 5000) {
            // Spins the icon endlessly, one turn every 1500 ms; the delayed runnable has to cancel
            // it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mIvLoadingIcon, "Rotation", new float[]{0f, 359f});
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            // Once the remaining time is up, stops the spin, closes this window, then starts
            // Launcher.
            postDelayed(() -> {
                animator.cancel();
                finish();
                setLauncherDefault();
            }, dismissDelayMillis);
            mIvLoadingIcon.setVisibility(View.VISIBLE);
            mTvLoadingText.setVisibility(View.VISIBLE);
            // 600 steps over 600 ms. The first half shrinks and fades the dialog and its
            // background from 1 to 0; the second half grows the loading views from 0 to 1. For
            // example, step 450 gives scale 0.5.
            ValueAnimator transitionAnimator = ValueAnimator.ofInt(0, 600);
            transitionAnimator.setDuration(600);
            transitionAnimator.addUpdateListener((it -> {
                int step = (int) it.getAnimatedValue();
                if (step <= 300) {
                    float alpha = 1 - step / 300f;
                    mDialogView.setAlpha(alpha);
                    mDialogView.setScaleX(alpha);
                    mDialogView.setScaleY(alpha);
                    mDialogBgView.setAlpha(alpha);
                    mDialogBgView.setScaleX(alpha);
                    mDialogBgView.setScaleY(alpha);
                } else {
                    // Zeroing the dialog again here keeps it fully gone even if the frame at step
                    // 300 was skipped.
                    mDialogView.setAlpha(0f);
                    mDialogView.setScaleX(0f);
                    mDialogView.setScaleY(0f);
                    mDialogBgView.setAlpha(0f);
                    mDialogBgView.setScaleX(0f);
                    mDialogBgView.setScaleY(0f);
                    float alpha = (step - 300f) / 300f;
                    mTvLoadingText.setScaleX(alpha);
                    mTvLoadingText.setScaleY(alpha);
                    mIvLoadingIcon.setScaleX(alpha);
                    mIvLoadingIcon.setScaleY(alpha);
                }
            }));
            transitionAnimator.start();
        } else {
            finish();
            setLauncherDefault();
        }
    }

    /**
     * 发送事件
     *
     * @param context
     * @param key
     */
    public void sendEvent(Context context, String key) {
        AnalyticsEvents.logEvent(key);
    }

    /**
     * A null runnable is ignored, and a delay of zero or less runs it at once. Otherwise it is
     * posted on the content view's queue, or on a main-looper Handler when there is no content
     * view.
     */
    private void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            if (delayMillis <= 0) {
                runnable.run();
            } else {
                View contentView = getContentView();
                if (contentView != null) {
                    contentView.postDelayed(runnable, delayMillis);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
                }
            }
        }
    }

}
