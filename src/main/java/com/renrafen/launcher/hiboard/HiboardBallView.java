/*
 * Draws a liquid-filled ball gauge: a shell drawable, then an offscreen layer with two scrolling
 * waves, rising bubbles, a percentage label, a rocket and streak ticks, clipped by a mask drawable
 * and topped with a cover drawable. The wave level and colour follow performancePercent, which
 * setPerformance sets directly or through an ObjectAnimator. startBoost and stopBoost animate
 * rocketPercent, which shrinks the text away and then grows the rocket in. Touches animate a press
 * scale that onDraw applies to the whole ball. A runnable reposts itself about every 16 ms to
 * scroll the waves, bob the rocket, advance the ticks and invalidate. onSizeChanged must run
 * before drawing, because it sets the geometry that every draw step reads.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.color.GammaColorEvaluator;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class HiboardBallView extends View {
    /**
     * Set by startBoost and cleared by stopBoost; onDraw draws the ticks only while this is true.
     */
    public boolean isBoosting() {
        return boosting;
    }

    public boolean isReadyBoost() {
        return readyBoost;
    }

    /**
     * stopBoost is the only place in this class that clears this flag; onTouchEvent reads it to
     * swallow presses.
     */
    public void setIsReadyBoost(boolean readyBoost) {
        this.readyBoost = readyBoost;
    }

    private int viewWidth;
    private int viewHeight;

    // Wave
    private Paint wavePaint;
    /**
     * The curve's control points sit 2 × amplitude off the baseline, and a quadratic curve peaks
     * at half its control offset, so the crests actually reach ± waveAmplitude.
     */
    private int waveAmplitude;
    private Path wavePath;
    /**
     * Half the view width; each of the four quadTo segments spans one waveWidth, so the path
     * covers two view widths.
     */
    private int waveWidth;
    private float waveBaseY;
    private int scrollSpeed;
    /**
     * Both offsets stay in [-2·waveWidth, 0): the ticker increases them, and drawWaves resets them
     * once they reach zero.
     */
    private float frontWaveOffset;
    private float backWaveOffset;
    /**
     * Fraction of the view height kept clear at the top for the highest wave and at the bottom for
     * fillBottom.
     */
    private final float waveRatio = 0.16f;

    // Text
    private Paint textPaint;

    private int bigTextSize;
    private int percentSignSize;
    private int labelTextSize;
    private int labelGap;

    private float performancePercent;
    private float rocketPercent;
    private Rect textBounds = new Rect();

    private Drawable shellDrawable;
    private Drawable coverDrawable;
    private Drawable maskDrawable;
    private Drawable rocketDrawable;

    private int rocketSize;
    private int bobOffset;
    private boolean bobReverse = true;
    private int bobLimit;

    private Paint linePaint;
    private float tickLength;
    private float strokeWidth;
    private boolean tickWrapped;
    private float tickProgress = -999; // below zero until ticking starts, then cycles through [0,1]
    /**
     * Pixel y of the wave troughs; a bubble is drawn only while its y is at or below this line.
     */
    private int fillTop;

    private Random random;
    /**
     * Pixel y where bubbles spawn, set in onSizeChanged.
     */
    private int fillBottom;
    private int spawnLeft;
    private int spawnRight;
    private int spawnWidth;
    private int particleMinSpeed;
    private int particleMaxSpeed;
    private int particleMinRadius;
    private int particleMaxRadius;
    /**
     * A third of the way down from fillTop to fillBottom; bubbles above this line fade out.
     */
    private int fadeStartY;
    /**
     * DST_IN keeps the layer's existing pixels only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private boolean boosting;
    private ObjectAnimator rocketAnimator;
    private ObjectAnimator pressAnimator;
    private float minPressScale = 0.8f;
    private float pressScale = 1f;
    private final long pressDuration = 80;
    private boolean pressed;
    /**
     * A single method-reference instance, so that removeCallbacks can find and cancel the same
     * runnable that postDelayed queued.
     */
    private final Runnable scaleUpRunnable = this::animateScaleUp;
    private boolean readyBoost;
    private ObjectAnimator performanceAnimator;
    /**
     * Never started; drawWaves seeks it to a play time to sample a colour between the two resource
     * colours.
     */
    private ValueAnimator colorAnimator;
    private Bitmap bubbleBitmap;
    private final Paint bubblePaint = new Paint();
    /**
     * Bubbles move between these two pools instead of being reallocated: they are created only
     * when the idle pool is empty.
     */
    private List<Bubble> idleBubbles = new ArrayList<>();
    private List<Bubble> activeBubbles = new ArrayList<>();
    private int frameCounter = 0;


    @Keep
    private void setPerformancePercent(float percent) {
        // Wave level moves from near the bottom (0%) up to near the top (100%)
        float waveTop = viewHeight * waveRatio;
        // Example with viewHeight 200 and amplitude 12: waveTop is 32, so percent 1 gives baseline
        // 20 and percent 0 gives 32 + 160 − 12 = 180.
        waveBaseY = (int) (waveTop + ((viewHeight + waveAmplitude * 2 - 2.0f * waveTop) * (1.0f - percent) - waveAmplitude));
        // The deepest trough of the wave, rounded. At percent 0 in the example it is 192, which is
        // below fillBottom (169), so new bubbles fail isBelowSurface and are recycled without
        // being drawn.
        fillTop = (int) Math.abs(waveBaseY + waveAmplitude + 0.5);
        fadeStartY = fillTop + (fillBottom - fillTop) / 3;
        performancePercent = percent;
        invalidate();
    }

    public HiboardBallView(Context context) {
        this(context, null);
    }

    public HiboardBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animationTicker field initializer has already run before the constructor body, so
        // initialize can post it. initDimensions must come before initPaints, which reads
        // strokeWidth.
        initialize();
    }

    private void initialize() {
        random = new Random();
        initDimensions();
        loadDrawables();
        initPaints();
        initPath();
        initAnimators();
        post(animationTicker);
    }

    private void initAnimators() {
        // The duration of 1000 only serves as a scale, so performancePercent × duration picks the
        // matching point on the colour ramp.
        colorAnimator = ValueAnimator.ofInt(getResources().getColor(R.color.hiboard_ball_color_1), getResources().getColor(R.color.hiboard_ball_color_2));
        colorAnimator.setDuration(1000);
        colorAnimator.setEvaluator(GammaColorEvaluator.getArgbEvaluator());
        // The name resolves to setCurrPressedScale; the 0→1 values are placeholders that
        // animateScaleUp and animateScaleDown replace before each start.
        pressAnimator = ObjectAnimator.ofFloat(this, "currPressedScale", 0.0f, 1.0f);
        pressAnimator.addUpdateListener(animation -> invalidate());
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the finger lifted while the scale-down was still running, the scale-up starts
                // once the minimum scale is reached. A cancel also ends here, but onTouchDown sets
                // pressed first, so that path does not scale up.
                if (pressScale == minPressScale && !pressed) {
                    animateScaleUp();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // Placeholder values; animateRocket sets the real start and end before each run.
        rocketAnimator = ObjectAnimator.ofFloat(this, "rocketPercent", rocketPercent, rocketPercent);
    }

    private void loadDrawables() {
        Resources res = getResources();
        shellDrawable = res.getDrawable(R.drawable.bg_hiboard_ball_shell);
        coverDrawable = res.getDrawable(R.drawable.bg_hiboard_ball_cover);
        maskDrawable = res.getDrawable(R.drawable.bg_hiboard_ball_mask);
        rocketDrawable = res.getDrawable(R.drawable.ic_hiboard_rocket);
        bubbleBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_hiboard_boast_hubble_bubble);
    }

    private void initDimensions() {
        Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        scrollSpeed = DisplayUtils.dpToPx(2, dm);
        waveAmplitude = DisplayUtils.dpToPx(6, dm);
        bigTextSize = DisplayUtils.spToPx(40, dm);
        percentSignSize = DisplayUtils.spToPx(15, dm);
        labelTextSize = DisplayUtils.spToPx(15, dm);
        labelGap = DisplayUtils.dpToPx(6, dm);
        rocketSize = DisplayUtils.dpToPx(80, dm);
        bobLimit = DisplayUtils.dpToPx(2, dm);
        tickLength = DisplayUtils.dpToPx(14, dm);
        strokeWidth = DisplayUtils.dpToPx(2, dm);
        spawnWidth = DisplayUtils.dpToPx(60, dm);
        particleMinSpeed = DisplayUtils.dpToPx(1, dm);
        particleMaxSpeed = DisplayUtils.dpToPx(1.5f, dm);
        // If 1 dp and 1.5 dp convert to the same pixel count, max is raised by one so that
        // Bubble.respawn passes a positive bound to nextInt, which throws on zero.
        particleMaxSpeed = particleMinSpeed == particleMaxSpeed ? particleMaxSpeed + 1 : particleMaxSpeed;
        particleMinRadius = DisplayUtils.dpToPx(2, dm);
        particleMaxRadius = DisplayUtils.dpToPx(6, dm);
        particleMaxSpeed = particleMinSpeed == particleMaxSpeed ? particleMaxSpeed + 1 : particleMaxSpeed;
        // Same guard for the radius range used by Bubble.respawn.
        particleMaxRadius = particleMinRadius == particleMaxRadius ? particleMaxRadius + 1 : particleMaxRadius;
    }

    private void initPath() {
        wavePath = new Path();
    }

    private void initPaints() {
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(strokeWidth);
    }


    @Keep
    private void setRocketPercent(float percent) {
        this.rocketPercent = percent;
        invalidate();
    }

    /**
     * The rocket rises to 1 over 1200 ms; drawRocket shows nothing until rocketPercent passes 0.5.
     */
    public synchronized void startBoost() {
        boosting = true;
        animateRocket(1, 1200);
    }

    /**
     * Returns the rocket to 0 over 200 ms and clears readyBoost, so presses animate again.
     */
    public synchronized void stopBoost() {
        boosting = false;
        setIsReadyBoost(false);
        animateRocket(0, 200);
    }

    private void animateRocket(float target, long duration) {
        if (rocketAnimator.isRunning()) {
            rocketAnimator.cancel();
        }
        // Starting from the current rocketPercent lets a reversal mid-flight continue smoothly
        // from where the rocket is.
        rocketAnimator.setFloatValues(rocketPercent, target);
        rocketAnimator.setDuration(duration);
        rocketAnimator.start();
    }

    /**
     * The value is clamped to [0,1]. The animation time is proportional to the distance, 4500 ms
     * for the full range: 0.2 → 0.6 takes 1800 ms, and no change takes 0 ms.
     */
    public void setPerformance(float percent, boolean animate) {
        percent = percent < 0 ? 0 : percent;
        percent = percent > 1 ? 1 : percent;
        if (animate) {
            if (performanceAnimator != null && performanceAnimator.isRunning()) {
                performanceAnimator.cancel();
            }
            // Resolves to the @Keep setter setPerformancePercent, which recomputes the wave level
            // on every frame.
            performanceAnimator = ObjectAnimator.ofFloat(this, "performancePercent", performancePercent, percent)
                    .setDuration((long) (4500 * Math.abs(percent - performancePercent)));
            performanceAnimator.start();
        } else {
            setPerformancePercent(percent);
        }
    }

    /**
     * Every path returns true, so the view receives the whole gesture. super still runs, except on
     * a swallowed down, so the framework's own touch handling stays in effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // while ready to boost but not yet boosting, the press is consumed without animation
                if (isReadyBoost() && !isBoosting()) {
                    return true;
                }
                onTouchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(event);
                break;
            }
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(event);
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void onTouchCancel(MotionEvent event) {
        onTouchUp(event);
    }

    /**
     * If the scale-down is still running, the scale-up is delayed by the remaining scale-down
     * time. For example, pressScale 0.9 gives (0.1 / 0.2) × 80 = 40 ms, so the ball reaches its
     * minimum before it grows back.
     */
    private void onTouchUp(MotionEvent event) {
        pressed = false;
        if (pressAnimator.isRunning()) {
            removeCallbacks(scaleUpRunnable);
            postDelayed(scaleUpRunnable, (long) ((pressScale - minPressScale) / (1f - minPressScale) * pressDuration));
        } else {
            animateScaleUp();
        }
    }

    private void animateScaleUp() {
        pressAnimator.setFloatValues(pressScale, 1f);
        // The duration is proportional to the distance left: from 0.8 it takes the full 80 ms,
        // from 0.9 it takes 40 ms.
        pressAnimator.setDuration((long) ((1f - pressScale) / (1f - minPressScale) * pressDuration));
        pressAnimator.start();
    }

    private void animateScaleDown() {
        pressAnimator.setFloatValues(pressScale, minPressScale);
        // The same proportional rule in the other direction, so a press started mid-bounce takes
        // only the remaining fraction of 80 ms.
        pressAnimator.setDuration((long) ((pressScale - minPressScale) / (1f - minPressScale) * pressDuration));
        pressAnimator.start();
    }

    private void onTouchMove(MotionEvent event) {
    }

    private void onTouchDown(MotionEvent event) {
        pressed = true;
        // Drops a scale-up still queued from the previous release, so a quick re-press is not
        // undone by it.
        removeCallbacks(scaleUpRunnable);
        if (pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        animateScaleDown();
    }

    @Keep
    private void setCurrPressedScale(float scale) {
        // No invalidate here; pressAnimator's update listener redraws on each frame.
        pressScale = scale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // With the wave period at 2 × waveWidth, equal to the view width, a reset by one view
        // width leaves the visible wave unchanged.
        waveWidth = viewWidth / 2;
        int centerX = viewWidth / 2;
        int spawnHalf = spawnWidth / 2;
        // Example: viewHeight 200 gives 200 − (int) 31.5 = 169.
        fillBottom = viewHeight - (int) Math.abs(viewHeight * waveRatio - 0.5);
        spawnLeft = centerX - spawnHalf;
        spawnRight = centerX + spawnHalf;
        // Recomputes waveBaseY, fillTop and fadeStartY for the new height while keeping the
        // current level.
        setPerformancePercent(performancePercent);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        // Scaling about the centre shrinks everything drawn below, including the layer, for the
        // press effect.
        canvas.scale(pressScale, pressScale, viewWidth / 2f, viewHeight / 2f);
        drawShell(canvas);
        // The offscreen layer lets the DST_IN mask cut only the content drawn into it, leaving the
        // shell and the cover whole.
        int saveId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        drawWaves(canvas);
        drawBubbles(canvas);
        drawPercentText(canvas);
        drawRocket(canvas);
        if (boosting) {
            drawTicks(canvas);
        }
        maskDrawable.setBounds(0, 0, viewWidth, viewHeight);
        ((BitmapDrawable) maskDrawable).getPaint().setXfermode(maskXfermode);
        maskDrawable.draw(canvas);
        canvas.restoreToCount(saveId);
        // Drawn after the layer is restored, so the cover sits unmasked on top.
        drawCover(canvas);
    }

    /**
     * This method counts draw calls, not time: the counter fires on every 11th draw, releasing one
     * bubble, which at the ticker's ~16 ms rate is roughly one bubble every 176 ms.
     */
    private void drawBubbles(Canvas canvas) {
        {
            frameCounter++;
            if (frameCounter > 10) {
                frameCounter = 0;
                if (idleBubbles.size() == 0) {
                    final Bubble bubble = new Bubble();
                    bubble.respawn();
                    idleBubbles.add(bubble);
                }
                activeBubbles.add(idleBubbles.remove(0));
            }
        }

        {
            Iterator<Bubble> iterator = activeBubbles.iterator();
            while (iterator.hasNext()) {
                Bubble bubble = iterator.next();
                float fadeAlpha = bubble.getFadeAlpha();
                // moveUp runs before drawBitmap, so a freshly released bubble already has valid
                // bounds on its first draw.
                if (bubble.isBelowSurface()) {
                    bubble.moveUp();
                    bubblePaint.setAlpha((int) (fadeAlpha * 255));
                    canvas.drawBitmap(bubbleBitmap, null, bubble.bounds, bubblePaint);
                } else {
                    bubble.respawn();
                    // Removal goes through the iterator to avoid ConcurrentModificationException
                    // while iterating activeBubbles.
                    iterator.remove();
                    idleBubbles.add(bubble);
                }
            }
        }
    }

    private void drawCover(Canvas canvas) {
        coverDrawable.setBounds(0, 0, viewWidth, viewHeight);
        coverDrawable.draw(canvas);
    }

    private void drawShell(Canvas canvas) {
        shellDrawable.setBounds(0, 0, viewWidth, viewHeight);
        shellDrawable.draw(canvas);
    }

    /**
     * Example with viewWidth 400: the offset resets to −400, and the path runs from −400 to +400,
     * so it always covers the visible width.
     */
    private void drawWaves(Canvas canvas) {
        if (frontWaveOffset >= 0) {
            frontWaveOffset = -waveWidth * 2;
        }
        if (backWaveOffset >= 0) {
            backWaveOffset = -waveWidth * 2;
        }
        // setCurrentPlayTime computes the value without the animator running; performance 0.5
        // samples the colour halfway between the two.
        colorAnimator.setCurrentPlayTime((long) (colorAnimator.getDuration() * performancePercent));
        int backColor = (Integer) colorAnimator.getAnimatedValue();
        final int alpha = 127;
        // The back wave uses half alpha and is drawn first, so the opaque front wave overlaps it;
        // it scrolls at 0.7× speed, so the two drift apart.
        backColor = Color.argb(alpha, Color.red(backColor), Color.green(backColor), Color.blue(backColor));
        drawWave(canvas, backWaveOffset, backColor);
        int frontColor = (Integer) colorAnimator.getAnimatedValue();
        drawWave(canvas, frontWaveOffset, frontColor);
    }

    /**
     * The right streak follows tickProgress, and the left trails it by 0.2 of a cycle. Before the
     * first wrap the trailing value is negative and is skipped; after the wrap it folds into
     * [0.8,1), so tickProgress 0.1 gives 0.9.
     */
    private void drawTicks(Canvas canvas) {
        final float lineOffset = 0.2f;
        float offsetProgress = tickProgress - lineOffset;
        offsetProgress = offsetProgress < 0 && tickWrapped ? offsetProgress + 1 : offsetProgress;
        float rightStreakX = viewWidth / 2f + rocketSize / 2f / 1.4f;
        float leftStreakX = viewWidth / 2f - rocketSize / 2f / 1.4f;
        // The streak is centred on a point that moves down the rocket's square, whose top is
        // (viewHeight − rocketSize) / 2.
        float startY = (viewHeight - rocketSize) / 2f + rocketSize * tickProgress - tickLength / 2;
        float endY = startY + tickLength;

        float trailingStartY = (viewHeight - rocketSize) / 2f + rocketSize * offsetProgress - tickLength / 2;
        float trailingEndY = trailingStartY + tickLength;

        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(tickAlpha(tickProgress));
        if (tickProgress > 0) {
            canvas.drawLine(rightStreakX, startY, rightStreakX, endY, linePaint);
        }
        linePaint.setAlpha(tickAlpha(offsetProgress));
        if (offsetProgress > 0) {
            canvas.drawLine(leftStreakX, trailingStartY, leftStreakX, trailingEndY, linePaint);
        }
    }

    /**
     * Fades in over [0,0.45), holds at full, fades out over (0.55,1] and is 0 outside [0,1], then
     * is halved. Example: 0.2 → 0.444 × 0.5 × 255 = 56.
     */
    private int tickAlpha(float progress) {
        float alpha;
        final float flatRange = 0.45f;
        if (progress >= 0 && progress < flatRange) {
            //0 - 0.45
            alpha = progress / (flatRange);
        } else if (progress > 1 - flatRange && progress <= 1) {
            //0.55 - 1.0
            alpha = 1.0f - (progress - (1 - flatRange)) / (flatRange);
        } else if (progress < 0 || progress > 1) {
            alpha = 0;
        } else {
            alpha = 1;
        }
        return (int) (alpha * 0.5 * 255);
    }


    private void drawRocket(Canvas canvas) {
        // rocketPercent in [0,0.5] hides the rocket while drawPercentText fades the text; (0.5,1]
        // maps to 0–1 for size, alpha and the rise.
        float realPercent = (rocketPercent - 0.5f) * 2;
        if (realPercent <= 0) {
            return;
        }
        realPercent = realPercent > 1 ? 1 : realPercent;

        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        // The centre y rises from the bottom edge to the middle. Example at height 200 and
        // realPercent 0.5: 50 + 100 + bobOffset = 150 + bobOffset, with a half-size rocket at
        // alpha 127.
        float y = (1 - realPercent) * (viewHeight / 2) + centerY + bobOffset;
        float halfSize = rocketSize / 2f * realPercent;
        float left = centerX - halfSize;
        float right = centerX + halfSize;
        int bottom = (int) (y + halfSize);
        float top = bottom - halfSize * 2;
        ((BitmapDrawable) rocketDrawable).getPaint().setAlpha((int) (255 * realPercent));
        rocketDrawable.setBounds((int) left, (int) top, (int) right, bottom);
        rocketDrawable.draw(canvas);
    }

    private void updateBob() {
        final int velocity = DisplayUtils.dpToPx(0.8f, getResources().getDisplayMetrics());
        // bobReverse starts true, so the first step moves up. The direction flips once |bobOffset|
        // exceeds bobLimit, so the rocket wobbles about its rest position.
        bobOffset += !bobReverse ? velocity : -velocity;
        if (Math.abs(bobOffset) > bobLimit) {
            bobReverse = !bobReverse;
        }
    }

    private void updateTick() {
        final float tickPercent = 0.05f;
        // Replaces the −999 start value, so the first cycle begins at zero.
        if (tickProgress < 0) {
            tickProgress = 0;
        }
        // At 0.05 per tick, a cycle takes about 20 ticks, roughly 320 ms at the ticker's rate.
        tickProgress += tickPercent;
        if (tickProgress > 1) {
            tickProgress = 0;
            tickWrapped = true;
        }
    }

    private void drawPercentText(Canvas canvas) {
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        // The text shrinks and fades as rocketPercent goes from 0 to 0.5, handing off to the
        // rocket.
        float scale = 1 - rocketPercent * 2;
        scale = scale > 1 ? 1 : scale;
        if (scale <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.argb((int) (scale * 255), Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
        textPaint.setTextSize(bigTextSize);
        // The value is truncated, so 0.999 shows as 99.
        String percentString = String.valueOf((int) (performancePercent * 100));
        textPaint.getTextBounds(percentString, 0, percentString.length(), textBounds);
        int textHeight = textBounds.height();
        int textWidth = textBounds.width();
        textPaint.setTextSize(labelTextSize);
        String label = getContext().getString(R.string.used);
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        float gapHeight = (viewHeight - textHeight - labelGap - textBounds.height()) / 2f;
        //draw percent
        textPaint.setTextSize(bigTextSize);
        float textX = centerX;
        float textY = gapHeight + textHeight;
        canvas.drawText(percentString, textX, textY, textPaint);
        //draw used label
        textPaint.setTextSize(labelTextSize);
        float labelY = textY + labelGap + textBounds.height();
        canvas.drawText(label, textX, labelY, textPaint);
        //draw percent sign
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int margin = DisplayUtils.dpToPx(4, displayMetrics);
        textPaint.setTextSize(percentSignSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Equals the centre plus half the number's width, so the sign starts 4 dp right of the
        // number. Example: width 400, number 80 wide → 240 + margin.
        float percentSignX = viewWidth - (viewWidth - textWidth) / 2f + margin;
        canvas.drawText("%", percentSignX, textY, textPaint);
        canvas.restore();
    }

    /**
     * Four curves alternate their control point below and above the baseline, then the path drops
     * to the bottom corners and closes, so the area under the wave is filled.
     */
    private void drawWave(Canvas canvas, float offset, int color) {
        wavePath.reset();
        wavePath.moveTo(offset, waveBaseY);
        final float startX = offset + waveWidth / 2;
        for (int i = 0; i < 4; i++) {
            wavePath.quadTo(startX + (waveWidth * i), waveBaseY + (i % 2 == 0 ? 1 : -1) * (waveAmplitude * 2), offset + (waveWidth * (i + 1)), waveBaseY);
        }
        wavePath.lineTo(viewWidth, viewHeight);
        wavePath.lineTo(0, viewHeight);
        wavePath.close();
        wavePaint.setColor(color);
        canvas.drawPath(wavePath, wavePaint);

    }

    /**
     * Reposts itself every 16 ms until stopTicker. Bob and ticks advance only once rocketPercent
     * equals 1, the end value of startBoost's animation.
     */
    private Runnable animationTicker = new Runnable() {
        @Override
        public void run() {
            frontWaveOffset += scrollSpeed;
            backWaveOffset += scrollSpeed * 0.7f;
            if (rocketPercent == 1) {
                updateBob();
                updateTick();
            }
            invalidate();
            postDelayed(animationTicker, 16);
        }
    };

    /**
     * Inner class; it reads the outer view's fillTop, fadeStartY, spawn range and Random directly.
     */
    private class Bubble {
        private int x;
        private int y;
        private int speed = 7;
        private Rect bounds = new Rect();
        private int radius;

        public boolean isBelowSurface() {
            // True while y is at or below fillTop (screen y grows downward), or at or above the
            // top edge.
            return y >= fillTop || y <= 0;
        }

        public boolean isFading() {
            return y <= fadeStartY;
        }

        public float getFadeAlpha() {
            // Alpha falls linearly from 1 at fadeStartY to 0 at fillTop. Example: fillTop 32 and
            // fadeStartY 77 give y 54.5 → 0.5.
            return isFading() ? 1 - ((float) (fadeStartY - y)) / (fadeStartY - fillTop) : 1;
        }

        public void moveUp() {
            y -= speed;
            bounds.left = x;
            // A square of side 2 × radius whose top-left corner is at (x, y).
            bounds.right = bounds.left + radius * 2;
            bounds.top = y;
            bounds.bottom = bounds.top + radius * 2;
        }

        public void respawn() {
            random.setSeed(System.nanoTime());
            // Each draw is uniform over [min, max): x across the spawn strip, plus a radius and
            // speed from the ranges made non-empty in initDimensions.
            x = spawnLeft + random.nextInt(spawnRight - spawnLeft);
            y = fillBottom;
            radius = particleMinRadius + random.nextInt(particleMaxRadius - particleMinRadius);
            speed = particleMinSpeed + random.nextInt(particleMaxSpeed - particleMinSpeed);
        }
    }

    /**
     * Removing the pending runnable stops the frame loop, so the waves, bob and ticks stop
     * advancing.
     */
    public void stopTicker() {
        removeCallbacks(animationTicker);
    }

    public void startTicker() {
        // Clearing first prevents two loops running at once, which would double the scroll speed.
        stopTicker();
        post(animationTicker);
    }

}
