/*
 * Builds a floating view that asks the user to set the launcher as default, choosing its layout
 * once, during construction, from stored prefs and an A/B bucket. All three constructors lead to
 * setupLayout. It either inflates the animated layout and binds its views through bindViews, or
 * falls back to setupPlanLayout for the plain plan layouts. In the animated variant, bindViews
 * puts each bound view in a shrunken, transparent start state, and onAttachedToWindow then runs
 * startAnimation to grow and fade them in over staggered windows of one 2-second animator. Close
 * and set-as-default taps go to the PersuadeActionListener given to setActionListener, and are
 * dropped while none is set.
 */
package com.renrafen.launcher.resolverhelper.permission;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.config.PersuadeConfig;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.RippleBtn;
import com.stats.tracker.PageTracker;

public class PersuadeFloatView extends FrameLayout {
    private View closeButton;
    private View starImage;
    private View manImage;
    private View overlay;
    private View descView;
    private RippleBtn restartButton;
    private View bgImage;
    private View dialogBg;
    private boolean showing;

    public PersuadeFloatView(@NonNull Context context) {
        this(context, null);
    }

    public PersuadeFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set to true only in the animated branch of setupLayout; the false initializer runs before
     * the constructor body, so it cannot undo that.
     */
    private boolean animateOnAttach = false;

    public PersuadeFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupLayout(context);
    }

    private PersuadeActionListener actionListener;

    public void setActionListener(PersuadeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void setupLayout(Context context) {
        // Only a persuade count of exactly 1 enters the A/B test; any other count goes straight to
        // the plan layouts.
        if (LauncherPrefs.getPersuadeCount(context) == 1) {
            // Three buckets are requested but only 1 and 2 are handled; for any other bucket
            // nothing is inflated and the view stays empty.
            int bucket = AbTestPrefs.pickBucket(context, "persuade_float_view", 3);
            if (bucket == 1) {
                boolean inadvertentEnabled = PersuadeConfig.isInadvertentEnabled(context);
                if (inadvertentEnabled) {
                    LayoutInflater.from(context).inflate(R.layout.layout_persuade_inadvertently, this);
                    //bind
                    bindViews();
                    // Set only here because startAnimation touches every view bindViews looks up
                    // plus the overlay, and those exist only in this branch.
                    animateOnAttach = true;
                    overlay = new View(getContext());
                    overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    overlay.setBackgroundColor(ContextCompat.getColor(context, R.color.black_50));
                    overlay.setAlpha(0f);
                    // Index 0 puts the dimming overlay beneath the inflated content; it starts
                    // transparent and fades in alongside the background during the animation.
                    addView(overlay, 0);
                } else {
                    setupPlanLayout(context);
                }
            } else if (bucket == 2) {
                setupPlanLayout(context);
            }
        } else {
            setupPlanLayout(context);
        }
    }

    /**
     * Sends the same event name to Facebook, the page tracker and Firebase, and writes it to the
     * debug log.
     */
    public void trackEvent(Context context, String event) {
        FacebookStatistics.logEvent(context,event);
        PageTracker.logEvent(context, event);
        FirebaseStatistics.getInstance(context).logEvent(event);
        LauncherFeature.PERSUADE.logDebug("PERSUADE", "event", event);
    }


    private View dialogLayout;
    private View appIcon;
    private View loadingView;

    private void bindViews() {

        // Each view below starts at the alpha and scale that startAnimation assumes, because a
        // view is left untouched until its time window opens; for example, the man image stays
        // invisible at 0.2 scale until the fraction reaches 0.05.
        closeButton = findViewById(R.id.iv_persuade_close);
        closeButton.setAlpha(0);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is ignored, and the event is tracked only when a
                // listener received the tap.
                if (actionListener != null) {
                    actionListener.onClose();
                    trackEvent(getContext(), "dg_guide_cancel");
                }
            }
        });
        bgImage = findViewById(R.id.iv_persuade_bg);
        bgImage.setScaleX(0.2f);
        bgImage.setScaleY(0.2f);
        bgImage.setAlpha(0f);
        manImage = findViewById(R.id.iv_persuade_man);
        manImage.setAlpha(0f);
        manImage.setScaleX(0.2f);
        manImage.setScaleY(0.2f);
        starImage = findViewById(R.id.iv_persuade_star);
        starImage.setAlpha(0f);
        starImage.setScaleX(0.2f);
        starImage.setScaleY(0.2f);
        descView = findViewById(R.id.tv_persuade_desc);
        descView.setAlpha(0f);
        descView.setScaleY(0.8f);
        descView.setScaleX(0.8f);
        restartButton = findViewById(R.id.rbt_persuade_restart);
        restartButton.setAlpha(0f);
        restartButton.setScaleX(0.8f);
        restartButton.setScaleY(0.8f);
        restartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSetAsDefault();
                    trackEvent(getContext(), "dg_guide_click");
                }
            }
        });
        dialogBg = findViewById(R.id.view_dialog_bg);
        dialogBg.setAlpha(0f);
        dialogLayout = findViewById(R.id.cl_dialog);
        appIcon = findViewById(R.id.iv_persuade_app_icon);
        loadingView = findViewById(R.id.tv_persuade_loading);
        // The app icon and loading text are made visible but at scale 0; startAnimation never
        // changes them, so they stay hidden unless other code scales them.
        appIcon.setScaleX(0f);
        appIcon.setScaleY(0f);
        appIcon.setVisibility(View.VISIBLE);
        loadingView.setScaleX(0f);
        loadingView.setScaleY(0f);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void setupPlanLayout(Context context) {
        //PersuadeType：1：方案a;2：方案b
        int persuadeType = LauncherPrefs.getPersuadeType(context);
        // Type 1 inflates plan a and type 2 plan b; any other type inflates nothing, and the null
        // checks below then skip the wiring.
        if (persuadeType == 1) {
            //具体inflate 方案a的xml文件
            LayoutInflater.from(context).inflate(R.layout.layout_persuade_plana, this);
        } else if (persuadeType == 2) {
            //具体inflate 方案b的xml文件
            LayoutInflater.from(context).inflate(R.layout.layout_persuade_planb, this);
        }

        // A lookup returns null when the inflated plan lacks the view or nothing was inflated,
        // hence the checks; unlike bindViews, these clicks are not tracked.
        ImageView closeView = findViewById(R.id.iv_action_close_persuadedialog);
        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClose();
                    }
                }
            });
        }
        TextView setAsDefaultView = findViewById(R.id.tv_action_setasdefault);
        if (setAsDefaultView != null) {
            setAsDefaultView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSetAsDefault();
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, building a new animator each time, and only for the animated
        // layout.
        if (animateOnAttach) {
            startAnimation();
        }
    }

    private void startAnimation() {
        // The 0 to 100 ints are never read; each frame uses getAnimatedFraction, the eased
        // progress from 0 to 1.
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.setDuration(2000);
        // With factor 0.6 the eased fraction is t to the power 1.2, so the views start slowly and
        // speed up toward the end of the 2 seconds.
        anim.setInterpolator(new AccelerateInterpolator(0.6f));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                Log.i("Dev_animation", "onAnimationUpdate: " + value);
                //0 - 0.15     background alpha
                if (value <= 0.15f) {
                    // At fraction 0.075 the background is half opaque; past 0.15 it is pinned
                    // fully opaque.
                    fadeTo(bgImage, value / 0.15f);
                } else if (value > 0.15f) {
                    fullAlpha(bgImage);
                }
                //0 - 0.25  0.2 - 1 background scale
                if (value <= 0.25f) {
                    // The divisor makes the scale reach exactly 1 at the window end: 0.2 + 0.25 /
                    // 0.3125 = 1.0, and the overlay likewise reaches alpha 1 at 0.25.
                    scaleTo(bgImage, 0.2f + value / 0.3125f);
                    fadeTo(overlay,  value / 0.25f);
                } else if (value > 0.25f) {
                    fullScale(bgImage);
                    fullAlpha(overlay);
                }
                //0.05 - 0.4 man alpha 0.2 - 1 man scale
                if (value <= 0.40f && value >= 0.05f) {
                    fadeTo(manImage, (value - 0.05f) / 0.35f);
                    // Since 0.35 / 0.4375 = 0.8, the scale reaches 1 exactly when the alpha does,
                    // at 0.4; the star below uses the same curve shifted to 0.15 to 0.5.
                    scaleTo(manImage, 0.2f + (value - 0.05f) / 0.4375f);
                } else if (value > 0.4f) {
                    fullAlpha(manImage);
                    fullScale(manImage);
                }
                //0.15- 0.5 star alpha 0.2 - 1 star scale
                if (value <= 0.50f && value >= 0.15f) {
                    fadeTo(starImage, (value - 0.15f) / 0.35f);
                    scaleTo(starImage, 0.2f + (value - 0.15f) / 0.4375f);
                } else if (value > 0.5f) {
                    fullScale(starImage);
                    fullAlpha(starImage);
                }
                //0.3 - 0.6 desc text alpha and close button alpha   0.8 - 1 desc text scale
                if (value <= 0.60f && value >= 0.3f) {
                    fadeTo(descView, (value - 0.3f) / 0.3f);
                    fadeTo(closeButton, (value - 0.3f) / 0.3f);
                    // The scale grows by 0.2 over the window, 0.8 + 0.3 / 1.5 = 1.0 at 0.6, while
                    // the close button only fades.
                    scaleTo(descView, 0.8f + (value - 0.3f) / 1.5f);
                } else if (value > 0.6f) {
                    fullScale(descView);
                    fullAlpha(descView);
                    fullAlpha(closeButton);
                }
                //0.6 - 0.95 restart button alpha and scale
                if (value <= 0.95f && value > 0.6f) {
                    fadeTo(restartButton, (value - 0.6f) / 0.35f);
                    scaleTo(restartButton, 0.8f + (value - 0.6f) / 1.75f);
                } else if (value > 0.95f) {
                    fullScale(restartButton);
                    fullAlpha(restartButton);
                }
                // The dialog background fades in over 0.25 to 0.5, for example half opaque at
                // 0.375; at exactly 0.5 the second branch pins it to 1.
                if (value < 0.5f && value > 0.25f) {
                    fadeTo(dialogBg, (value - 0.25f) / 0.25f);
                } else if (value > 0.25) {
                    fullAlpha(dialogBg);
                }
            }

            // Clamps only above 1; inside each window the computed target already lies between 0
            // and 1.
            private void fadeTo(View view, float target) {
                if (target > 1) {
                    target = 1;
                }
                view.setAlpha(target);
            }

            private void fullAlpha(View view) {
                // Skips the setter once the view is settled, since every frame after its window
                // calls this again.
                if (view.getAlpha() != 1) {
                    view.setAlpha(1);
                }
            }

            private void scaleTo(View view, float target) {
                if (target > 1) {
                    target = 1;
                }
                view.setScaleX(target);
                view.setScaleY(target);
            }

            private void fullScale(View view) {
                // Checks only scaleX because scaleTo and this method always set both axes
                // together.
                if (view.getScaleX() != 1) {
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
            }
        });
        anim.start();
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
