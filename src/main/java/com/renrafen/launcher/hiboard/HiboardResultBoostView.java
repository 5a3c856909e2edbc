/*
 * Draws a square rocket-boost animation: a pulsing inner ring, then an offscreen layer with sweep
 * lines, the rocket and exhaust bubbles clipped to a mask, then the background drawable and
 * finally a closing ring with an OK mark. Construction starts a 16 ms frame loop that advances the
 * ring and the sweep and repaints. After 500 ms, a 1 s ready animation lifts the rocket from the
 * bottom to the centre. A caller then runs startRocketAnimation, which dips and launches the
 * rocket, fades the bubbles and shrinks the view to 60dp while fadeFraction drops from 1 to 0, and
 * later runs startFinalOkAnimation to fade in the mark. Progress is reported through an optional
 * BoostStateListener.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 宽高正方形；
 * 分为火箭发射前、发射时、发射后三个阶段。
 */
public class HiboardResultBoostView extends View {
    /**
     * Roughly 60 frames per second for frameRunnable.
     */
    private static final int FRAME_DELAY_MS = 16;
    private Context context;

    /**
     * Current size from onSizeChanged; it follows setViewSize during the shrink.
     */
    private int viewWidth;
    private int viewHeight;

    //view dimens.
    private float marginRatio;
    /**
     * Length and stroke width of each sweep line, in pixels.
     */
    private float lineLength;
    private float lineWidth;

    /**
     * Rocket side, which is also the height of the band the sweep lines travel through.
     */
    private int rocketSize;
    /**
     * Pixels a bubble moves down per drawn frame.
     */
    private int bubbleStep;
    /**
     * Starting radius of every bubble and the unit for its growth.
     */
    private float bubbleRadius;
    /**
     * Side (60dp) that the view shrinks to after the launch.
     */
    private int targetSize;

    private Drawable boostBackground;

    private Drawable boostMask;

    private Drawable rocket;

    private Paint linePaint;

    //percents
    private float sweepPercent = -999;

    /**
     * Launch progress from 0 to 1; 0 means not launched, and reaching 1 hides the sweep lines,
     * ends the ring and parks recycled bubbles.
     */
    private float endRocketPercent;

    /**
     * Counts draws between bubble emissions.
     */
    private int frameCounter = 0;

    /**
     * Rise progress of the ready animation; the sweep starts only once it equals 1.
     */
    private float readyPercent;

    /**
     * 1 until the shrink, then 1 minus shrink progress; it fades the background out and the final
     * ring in.
     */
    private float fadeFraction = 1f;
    private Drawable okIcon;

    /**
     * ==== Life Cycle Callbacks =====
     */
    private BoostStateListener stateListener;

    /**
     * Empty hook, called once in initViews after dimensions, drawables and paints are ready and
     * before any animation starts.
     */
    private void onSetup() {
        //do nothing
    }

    /**
     * ==== End CallBacks =====
     */

    private float bubbleAlpha = 1f;

    /**
     * Pool of reset bubbles; drawBubbles moves them to activeBubbles and back, so bubbles are
     * reused instead of allocated on every frame.
     */
    private List<Bubble> idleBubbles = new ArrayList<>();

    private List<Bubble> activeBubbles = new ArrayList<>();

    /**
     * Set after the first full sweep so that the trailing line can wrap to the end of the band
     * instead of staying hidden.
     */
    private boolean sweepWrapped;

    private Paint bubblePaint;
    /**
     * DST_IN keeps the existing layer pixels scaled by the mask's alpha, so the mask acts as a
     * clip shape.
     */
    private PorterDuffXfermode clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint ringPaint;
    /**
     * Inner ring progress from 0 to 1; −1 means finished, and the ring is then no longer updated
     * or drawn.
     */
    private float ringPhase;

    public HiboardResultBoostView(Context context) {
        this(context, null);
    }

    public HiboardResultBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Dimensions come first because initPaints uses lineWidth.
        initDimensions();
        loadDrawables();
        initPaints();

        onSetup();

        //start ready animator
        startReadyAnimation();

        //start loop animator
        post(frameRunnable);
    }

    /**
     * Runs every FRAME_DELAY_MS ms from construction until detached. It is the only source of
     * redraws for the percent setters, which do not invalidate. The sweep moves only once
     * readyPercent has reached exactly 1, its animator end value.
     */
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            //animator sweep line
            if (readyPercent == 1) {
                advanceSweep();
            }

            //animator inner ring
            advanceRing();

            invalidate();
            // Reschedules itself; only onDetachedFromWindow removes it.
            postDelayed(frameRunnable, FRAME_DELAY_MS);
        }
    };

    private void startReadyAnimation() {
        // Waits 500 ms, then animates readyPercent from 0 to 1 over 1 s, lifting the rocket to the
        // centre, and reports start and end to the listener.
        postDelayed(() -> {
            ObjectAnimator readyAnimator =
                    ObjectAnimator.ofFloat(HiboardResultBoostView.this, "readyPercent", 0, 1)
                            .setDuration(1000);
            readyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (stateListener != null) {
                        stateListener.onReadyStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (stateListener != null) {
                        stateListener.onReadyEnd();
                    }
                }
            });
            readyAnimator.start();
        }, 500);
    }

    /**
     * Animates endRocketPercent from 0 to 1 over 700 ms; drawRocket dips the rocket for the first
     * 20 % and then sends it above the background. When that ends, the bubbles fade over 200 ms
     * and the view shrinks to targetSize over 600 ms, with each shrink frame setting fadeFraction
     * to 1 minus progress.
     */
    public void startRocketAnimation() {
        ObjectAnimator endRocketAnimator =
                ObjectAnimator.ofFloat(HiboardResultBoostView.this, "endRocketPercent", 0, 1)
                        .setDuration(700);
        endRocketAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (stateListener != null) {
                    stateListener.onRocketStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator
                        .ofFloat(HiboardResultBoostView.this, "bubbleAlpha", 1, 0)
                        .setDuration(200).start();

                //smaller view size
                ObjectAnimator sizeAnimator = ObjectAnimator.ofInt(HiboardResultBoostView.this, "viewSize", viewWidth, targetSize).setDuration(600);
                sizeAnimator.addUpdateListener(sizeAnimation -> fadeFraction = 1 - sizeAnimation.getAnimatedFraction());
                sizeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (stateListener != null) {
                            stateListener.onShrinkStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (stateListener != null) {
                            stateListener.onShrinkEnd();
                        }
                    }
                });
                sizeAnimator.start();
            }
        });
        endRocketAnimator.start();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(0xFFFFFFFF);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Shared by the inner ring and the final ring; advanceRing sets its alpha each frame, and
        // drawFinalOk overrides its colour and width.
        ringPaint.setStrokeWidth(
                DisplayUtils.dpToPx(1.6f, getResources().getDisplayMetrics())
        );
    }

    private void initDimensions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        marginRatio = 0.1f;
        lineLength = DisplayUtils.dpToPx(14, displayMetrics);
        lineWidth = DisplayUtils.dpToPx(2, displayMetrics);
        rocketSize = DisplayUtils.dpToPx(80, displayMetrics);
        bubbleStep = DisplayUtils.dpToPx(2, displayMetrics);
        bubbleRadius = DisplayUtils.dpToPx(10, displayMetrics);
        targetSize = DisplayUtils.dpToPx(60, displayMetrics);
    }

    private void loadDrawables() {
        boostBackground = getResources().getDrawable(R.drawable.bg_hiboard_boost_view);
        boostMask = getResources().getDrawable(R.drawable.bg_hiboard_boost_mask);
        rocket = getResources().getDrawable(R.drawable.bg_hiboard_boost_rocket);

        okIcon = getResources().getDrawable(R.drawable.ic_ok);
    }

    /**
     * Adds 0.018 per frame, about 56 frames (~0.9 s) per pulse. On passing 1 it wraps to 0 while
     * the launch is unfinished, or becomes −1 after the launch, which stops further updates.
     */
    private void advanceRing() {
        if (ringPhase < 0) {
            return;
        }

        ringPhase += 0.018f;

        if (ringPhase > 1) {
            if (endRocketPercent >= 1) {
                ringPhase = -1;
            } else {
                ringPhase = 0;
            }
        }

        // Alpha ramps up over the first quarter, holds, and ramps down over the last quarter,
        // against a 20 % white peak of 51; ringPhase 0.1 gives 0.4 × 51 = 20.
        float alphaPhase = 0.25f;
        float ringPhaseFade = 1f;
        if (ringPhase >= 0 && ringPhase < alphaPhase) {
            ringPhaseFade = ringPhase / alphaPhase;
        } else if (ringPhase > (1 - alphaPhase) && ringPhase <= 1) {
            ringPhaseFade = 1f - (ringPhase - (1f - alphaPhase)) / alphaPhase;
        }

        float alpha = 0.2f * 0xFF;
        ringPaint.setAlpha((int) (alpha * ringPhaseFade));
    }

    /**
     * sweepPercent starts at −999 so that nothing is drawn before the sweep begins, and the first
     * call clamps it to 0. Each frame adds 0.05, so a pass takes about 21 frames before it wraps
     * to 0.
     */
    private void advanceSweep() {
        if (sweepPercent < 0) {
            sweepPercent = 0;
        }

        sweepPercent += 0.05f;

        if (sweepPercent > 1) {
            sweepPercent = 0;
            sweepWrapped = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Keep
    private void setReadyPercent(float readyPercent) {
        this.readyPercent = readyPercent;
    }

    @Keep
    private void setEndRocketPercent(float endRocketPercent) {
        this.endRocketPercent = endRocketPercent;
    }

    @Keep
    private void setBubbleAlpha(float bubbleAlpha) {
        this.bubbleAlpha = bubbleAlpha;
    }

    /**
     * Writes the same value to both layout dimensions to keep the view square; the following
     * layout pass updates viewWidth and viewHeight through onSizeChanged.
     */
    @Keep
    private void setViewSize(int size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        requestLayout();
    }

    private float finalEndOkAlpha;
    /**
     * Fades the OK mark in over 240 ms; drawFinalOk shows it only while fadeFraction is below 0.3.
     */
    public void startFinalOkAnimation() {
        ObjectAnimator.ofFloat(this, "finalEndOkAlpha", 0, 1)
                .setDuration(240).start();
    }

    @Keep
    private void setFinalEndOkAlpha(float finalEndOkAlpha) {
        this.finalEndOkAlpha = finalEndOkAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        // The layer inset is 10 % of the width, so 20 px on a 200 px view.
        int borderMmargin = (int) (marginRatio * viewWidth);
        // The inner ring is drawn outside the layer, so the mask does not clip it.
        drawInnerRing(canvas, centerX, centerY, borderMmargin);

        // Offscreen layer limited to the inset square; the lines, rocket and bubbles are masked
        // inside it before restoreToCount merges it into the view.
        int layerId = canvas.saveLayer(borderMmargin, borderMmargin,
                viewWidth - borderMmargin, viewHeight - borderMmargin,
                null,
                Canvas.ALL_SAVE_FLAG);

        drawSweepLines(canvas);

        drawRocket(canvas, centerX, centerY);

        drawBubbles(canvas, centerX, centerY);

        //finally mask
        drawMask(canvas, borderMmargin);

        // Bounds are assigned inside the draw helpers, so this order matters: drawMask sets the
        // mask bounds that drawBoostBackground copies, and drawFinalOk reads the background bounds
        // set just before it.
        canvas.restoreToCount(layerId);

        //draw bg
        drawBoostBackground(canvas, centerX, centerY);

        drawFinalOk(canvas, centerX, centerY);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the frame loop so the view no longer reposts it after leaving the window.
        removeCallbacks(frameRunnable);
    }

    private void drawFinalOk(Canvas canvas, float centerX, float centerY) {
        // Same threshold as drawBoostBackground, so the ring appears as the background reaches
        // zero; fadeFraction 0.15 gives alpha 127. Here the radius is the full half-width of the
        // background bounds.
        if (fadeFraction < 0.3f) {
            //draw white outer circle
            float alpha = 1f - fadeFraction / 0.3f;
            ringPaint.setAlpha(0xFF);
            ringPaint.setColor(Color.argb((int) (alpha * 0xFF), 0xFF, 0xFF, 0xFF));
            ringPaint.setStrokeWidth(
                    DisplayUtils.dpToPx(1.5f,
                            getResources().getDisplayMetrics())
            );
            canvas.drawCircle(centerX, centerY, boostBackground.getBounds().width() / 2f, ringPaint);

            //draw ok
            if (finalEndOkAlpha > 0) {
                Rect bounds = boostBackground.getBounds();
                // 20 % inset per side, so 60 px bounds give a 36 px mark.
                int margin = (int) (bounds.width() * 0.2f);
                okIcon.setBounds(bounds.left + margin,
                        bounds.top + margin,
                        bounds.right - margin,
                        bounds.bottom - margin);
                okIcon.setAlpha((int) (finalEndOkAlpha * 0xFF));
                okIcon.draw(canvas);
            }
        }
    }

    private void drawInnerRing(Canvas canvas, float centerX, float centerY, int margin) {
        // Hidden once the ring has finished or the shrink has begun.
        if (ringPhase < 0 || fadeFraction < 1f) {
            return;
        }

        // The radius grows from the layer edge to the view edge: width 200, margin 20 and phase
        // 0.5 give 100 − 20 × 0.5 = 90.
        canvas.drawCircle(centerX, centerY,
                viewWidth / 2f - margin * (1 - ringPhase), ringPaint);
    }

    private void drawBubbles(Canvas canvas, float centerX, float centerY) {
        // Every sixth draw moves one bubble from the idle pool to the active list, creating one at
        // the rocket's bottom when the pool is empty, so the emission rate follows the draw rate.
        frameCounter++;
        if (frameCounter > 5) {
            frameCounter = 0;
            if (idleBubbles.size() == 0) {
                Bubble b = new Bubble(bubbleRadius);
                b.y = rocket.getBounds().bottom;
                idleBubbles.add(b);
            }
            Bubble b = idleBubbles.remove(0);
            activeBubbles.add(b);
        }

        for (Iterator<Bubble> iterator = activeBubbles.iterator(); iterator.hasNext(); ) {
            Bubble bubble = iterator.next();
            // Active bubbles move down and grow on each draw; one that reaches the background's
            // bottom is reset and returned to the pool.
            if (bubble.isOnScreen()) {
                bubble.sink();
                // Drawn only at or below the rocket's current bottom, at 25 % white times
                // bubbleAlpha.
                if (bubble.y >= rocket.getBounds().bottom) {
                    bubblePaint.setAlpha((int) (0.25f * 0xFF * bubbleAlpha));
                    canvas.drawCircle(centerX, bubble.y, bubble.radius, bubblePaint);
                }
            } else {
                bubble.reset();
                iterator.remove();
                idleBubbles.add(bubble);
            }
        }
    }

    /**
     * Exhaust bubble with its own y and radius; isOnScreen and reset read the enclosing view's
     * bounds and launch progress.
     */
    private class Bubble {
        int y;
        float radius;

        Bubble(float r) {
            radius = r;
        }

        public boolean isOnScreen() {
            return y < boostBackground.getBounds().bottom;
        }

        public void sink() {
            y += bubbleStep;
            // Each step adds a random 9–15 % of bubbleRadius, so a 30 px base adds 2.7 to 4.5 px.
            radius += (0.09f + Math.random() * 0.06f) * bubbleRadius;
        }

        public void reset() {
            // After the launch, a recycled bubble is parked at Integer.MIN_VALUE, far above the
            // rocket, so the draw check skips it.
            if (endRocketPercent >= 1.f) {
                y = Integer.MIN_VALUE;
            } else {
                y = rocket.getBounds().bottom;
            }
            radius = bubbleRadius;
        }
    }

    private void drawSweepLines(Canvas canvas) {
        // The lead line follows the sweep, and the trailing line lags by 0.2; after the first wrap
        // it is moved to the end of the previous pass, so sweep 0.1 puts it at 0.9.
        float sweepPhase = sweepPercent;
        float trailingPhase = sweepPhase - 0.2f;
        if (trailingPhase < 0 && sweepWrapped) {
            trailingPhase += 1f;
        }

        // The two lines sit right and left of centre at rocketSize / 2.8, and their y runs down
        // the rocket band, centred on the phase point.
        float arrowX = viewWidth / 2f + rocketSize / 2f / 1.4f;
        float trailingX = viewWidth / 2f - rocketSize / 2f / 1.4f;

        float arrowY = (viewHeight - rocketSize) / 2f + rocketSize * sweepPhase - lineLength / 2f;
        float stopY = arrowY + lineLength;

        float trailingY = (viewHeight - rocketSize) / 2f + rocketSize * trailingPhase - lineLength / 2f;
        float trailingEndY = trailingY + lineLength;

        linePaint.setColor(0xFFFFFFFF);
        linePaint.setAlpha(alphaForPhase(sweepPhase));

        // Both lines stop once the launch has finished.
        if (sweepPhase > 0 && endRocketPercent < 1) {
            canvas.drawLine(arrowX, arrowY, arrowX, stopY, linePaint);
        }

        linePaint.setAlpha(alphaForPhase(trailingPhase));

        if (trailingPhase > 0 && endRocketPercent < 1) {
            canvas.drawLine(trailingX, trailingY, trailingX, trailingEndY, linePaint);
        }
    }

    /**
     * Fades in over the first 45 % of the phase, holds between 0.45 and 0.55, fades out over the
     * last 45 %, and is 0 outside 0 to 1. The peak is half white, so phase 0.2 gives 0.2 / 0.45 ×
     * 127.5 = 56.
     */
    private int alphaForPhase(float phase) {
        float alphaPhase = 0.45f;
        float alphaFactor = 1f;
        if (phase >= 0 && phase < alphaPhase) {
            alphaFactor = phase / alphaPhase;
        } else if (phase > (1 - alphaPhase) && phase <= 1) {
            alphaFactor = 1f - (phase - (1 - alphaPhase)) / alphaPhase;
        } else if (phase < 0 || phase > 1) {
            alphaFactor = 0f;
        }

        double alpha = 0.5;
        return (int) (alphaFactor * alpha * 0xFF);
    }

    private void drawMask(Canvas canvas, int viewMargin) {
        // The mask covers the layer's inset square, and its paint gets the DST_IN mode before it
        // is drawn.
        boostMask.setBounds(viewMargin,
                viewMargin, viewWidth - viewMargin,
                viewHeight - viewMargin);

        ((BitmapDrawable) boostMask).getPaint().setXfermode(clipXfermode);
        boostMask.draw(canvas);
    }

    private void drawBoostBackground(Canvas canvas, float centerX, float centerY) {
        // Copies the mask bounds set earlier in this onDraw; drawRocket and Bubble read these
        // bounds on the next frame.
        boostBackground.setBounds(boostMask.getBounds());

        // fadeFraction 1 to 0.3 maps to alpha 1 to 0, clamped at 0, so 0.65 gives 0.5.
        float bgFade = fadeFraction - 0.3f;
        float alphaThreshold = 1 - 0.3f;
        bgFade = bgFade / alphaThreshold;
        if (bgFade < 0) {
            bgFade = 0;
        }

        boostBackground.setAlpha((int) (bgFade * 0xFF));

        boostBackground.draw(canvas);
    }

    /**
     * Three stages keyed by endRocketPercent. Before the launch, readyPercent 0 puts the rocket's
     * bottom at the background's bottom and 1 centres it. In the first 20 % of the launch the
     * rocket dips by up to 0.24 × rocketSize. After that it rises linearly from the dip until, at
     * 1, its bottom meets the background's top edge.
     */
    private void drawRocket(Canvas canvas, float centerX, float centerY) {
        int rocketLeft = (int) ((viewWidth - rocketSize) / 2f);
        int rocketRight = rocketLeft + rocketSize;

        int rocketTop;
        if (endRocketPercent == 0) {
            //draw rising
            rocketTop = (int) ((int) ((1 - readyPercent) * (boostBackground.getBounds().height() - rocketSize) / 2f) + centerY - rocketSize / 2f);
        } else if (endRocketPercent > 0 && endRocketPercent < 0.2d) {
            // Dips at most 0.2 × 1.2 = 0.24 rocket heights, which equals the starting offset of
            // the next branch, so the motion stays continuous.
            rocketTop = (int) ((int) (endRocketPercent * rocketSize * 1.2f) + centerY - rocketSize / 2f);
        } else {
            rocketTop = (int) ((int) (rocketSize * 0.24f -
                    (((rocketSize * 0.24f + (boostBackground.getBounds().height() + rocketSize) / 2f) * (endRocketPercent - 0.2f)) / 0.8f))
                    + centerY - rocketSize / 2f);
        }

        int rocketBottom = rocketSize + rocketTop;
        rocket.setBounds(rocketLeft, rocketTop, rocketRight, rocketBottom);
        rocket.draw(canvas);
    }

    /**
     * Callbacks in firing order: ready start and end from the delayed rise, then rocket start,
     * then shrink start and end after the launch.
     */
    public interface BoostStateListener {
        void onReadyStart();

        void onReadyEnd();

        void onRocketStart();

        void onShrinkStart();

        void onShrinkEnd();
    }

    /**
     * Holds a single listener and replaces any earlier one; null turns the callbacks off.
     */
    public void setOnBoostStateChangeListener(BoostStateListener listener) {
        stateListener = listener;
    }
}
