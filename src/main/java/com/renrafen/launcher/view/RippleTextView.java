/*
 * Paints a horizontally centered, full-height rectangle behind the text that widens from nothing
 * to the full width and fades in and out, repeating every 1.5 seconds. The animator is built and
 * started in the constructor, and its updates store progress and invalidate. onDraw turns progress
 * into the rectangle's width and alpha. On detach the animator is cancelled and dropped, and
 * nothing here builds another.
 */
package com.renrafen.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

/**
 * 文字波动效果
 */
public class RippleTextView extends android.support.v7.widget.AppCompatTextView {

    private ValueAnimator animator;
    private float progress;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private Paint paint;

    public RippleTextView(Context context) {
        this(context, null);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    private void initAnimator() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#eae8ff"));

        animator = ValueAnimator
                .ofFloat(0.0f, 1.0f)
                .setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(anim -> {
            progress = (float) anim.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the size is zero, and the method returns without drawing the text either.
        if (viewWidth == 0 || viewHeight == 0) return;
        float alpha = 1.0f;
        // progress is the decelerated value, not elapsed time. Alpha rises over the first 0.30 and
        // falls over the last 0.05, so 0.15 and 0.975 both give alpha 0.5, or 127.
        if (progress >= 0 && progress < 0.30) {
            alpha = 1.0f * (progress / 0.30f);
        }
        else if(progress > 0.95 && progress <= 1) {
            alpha = 1.0f * ((1.0f - progress) / 0.05f);
        }
        paint.setAlpha((int) (alpha * 255.0f));
        float halfFillWidth = (float) (viewWidth / 2.0 * progress);
        // Drawn before super.onDraw so the text lands on top. At progress 0.5 in a 200-wide view
        // the rectangle spans 50 to 150.
        canvas.drawRect(centerX - halfFillWidth, 0, centerX + halfFillWidth, viewHeight, paint);
        super.onDraw(canvas);
    }
}
