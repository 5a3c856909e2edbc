/*
 * Plays a looping gesture hint for the swipe that hides apps, in whichever direction LauncherPrefs
 * holds. The constructor inflates one of four layouts and stores in an AnimationConfig the
 * translation to play on its container. Each size change starts a cycle: the finger fades in over
 * 500 ms, and its end starts the 1300 ms container swipe. The shadow fades in 200 ms after the
 * swipe starts and out when it ends, then the finger fades out 300 ms later. The end of that
 * fade-out resets translation and alpha and fades the finger in again, while detaching removes the
 * fade-in's listeners and cancels it.
 */
package com.renrafen.launcher.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrafen.launcher.DragLayer;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;

public class HideAppGuideView extends FrameLayout {

    private Launcher launcher;
    private DragLayer dragLayer;

    private ImageView finger;
    private ImageView shadow;
    private RelativeLayout container;

    /**
     * Stays null when the stored direction matched no case, and startGuide and startSwipe then do
     * nothing.
     */
    private AnimationConfig animConfig;
    private ObjectAnimator swipeAnimator;
    /**
     * Each animator is built on first use and reused by every later cycle, so its listener is
     * attached only once.
     */
    private ObjectAnimator fingerFadeIn, fingerFadeOut, shadowFadeIn, shadowFadeOut;
    private ReplayListener replayListener;
    private ResetListener resetListener;

    public HideAppGuideView(Launcher launcher, DragLayer dragLayer) {
        super(launcher);

        setup(launcher, dragLayer);
    }

    private void setup(Launcher launcher, DragLayer dragLayer) {
        this.launcher = launcher;
        this.dragLayer = dragLayer;

        inflateGuide(launcher);
    }

    private void inflateGuide(Context context) {
        if(context != null) {
            LauncherPrefs.SwipeDirection direction = LauncherPrefs.getHideAppsSwipeDirection(context);
            // -1 marks that no case matched; the view then stays empty and animConfig stays null.
            int layoutId = -1;
            String propertyName = "";
            float[] values = null;

            // The direction picks the layout together with the axis and sign of the swipe.
            switch (direction) {
                case SWIPE_LEFT:
                    layoutId = R.layout.hide_app_guide_swipe2left;
                    propertyName = "translationX";
                    // Offsets are in pixels and negative for left and up, so a left swipe moves
                    // the container from 0 to -500 px; vertical swipes travel 700 instead of 500.
                    values = new float[]{0, -500};
                    break;
                case SWIPE_RIGHT:
                    layoutId = R.layout.hide_app_guide_swipe2right;
                    propertyName = "translationX";
                    values = new float[]{0, 500};
                    break;
                case SWIPE_UP:
                    layoutId = R.layout.hide_app_guide_swipe2up;
                    propertyName = "translationY";
                    values = new float[]{0, -700};
                    break;
                case SWIPE_DOWN:
                    layoutId = R.layout.hide_app_guide_swipe2down;
                    propertyName = "translationY";
                    values = new float[]{0, 700};
                    break;
            }

            if(layoutId != -1) {
                // With this view as root the layout is attached here and this view is returned, so
                // the lookups below search the inflated children.
                View root = LayoutInflater.from(context).inflate(layoutId, this);

                finger = root.findViewById(R.id.iv_finger);
                shadow = root.findViewById(R.id.iv_shadow);
                container = root.findViewById(R.id.rl_container);

                animConfig = new AnimationConfig();
                animConfig.target = container;
                animConfig.propertyName = propertyName;
                animConfig.values = values;
                animConfig.duration = 1300;
            }
        }
    }

    private void startGuide() {
        if(animConfig != null) {
            // Both start invisible so the finger fade-in begins from nothing; calling this again
            // restarts the cycle from the fade-in.
            shadow.setAlpha(0f);
            finger.setAlpha(0f);

            animateFinger(true);
        }
    }

    private void animateFinger(boolean show) {
        if(show) {
            if(fingerFadeIn == null) {
                fingerFadeIn = ObjectAnimator.ofFloat(finger, "alpha", 0f, 1f);
                fingerFadeIn.setDuration(500);

                if(replayListener == null) {
                    replayListener = new ReplayListener();
                }
                // ReplayListener hands over to startSwipe when this fade-in ends.
                fingerFadeIn.addListener(replayListener);
            }

            fingerFadeIn.start();
        } else {
            if(fingerFadeOut == null) {
                fingerFadeOut = ObjectAnimator.ofFloat(finger, "alpha", 1f, 0f);
                fingerFadeOut.setDuration(500);

                if(resetListener == null) {
                    resetListener = new ResetListener();
                }
                // ResetListener turns the end of the fade-out into the start of the next cycle.
                fingerFadeOut.addListener(resetListener);
            }

            fingerFadeOut.start();
        }
    }

    /**
     * Shadow fades have no listeners and run only alongside the swipe, 1000 ms in and 800 ms out.
     */
    private void animateShadow(boolean show) {
        if(show) {
            if(shadowFadeIn == null) {
                shadowFadeIn = ObjectAnimator.ofFloat(shadow, "alpha", 0f, 1f);
                shadowFadeIn.setDuration(1000);
            }

            shadowFadeIn.start();
        } else {
            if(shadowFadeOut == null) {
                shadowFadeOut = ObjectAnimator.ofFloat(shadow, "alpha", 1f, 0f);
                shadowFadeOut.setDuration(800);
            }

            shadowFadeOut.start();
        }
    }

    private void startSwipe() {
        if(animConfig != null) {
            if(swipeAnimator == null) {
                // Built once from animConfig; the same values can replay every cycle because
                // ResetListener first puts the translation back to 0.
                swipeAnimator = ObjectAnimator.ofFloat(animConfig.target, animConfig.propertyName, animConfig.values);
                swipeAnimator.setDuration(animConfig.duration);
                swipeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The shadow starts fading in 200 ms into the swipe.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateShadow(true);
                            }
                        }, 200);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // At the swipe's end the shadow fades out at once and the finger 300 ms
                        // later, and the end of the finger fade-out restarts the loop.
                        animateShadow(false);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateFinger(false);
                            }
                        }, 300);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
            swipeAnimator.start();
        }
    }

    /**
     * The first layout gives the view a size, so the guide starts once it can be drawn; a later
     * resize restarts it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startGuide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations();
    }

    private void cancelAnimations() {
        if(fingerFadeIn != null) {
            // Listeners go first because cancelling a running animator also reports its end, which
            // would otherwise make ReplayListener start the swipe.
            fingerFadeIn.removeAllListeners();
            fingerFadeIn.cancel();
        }
    }

    /**
     * Arguments for the ObjectAnimator built in startSwipe: target view, property name, duration
     * in ms and the float values to animate through.
     */
    private static class AnimationConfig {
        public Object target;
        public String propertyName;
        public int duration;
        public float[] values;
    }

    private class ReplayListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            startSwipe();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private class ResetListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The axis is read back from the swipe animator: translationX contains X and
            // translationY contains Y, so only the animated axis is zeroed.
            String propertyName = swipeAnimator.getPropertyName();
            if(!TextUtils.isEmpty(propertyName)) {
                if(propertyName.contains("X")) {
                    container.setTranslationX(0);
                } else if(propertyName.contains("Y")) {
                    container.setTranslationY(0);
                }
            }
            // Both alphas go back to 0 before the finger fades in again, as in startGuide.
            shadow.setAlpha(0f);
            finger.setAlpha(0f);

            animateFinger(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
