/*
 * Shows a small rocket badge that wobbles on a repeating animation, fades as the launcher reports
 * scroll progress, and removes itself when the scroll ends. The constructor inflates the layout
 * and starts the animation at once. onScroll changes only the alpha. onScrollEnd cancels the
 * animator before asking the parent CellLayout to remove the view.
 */
package com.renrafen.launcher.hiboard.guide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;

public class HiboardGuideView extends FrameLayout implements Launcher.ScrollListener{
    //控制状态
    public static boolean shown = false;

    private ImageView rocketView;

    private final int sizeDp = 50;
    private final float aspectRatio = 1.37f;

    private ValueAnimator animator;


    public HiboardGuideView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context){
        inflateLayout(context);
        startRocketAnimation();
    }

    private void inflateLayout(Context context){
        inflate(context, R.layout.hiboard_guide, this);
        rocketView = findViewById(R.id.iv_rocket);
    }

    private void startRocketAnimation(){
        animator = new ValueAnimator();
        animator.setIntValues(0, 10);
        // The animator counts from 0 to 10 each second and restarts forever. Odd values set -30
        // degrees and even values set 0, so values 0 to 6 give a few quick tilts. Values 7 to 10
        // skip the update and leave the last rotation in place, which gives a pause before the
        // next cycle.
        animator.addUpdateListener((ValueAnimator animation) -> {
            //动画过程中，将实时的rotation赋值给View
            Integer animatedValue = (Integer) animation.getAnimatedValue();
            if (animatedValue <= 6) {
                float rotation = animatedValue % 2 * -30.0f;
                rocketView.setRotation(rotation);
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs. Width is 50 dp and height is width / 1.37,
        // truncated, so a 100 px width gives a 72 px height.
        int width = DisplayUtils.dpToPx(sizeDp, getResources().getDisplayMetrics());
        int height = (int)(width / aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onScroll(float progress) {
        // progress is clamped to [0, 0.2] and alpha = 1 - 5 * progress. So progress = 0 is opaque,
        // 0.1 is half transparent and 0.2 or more is invisible.
        if (progress < 0){
            progress = 0;
        }

        if (progress > 0.2f){
            progress = 0.2f;
        }

        float alpha = 1 - progress * 5;
        if (alpha < 0){
            alpha = 0;
        }

        setAlpha(alpha);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd(boolean finished) {
        // The animator repeats without end, so it has to be cancelled here before the view is
        // detached.
        if (animator != null){
            animator.cancel();
        }

        ViewParent parent = getParent();
        if (parent != null && parent instanceof CellLayout){
            ((CellLayout) parent).removeHiboardGuide();
        }
    }

    @Override
    public boolean isScrollBlocking() {
        return false;
    }
}
