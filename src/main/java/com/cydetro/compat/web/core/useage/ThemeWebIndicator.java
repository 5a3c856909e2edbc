/*
 * Draws a thin bar that fills from the left in the theme's colorAccent, or blue if the theme has
 * none. While a page loads it climbs toward 95%, then goes to 100% while fading out. start shows
 * the bar and runs a linear climb to 95. setProgress at 95 or more, or finish, switches to the
 * finishing animation: it tops up to 95 if needed, then fills to 100 while alpha fades from 1 to
 * 0. Every animation writes the shared progress field through updateListener, and onDraw scales
 * the bar width by it. The state field, which is 1 after animateProgress and 2 after finish, and
 * the end listener decide when the view hides.
 */
package com.cydetro.compat.web.core.useage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.cydetro.compat.web.R;

public class ThemeWebIndicator extends View implements ProgressIndicator {

    /**
     * Two density-independent pixels, rounded to pixels from the system display density; with
     * density 3.0 this is (int)(6.5) = 6.
     */
    public static final int defaultHeight;

    static {
        // px = dps * ( dpi / 160 )
        float density = Resources.getSystem().getDisplayMetrics().density;
        defaultHeight = (int) (density * 2 + 0.5f);
    }

    /**
     * Times for a full 0→95 climb and for the top-up to 95 on a view as wide as the display;
     * onSizeChanged scales both down for narrower views.
     */
    private int fastDuration = 8000;
    private int slowDuration = 450;
    private Paint paint;
    private int screenWidth = 0;
    private int state = 0;
    /**
     * Percent in the range 0 to 100, written only through updateListener, animateProgress, reset
     * and hideIfDone.
     */
    private float progress = 0.f;
    /**
     * The running animation, cancelled before any new one starts.
     */
    private Animator animator;
    private int color;

    private ValueAnimator.AnimatorUpdateListener updateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float percent = (Float) animation.getAnimatedValue();
                    progress = percent.floatValue();
                    invalidate();
                }
            };

    private AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            hideIfDone();
        }
    };

    public ThemeWebIndicator(Context context) {
        this(context, null);
    }

    public ThemeWebIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeWebIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defaultColor;
        // Reads colorAccent from the context theme. The screen width taken at the end is replaced
        // by the measured width once the view is laid out.
        TypedArray typedAttrs = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        defaultColor = typedAttrs.getColor(0, Color.BLUE);
        typedAttrs.recycle();
        paint = new Paint();
        color = defaultColor;
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Under AT_MOST the width is capped at the display width and the height set to defaultHeight;
     * EXACTLY and UNSPECIFIED sizes pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int maxHeight = defaultHeight;

        if (widthMode == MeasureSpec.AT_MOST) {
            width = width > maxWidth ? maxWidth : width;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At progress 40 on a 1080 px wide view, the bar is 432 px wide.
        canvas.drawRect(0, 0, getWidth() * (progress / 100), getHeight(), paint);
    }

    /**
     * Scales both durations by view width over display width; a 540 px view on a 1080 px display
     * gets 4000 ms and 225 ms.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getMeasuredWidth();
        int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (screenWidth >= maxWidth) {
            fastDuration = 8000;
            slowDuration = 450;
        } else {
            float percent = screenWidth / (float) maxWidth;
            fastDuration = (int) (8000.0f * percent);
            slowDuration = (int) (percent * 450.0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the update listener from invalidating a view that is no
        // longer shown.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Start animating the progress toward 95%.
     * This will show the loader if it is not already visible.
     */
    @Override
    public void start() {
        // Acts only while the bar is GONE, so repeated start calls during a load do not restart
        // the climb.
        if (getVisibility() == GONE) {
            setVisibility(View.VISIBLE);
            progress = 0.0f;
            animateProgress(false);
        }
    }

    /**
     * Mark loading as finished, so the view hides
     * once its animation has reached 100%.
     */
    @Override
    public void finish() {
        // Skips a new finishing animation when one is already running as an AnimatorSet.
        if (getVisibility() != GONE && !(animator instanceof AnimatorSet && animator.isStarted())) {
            animateProgress(true);
        }
        // Set after animateProgress, which sets state to 1, so the finished mark survives and
        // later setProgress calls cannot restart the animation.
        state = 2;
    }

    @Override
    public void reset() {
        progress = 0.0f;
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        setVisibility(View.GONE);
    }

    @Override
    public void setProgress(int progressPercent) {
        setProgress(Float.valueOf(progressPercent).floatValue());
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setColor(String color) {
        setColor(Color.parseColor(color));
    }

    /**
     * Values below 95 only make the bar visible and do not move it. 95 or more starts the
     * finishing animation, but only while state is not 2; for example, setProgress(100) before
     * finish starts the fill to 100.
     */
    public void setProgress(float percent) {
        if (getVisibility() == GONE) {
            setVisibility(View.VISIBLE);
        }
        if (!(percent < 95.0f) && state != 2) {
            animateProgress(true);
        }
    }

    /**
     * Cancels any running animation first. The climb time is the fraction left to 95 times
     * fastDuration: from 0 it is 0.95 × 8000 = 7600 ms, and from 50 it is 0.45 × 8000 = 3600 ms.
     */
    private void animateProgress(boolean finish) {
        float progressEnd = finish ? 100.0f : 95.0f;
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        if (progress == 0) {
            progress = 0.00000001f;
        }
        if (!finish) {
            ValueAnimator progressIncrease = ValueAnimator.ofFloat(progress, progressEnd);
            float fastRemain = 1 - (progress / 100.0f) - 0.05f;
            progressIncrease.setInterpolator(new LinearInterpolator());
            progressIncrease.setDuration((long) (fastRemain * fastDuration));
            progressIncrease.addUpdateListener(updateListener);
            progressIncrease.start();
            animator = progressIncrease;
        } else {
            ValueAnimator toSlow = null;
            // Below 95, a top-up to 95 runs first for the fraction left times slowDuration; from
            // 60 that is about 0.35 × 450 ≈ 157 ms. It uses a decelerating curve, because the
            // second setInterpolator replaces the linear one.
            if (progress < 95.0f) {
                toSlow = ValueAnimator.ofFloat(progress, 95.0f);
                float slowRemain = 1 - (progress / 100.0f) - 0.05f;
                toSlow.setInterpolator(new LinearInterpolator());
                toSlow.setDuration((long) (slowRemain * slowDuration));
                toSlow.setInterpolator(new DecelerateInterpolator());
                toSlow.addUpdateListener(updateListener);
            }
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            fadeOut.setDuration(600);
            // The fill always starts at 95, so a bar already past 95 jumps back to 95 before it
            // reaches 100.
            ValueAnimator toFull = ValueAnimator.ofFloat(95.0f, 100.0f);
            toFull.setDuration(600);
            toFull.addUpdateListener(updateListener);
            AnimatorSet fadeOutAnim = new AnimatorSet();
            fadeOutAnim.playTogether(fadeOut, toFull);
            AnimatorSet result;
            if (toSlow != null) {
                AnimatorSet fastFull = new AnimatorSet();
                fastFull.play(fadeOutAnim).after(toSlow);
                result = fastFull;
            } else {
                result = fadeOutAnim;
            }
            // Only the outer set gets endListener, so hideIfDone runs once the whole sequence ends
            // or is cancelled.
            result.addListener(endListener);
            result.start();
            animator = result;
        }
        state = 1;
    }

    /**
     * Supplies MATCH_PARENT by defaultHeight when no params are set, so addView without params
     * gives a full-width bar of that height.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
        }
        return params;
    }


    /**
     * Hides the bar and restores full alpha only when finish was called and progress reached 100.
     * Any other end, such as a cancel before 100, only sets state back to 0.
     */
    private void hideIfDone() {
        if (state == 2 && progress == 100.0f) {
            setVisibility(View.GONE);
            progress = 0.0f;
            setAlpha(1.0f);
        }
        state = 0;
    }
}
