/*
 * Plays a guide showing how to scrub the drawer's alphabet strip. A dark strip slides in at the
 * right edge, and a finger image runs down it while matching synthetic down, move and up events
 * are fed to the AlphabetRightView. The run repeats until dismiss is called. That happens on a tap
 * on the strip below startY or when the apps view is hidden, and dismiss also removes the view
 * through the DragLayer. Sizes are read from the DragLayer at construction, and the animation
 * starts on the first layout.
 */
package com.renrafen.launcher.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.DragLayer;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.allapps.vertical.AlphabetRightView;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;

public class DrawerGuideView extends FrameLayout {
    private Launcher launcher;
    private ObjectAnimator moveAnimator;
    private View guideContent;

    private ImageView guideImage;
    private int startY;
    private int targetY;
    private AlphabetRightView alphabetView;
    private int rightEdge;
    private DragLayer dragLayer;
    private boolean dismissed;

    /**
     * Runs from the first onLayout only, so the animators are built and started once.
     * Nothing happens until alphabetView is set.
     */
    private void startAnimation() {
        if (alphabetView == null) {
            return;
        }
        // Example: with startY 180 and a 1920px DragLayer, the finger moves from y 180 to targetY
        // 960.
        startY = DisplayUtils.dpToPx(60, launcher.getResources().getDisplayMetrics());
        guideImage.setY(startY);

        // Slides the strip in from its own width to 0 over 800ms. This matches the move's start
        // delay, so the finger starts moving once the strip is in place.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(guideContent, "translationX", guideContent.getWidth(), 0);
        translationXAnim.setDuration(800).start();

        ObjectAnimator contentAlphaAnim = ObjectAnimator.ofFloat(guideContent, "alpha", 0, 1);
        contentAlphaAnim.setDuration(400).start();

        ObjectAnimator imageAlphaAnim = ObjectAnimator.ofFloat(guideImage, "alpha", 0, 1);
        imageAlphaAnim.setDuration(400).start();


        moveAnimator = ObjectAnimator.ofFloat(guideImage, "Y", startY, targetY);
        moveAnimator.setDuration(3000);

        // The delay applies on every start, so each repeat also waits 800ms.
        moveAnimator.setStartDelay(800);
        moveAnimator.addUpdateListener((animation) -> {
            // If the apps view was closed mid-run, the guide dismisses itself and ends the
            // synthetic touch with an up.
            if(!launcher.isAppsViewVisible()) {
                dismiss();
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        guideImage.getX() + 5,
                        5,
                        0);
                alphabetView.onTouchEvent(event);
            }else {
                float value = (float) animation.getAnimatedValue();
                // Event y is measured from startY, so the touch runs from 0 to targetY - startY: 0
                // to 780 with the numbers above. x is 5px inside the finger's left edge.
                value = value - startY;
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_MOVE,
                        guideImage.getX() + 5, value, 0);
                alphabetView.onTouchEvent(event);
            }
        });
        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, guideImage.getX() + 5, 0, 0);
                alphabetView.onTouchEvent(event);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, guideImage.getX() + 5, targetY - startY, 0);
                alphabetView.onTouchEvent(event);
                // dismiss sets dismissed before cancelling, and a cancel also reaches this end
                // callback. Because of that order, the loop stops instead of restarting.
                if (!dismissed) {
                    moveAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimator.start();
        AnalyticsEvents.logEvent("show_drawer_guide");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (moveAnimator == null) {
            startAnimation();
        }
    }

    /**
     * 因为需要响应右侧触摸事件，故自己拦截触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alphabetView == null) {
            return super.onTouchEvent(event);
        }
        float x =event.getX();
        float y =event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // A down within the strip's touch width at the right edge and below startY
                // dismisses the guide and goes on to the default handling. With rightEdge 1080 and
                // a 60px touch width, that means x above 1020. Any other down, and every other
                // action, is consumed.
                if (x > rightEdge - alphabetView.getTouchWidth() && y>startY){
                    dismiss();
                    AnalyticsEvents.logEvent("followed_drawer_guide");
                }else {
                    return true;
                }
                return super.onTouchEvent(event);
            }
            default:break;
        }
        return true;
    }

    private void dismiss(){
        dismissed = true;
        moveAnimator.cancel();
        dragLayer.removeDrawerGuide();
    }

    /**
     * Shows, over the drag layer, a finger that runs down the drawer's alphabet strip
     * (alphabetView) at the right edge, in a strip that slides in.
     */
    public DrawerGuideView(Launcher launcher, DragLayer dragLayer, AlphabetRightView alphabetView) {
        super(launcher);
        this.launcher = launcher;
        this.dragLayer = dragLayer;
        this.alphabetView = alphabetView;
        // Read once here, so the DragLayer must already be laid out. A size of 0 would give
        // targetY 0 and a right edge of 0.
        rightEdge = dragLayer.getWidth();
        targetY = dragLayer.getHeight() / 2;
        guideContent = new View(launcher);
        guideContent.setBackgroundColor(0x66000000);
        addView(guideContent, new LayoutParams((int) alphabetView.getTouchWidth(), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        guideImage = new ImageView(launcher);
        guideImage.setImageResource(R.drawable.hide_app_guide_finger);
        int size = DisplayUtils.dpToPx(40, launcher.getResources().getDisplayMetrics());
        addView(guideImage, new LayoutParams(size, size, Gravity.RIGHT));
    }
}
