/*
 * Draws two expanding, fading white circles over the text of a button. startAnimator runs an
 * endless 2-second animator that grows the inner radius from -50 to half the width plus 50. Each
 * update derives both circles' alpha and the outer ring's extra radius from that value, and
 * redraws at most once per 30 ms. The animator is restarted on attach and on every size change,
 * and cancelled on detach.
 */
package com.renrafen.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RippleBtn extends AppCompatTextView {

    private ValueAnimator animator;
    Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float innerRadius = -50;
    private float outerRadiusDelta = 50;

    long lastInvalidateTime = 0;

    public RippleBtn(Context context) {
        this(context, null);
    }

    public RippleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RippleBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public RippleBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    private void initPaints() {
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);

        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.FILL);

        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, innerPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius + outerRadiusDelta, outerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    public void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void startAnimator() {
        stopAnimator();
        // Width is read when the animator is built, so a start during attach, before layout, uses
        // width 0. The restart from onSizeChanged then replaces it with one sized to the real
        // width.
        int r = getWidth() / 2 + 50;
        animator = ValueAnimator.ofFloat(-50, r);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (float) animation.getAnimatedValue();
                long now = System.currentTimeMillis();
                // alphaProgress falls from above 1 to 0 over a cycle. Example with width 200: at
                // radius 75 it is 1 - 75/150 = 0.5, giving inner alpha 45, outer alpha 25 and an
                // outer radius of 75 + 75 = 150.
                float alphaProgress = 1.0f - innerRadius / (getWidth() / 2f + 50);
                innerPaint.setAlpha((int) (alphaProgress * 90));
                outerPaint.setAlpha((int) (alphaProgress * 50));
                outerRadiusDelta = (50f * (1.0f - alphaProgress) + 50f);
                // Updates that arrive within 30 ms of the last invalidate only change fields, and
                // they appear with the next invalidate.
                if (now - lastInvalidateTime > 30) {
                    invalidate();
                    lastInvalidateTime = now;
                }
            }
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
