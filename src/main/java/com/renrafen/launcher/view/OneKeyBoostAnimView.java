/*
 * Draws an animated boost gauge: a circular progress arc with a centred percentage label over a
 * background drawable, plus a nine-blade fan and particles that drift toward the centre.
 * setProgress animates the arc directly. resetProgress starts a chain of animators, each started
 * from the update or end listener of the one before: the arc drains, the fan blades grow in, the
 * fan spins and then loops at constant speed. Only after setProgressThen sets a pending finish
 * does the fan wind down and its blades collapse, and the arc then refills to the new value while
 * the content pulses in scale before the listener is called. The animators write shared fields
 * such as sweepAngle, rotation, displayProgress, sectorScales and scale, and onDraw reads them
 * inside the transform taken from SkinLoader.
 */
package com.renrafen.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Callers use resetProgress to start a boost and then setProgressThen to end it; setProgressThen
 * is ignored unless a boost is running, and setProgress and resetProgress are ignored while one
 * is.
 */
public class OneKeyBoostAnimView extends View {
    private int viewWidth;
    private int viewHeight;
    private RectF arcRect;
    private Paint textPaint;
    private Paint arcPaint;
    private Paint trackPaint;
    private Paint centerPaint;
    private Paint particlePaint;
    private int centerColor;
    private float centerX;
    private float centerY;
    private int arcColor;
    private int trackColor;
    /**
     * drawArc measures 270 degrees as the top of the circle, and sweepAngle stays between -360 and
     * 0, so the progress arc grows counter-clockwise from 12 o'clock.
     */
    private float startAngle;
    private float sweepAngle;
    private float textSize;
    /**
     * A percentage from 0 to 100; angles and durations are scaled from it, so 100 means a full
     * circle over baseDuration.
     */
    private int targetProgress;
    private int strokeWidth;
    private int textColor;
    private ValueAnimator percentAnimator;
    private int arcRadius;
    private ValueAnimator progressAnimator;
    /**
     * The number drawn as text, which lags behind targetProgress while an arc animation runs.
     */
    private int displayProgress;
    private ValueAnimator resetAnimator;
    private int minSize;
    private Rect bounds;
    private Drawable clearBgDrawable;
    private Drawable fanDrawable;
    /**
     * True from resetProgress until settleAnimator ends, and it blocks setProgress and a second
     * resetProgress in that time.
     */
    private boolean animating;
    /**
     * Particle distance from the centre is divided by this to size particles; it is set when
     * particles are spawned.
     */
    private float maxRadius;
    private OnFinishListener listener;
    private ObjectAnimator bgAlphaAnimator;
    private int particleSize;
    private int particleColor;
    private List<Particle> particles;
    private ValueAnimator spinAnimator;
    /**
     * Rotation of the whole fan in degrees, written by spinAnimator, loopAnimator and
     * finishAnimator in turn.
     */
    private float rotation;
    private ValueAnimator finishAnimator;
    private ValueAnimator loopAnimator;
    /**
     * Set by setProgressThen; loopAnimator polls it on every frame to hand over to finishAnimator.
     */
    private boolean pendingFinish;
    /**
     * Records that the constant-speed loop should run once the view is attached to a window again.
     */
    private boolean loopPaused;
    /**
     * Widens the particle spawn area beyond the view edges on every side; at 0 particles spawn
     * only inside the view.
     */
    private int particleMargin;
    /**
     * Milliseconds for a full 360-degree arc animation; shorter sweeps get a proportional share.
     */
    private final long baseDuration = 1333;

    public OneKeyBoostAnimView(Context context) {
        this(context, null);
    }

    public OneKeyBoostAnimView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not used; this delegates to the two-argument constructor.
        this(context, attrs);
    }

    public OneKeyBoostAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        targetProgress = 0;
        strokeWidth = 20;
        textColor = 0xff0083f2;
        arcColor = 0xff0083f2;
        trackColor = 0x320083f2;
        centerColor = 0x66222222;
        arcRect = new RectF();
        startAngle = 270;
        sweepAngle = 0;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinAnimator = ValueAnimator.ofFloat();

        particleSize = 12;
        particleColor = 0xffffffff;
        particles = new ArrayList<>(20);
        particleMargin = 0;
        bounds = new Rect();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Software rendering is needed because a BlurMaskFilter is set on arcPaint, and mask
        // filters are not drawn by hardware-accelerated canvases.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearBgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_desktop_clear_bg);
        fanDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_desktop_clear_fan);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(arcColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setAlpha(100);
        textPaint.setColor(textColor);
        textPaint.setAlpha(255);
        // textSize is still 0 here; updateLayout sets the real size once the view has a size.
        textPaint.setTextSize(textSize);
        centerPaint.setColor(centerColor);
        particlePaint.setColor(particleColor);
        particlePaint.setStrokeCap(Paint.Cap.ROUND);
        percentAnimator = ValueAnimator.ofFloat();
        // Fades and grows the label with the arc: at fraction 0.5 the alpha is 127, the text is a
        // quarter of full size, and with targetProgress 60 the label shows 30.
        percentAnimator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            float val = (float) animation.getAnimatedValue();
            textPaint.setAlpha((int) (f * 255));
            textPaint.setTextSize((int) (f * f * textSize));
            displayProgress = (int) (f * targetProgress);
            sweepAngle = val;
            invalidate();
        });
        percentAnimator.setInterpolator(new DecelerateInterpolator(2));
        resetAnimator = ValueAnimator.ofFloat();
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Makes the hand-off below fire once per drain; it is cleared when the sweep reaches
            // zero.
            boolean started = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                float f = animation.getAnimatedFraction();
                // Near the end of the drain, the background drawable starts fading out and the fan
                // blades start growing, so the two overlap the end of the arc.
                if (!started && f > 0.93f) {
                    started = true;
                    fadeBgAlpha(500, 255, 0);
                    startWaveAnimation();
                }
                sweepAngle = val;
                // The decelerating drain may land close to zero without being exactly zero, so
                // anything under one degree counts as empty.
                sweepAngle = Math.abs(sweepAngle) < 1f ? 0 : sweepAngle;
                // Once empty, the label and track are hidden; cancelling stops further updates
                // from running this branch again.
                if (sweepAngle == 0) {
                    invalidate();
                    displayProgress = 0;
                    textPaint.setAlpha(0);
                    textPaint.setTextSize(0);
                    trackPaint.setAlpha(0);
                    started = false;
                    resetAnimator.cancel();
                } else {
                    // Counts down from 1 so that the number and the text fade shrink along with
                    // the arc.
                    f = 1 - f;
                    displayProgress = (int) (f * targetProgress);
                    textPaint.setAlpha((int) (f * f * 255));
                    textPaint.setTextSize((int) (f * f * textSize));
                    trackPaint.setAlpha((int) (f * 100));
                    invalidate();
                }
            }
        });
        resetAnimator.setInterpolator(new DecelerateInterpolator(2));
        progressAnimator = ValueAnimator.ofFloat();
        progressAnimator.setInterpolator(new DecelerateInterpolator(2));
        progressAnimator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            float f = animation.getAnimatedFraction();
            displayProgress = (int) (f * targetProgress);
            sweepAngle = val;
            invalidate();
        });
        // Three full turns with acceleration; the negative values turn the fan counter-clockwise.
        spinAnimator.setFloatValues(0f, -1080);
        spinAnimator.setDuration(1500);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean particleSpawned = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                // Only the angle within one turn matters for drawing, so the value is kept under
                // 360.
                rotation %= 360;
                float f = animation.getAnimatedFraction();
                // A fresh run starts at fraction 0, which rearms particle spawning for that run.
                if (f == 0) {
                    particleSpawned = false;
                }
                // Particles are spawned once, just after the spin gets going, rather than on the
                // first frame.
                if (f > 0.05f && !particleSpawned) {
                    particleSpawned = true;
                    spawnParticles();
                }
                invalidate();
            }
        });
        spinAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the three-turn spin, the fan keeps turning at constant speed until
                // setProgressThen sets pendingFinish. A detached view starts it when attached again.
                if (getWindowToken() != null) {
                    loopAnimator.start();
                } else {
                    loopPaused = true;
                }
            }
        });
        finishAnimator = ValueAnimator.ofFloat();
        // Three more turns with deceleration, so the fan slows to a stop after the constant-speed
        // loop.
        finishAnimator.setFloatValues(0f, -1080);
        finishAnimator.setDuration(1500);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean faded = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                if (f == 0) faded = false;
                rotation = (float) animation.getAnimatedValue();
                rotation %= 360;
                // The blades start collapsing only as the spin is about to stop.
                if (f > 0.96f && !faded) {
                    faded = true;
                    startFade();
                }
                invalidate();
            }
        });
        finishAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fan is reset to its start angle and the particles are dropped, so they are
                // not drawn after the finish.
                rotation = 0;
                invalidate();
                particles.clear();
            }
        });
        // One turn every 490 ms, repeated without end until pendingFinish is seen or the view is
        // detached.
        loopAnimator = ValueAnimator.ofFloat(-10, -360);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.setDuration(490);
        loopAnimator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            // Checked on each frame, so the finish spin starts within one frame of
            // setProgressThen.
            if (pendingFinish) {
                loopAnimator.cancel();
                finishAnimator.start();
            }
            invalidate();
        });
        loopAnimator.setRepeatMode(ValueAnimator.RESTART);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        initSectors();
        // Only the fraction is used; 1200 as an end value has no effect on the blade scales.
        waveAnimator = ValueAnimator.ofFloat(0, 1200);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.setDuration(1552);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean spinStarted = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Frames at fraction 0 are skipped, including the first frame of each start.
                if (f != 0) {
                    // index of the sector currently growing
                    int index = (int) ((f - sectorFraction) / (0.6f * sectorFraction) + 1);
                    // Index 9 or above means that every blade has finished growing.
                    if (index <= 9) {
                        for (int i = 0; i < index; i++) {
                            sectorScales[i] = 1;
                        }
                        // At index 9, which begins at a fraction of about 0.644, all nine blades
                        // are at full scale and nothing more grows.
                        if (index == 9) {
                            invalidate();
                            return;
                        }
                        // Each blade grows over one ninth of the run, and blades start 0.6 of a
                        // ninth apart. At fraction 0.2 the index is (1.8 - 1) / 0.6 + 1 = 2.33, so
                        // 2; blades 0 and 1 are full and blade 2 is at 1.8 - 1.2 = 0.6.
                        sectorScales[index] = (f - 0.6f * index * sectorFraction) / sectorFraction;
                        // Once the current blade reaches 0.6 the next one begins too, so two
                        // blades grow at the same time; at fraction 0.2 blade 3 starts at exactly
                        // 0.
                        if (index != 8 && sectorScales[index] >= 0.6f) {
                            sectorScales[index + 1] = (f - (0.6f * index * sectorFraction + 0.6f * sectorFraction)) / sectorFraction;
                        }
                        // The spin is started while blades are still growing, at a fraction of
                        // about 0.444, which is the first frame with index 6, where blade 6 is
                        // already at 0.4.
                        if ((index == 6 && sectorScales[index] > 0.3f) || index >= 7) {
                            if (!spinStarted) {
                                spinStarted = true;
                                startSpin();
                            }
                        }
                        invalidate();
                    } else {
                        // Past the last blade, at a fraction of about 0.711, the wave stops
                        // itself. The spin is started here if no frame met the earlier check, and
                        // the flag is cleared for the next run.
                        waveAnimator.cancel();
                        if (!spinStarted) {
                            startSpin();
                        }
                        spinStarted = false;
                    }
                }
            }
        });
        // The content is pressed down to 60% and then springs back through settleAnimator, which
        // makes a pulse as the arc refills.
        shrinkAnimator = ValueAnimator.ofFloat(1f, 0.6f);
        shrinkAnimator.setDuration(400);
        shrinkAnimator.setInterpolator(new DecelerateInterpolator(1.6f));
        shrinkAnimator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidate();
        });
        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settleAnimator.start();
            }
        });
        // The end of this animator closes the whole boost: the guards are cleared before the
        // listener runs, so the listener can start a new boost straight away.
        settleAnimator = ValueAnimator.ofFloat(0.6f, 0.97f, 1f);
        settleAnimator.setDuration(600);
        settleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                pendingFinish = false;
                if (listener != null) listener.onFinish();
            }
        });
        settleAnimator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidate();
        });
        // This animator calls setAlpha on the drawable, which does not redraw the view, so each
        // update invalidates the view.
        bgAlphaAnimator = ObjectAnimator.ofInt(clearBgDrawable, "Alpha", 0);
        bgAlphaAnimator.setInterpolator(new LinearInterpolator());
        bgAlphaAnimator.addUpdateListener(animation -> invalidate());
        // Only the fraction is used, in the same way as waveAnimator.
        fadeAnimator = ValueAnimator.ofFloat(0, 1200);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(1200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean bgStarted = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                if (f != 0) {
                    // Same index formula as the wave, but the blades collapse from the last one
                    // back to the first.
                    int index = (int) ((f - sectorFraction) / (0.6f * sectorFraction) + 1);
                    if (index <= 9) {
                        // For index n, blades 8 down to 9 - n are cleared, and blade 8 - n is the
                        // one shrinking now.
                        int start = sectorCount - 1;
                        int end = start - index;
                        for (int i = start; i > end; i--) {
                            sectorScales[i] = 0;
                        }
                        if (index == 9) {
                            invalidate();
                            return;
                        }
                        // Mirrors the growth formula: the shrinking blade goes from 1 down to 0
                        // over one ninth of the run.
                        sectorScales[end] = 1 - (f - 0.6f * index * sectorFraction) / sectorFraction;
                        if (end != 0 && sectorScales[end] <= 1 - 0.6f) {
                            sectorScales[end - 1] = 1 - (f - (0.6f * index * sectorFraction + 0.6f * sectorFraction)) / sectorFraction;
                        }
                        // Blade 0 falls below half at a fraction of about 0.589, and at that point
                        // the track and background fade back in.
                        if (index == 8 && sectorScales[0] < 0.5f) {
                            if (!bgStarted) {
                                bgStarted = true;
                                ringAlphaAnimator.start();
                                fadeBgAlpha(500, 0, 255);
                                displayProgress = 5;
                                // A one-shot listener that removes itself, so the refill and the
                                // pulse start only after the background has fully faded in, and
                                // only once per boost.
                                bgAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        playFillAnimation();
                                        startShrink();
                                        bgAlphaAnimator.removeListener(this);
                                    }
                                });
                            }
                        }
                        invalidate();
                    } else {
                        // Cancelling also runs the end listener, which hides the blades by setting
                        // sectorCount to 0.
                        fadeAnimator.cancel();
                        bgStarted = false;
                    }
                }
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With zero sectors drawSectors draws nothing until initSectors runs again for the
                // next wave.
                sectorCount = 0;
                invalidate();
            }
        });
        // Fades the track in to its resting alpha of 100 while the arc alpha follows the same
        // fraction up to 255.
        ringAlphaAnimator = ObjectAnimator.ofInt(trackPaint, "Alpha", 0, 100);
        ringAlphaAnimator.setDuration(500);
        ringAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        ringAlphaAnimator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            arcPaint.setAlpha((int) (f * 255));
        });
    }

    private void playFillAnimation() {
        // For targetProgress 60 the arc sweeps to -216 degrees over 799 ms (60% of 1333).
        float target = targetProgress / 100f * 360;
        long duration = (long) (targetProgress / 100f * baseDuration);
        percentAnimator.setFloatValues(0, -target);
        percentAnimator.setDuration(duration);
        percentAnimator.start();
    }

    private void initSectors() {
        // Nine blades, each turned 40 degrees counter-clockwise from the one before, and each
        // given one ninth of the wave and fade fractions.
        sectorCount = 9;
        sectorAngle = -360f / sectorCount;
        sectorFraction = 1f / sectorCount;
        sectorScales = new float[sectorCount];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        viewWidth = w;
        viewHeight = h;
        // The gauge is laid out as a square that fits the shorter side, centred in the view.
        minSize = Math.min(viewWidth, viewHeight);
        updateLayout();
        // The skin supplies a background bitmap and a transform for the content; both are
        // recomputed for each new size.
        bgBitmap = SkinLoader.getInstance(getContext()).getIconBg(w, h);
        contentParams = SkinLoader.getInstance(getContext()).getIconContentParams(w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the constant-speed loop that was stopped by a detach or that was due to start
        // while the view was detached.
        if (loopPaused) {
            loopPaused = false;
            loopAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running loop is stopped while the view is detached and marked to restart when it is
        // attached again.
        if (loopAnimator.isRunning()) {
            loopAnimator.cancel();
            loopPaused = true;
        }
        super.onDetachedFromWindow();
    }

    private void updateLayout() {
        // Sizes come from the square's width. For a width of 200 the arc radius is 73, the track
        // stroke is 14 and the arc stroke 16, the text is about 40, and particles reach 11.
        int halfSize = minSize / 2;
        int bgLeft = (int) (centerX - halfSize);
        int bgTop = (int) (centerY - halfSize);
        int bgRight = (int) (centerX + halfSize);
        int bgBottom = (int) (centerY + halfSize);
        bounds.set(bgLeft, bgTop, bgRight, bgBottom);
        clearBgDrawable.setBounds(bounds);
        fanDrawable.setBounds(bounds);
        arcRadius = (int) (bounds.width() * 0.73f / 2f);
        int arcRectLeft = (int) (centerX - arcRadius);
        int arcRectTop = (int) (centerY - arcRadius);
        int arcRectRight = (int) (centerX + arcRadius);
        int arcRectBottom = (int) (centerY + arcRadius);
        arcRect.set(arcRectLeft, arcRectTop, arcRectRight, arcRectBottom);
        strokeWidth = (int) (bounds.width() * 0.07320000171661377);
        arcPaint.setStrokeWidth(strokeWidth + 2);
        trackPaint.setStrokeWidth(strokeWidth);
        textSize = bounds.width() * 0.20130001f;
        textPaint.setTextSize(textSize);
        // A SOLID blur adds a soft glow outside the arc stroke while keeping the stroke itself
        // opaque.
        arcPaint.setMaskFilter(new BlurMaskFilter(bounds.width() * 0.007f, BlurMaskFilter.Blur.SOLID));
        particleSize = (int) (bounds.width() * 0.05940594f);
    }

    private void spawnParticles() {
        // maxRadius is half the view width plus the margin, so a particle spawned at the edge
        // starts at about full particle size.
        maxRadius = centerX + particleMargin;
        // Between 20 and 29 particles; any earlier set is replaced.
        int count = new Random().nextInt(10) + 20;
        particles.clear();
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particles.add(particle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With skin parameters, index 0 is a scale about the centre and indexes 1 and 2 are a
        // translation; without them the content is drawn untransformed.
        if (contentParams != null) {
            drawBackground(canvas);
            canvas.save();
            canvas.scale(contentParams[0], contentParams[0], centerX, centerY);
            canvas.translate(contentParams[1], contentParams[2]);
        }
        drawContent(canvas);
        if (contentParams != null) {
            canvas.restore();
        }
        // Particles are drawn last and outside the skin transform, so they cover the whole view.
        drawParticles(canvas);
    }

    private void drawContent(Canvas canvas) {
        canvas.save();
        // The pulse scale affects the circle, background, arcs and label, but not the fan blades
        // drawn after the restore.
        canvas.scale(scale, scale, centerX, centerY);
        drawCenterCircle(canvas);
        drawClearBg(canvas);
        drawTrackArc(canvas);
        drawProgressArc(canvas);
        drawPercentText(canvas);
        canvas.restore();
        drawSectors(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        }
    }

    private void drawParticles(Canvas canvas) {
        // Particles move, spin and resize on each draw, so their speed depends on how often the
        // animators invalidate the view.
        for (Particle particle : particles) {
            particle.spin();
            particle.move();
            particle.updateSize();
            particlePaint.setStrokeWidth(particle.size);
            // A particle with size 0 is drawn with a fully transparent paint, which hides it.
            if (particle.size == 0) {
                particlePaint.setColor(0);
                particlePaint.setAlpha(0);
            } else {
                particlePaint.setColor(particleColor);
                particlePaint.setAlpha(particle.alpha);
            }
            canvas.save();
            // Each particle is drawn with its spin angle around the gauge centre, so particles
            // heading straight inward show a spiral path.
            canvas.rotate(particle.angle, centerX, centerY);
            canvas.drawPoint(particle.posX, particle.posY, particlePaint);
            canvas.restore();
        }
    }

    /**
     * At 1 the particle is as far out as maxRadius, and at 0 it is at the centre.
     */
    private float normalizedDistance(float x, float y) {
        return distanceFromCenter(x, y) / maxRadius;
    }

    private float distanceFromCenter(float x, float y) {
        return (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
    }

    /**
     * Each particle is given a random start point and a speed aimed at the centre. Once started it
     * fades in along its path and then is respawned at a new point when it reaches the centre.
     */
    private class Particle {
        public Random random;
        public float angle;
        public float posX;
        public float posY;
        public float size;
        public int alpha;

        private float spinSpeed;
        private float speedX;
        private float speedY;
        private float originX;
        private float originY;

        Particle() {
            random = new Random();
            initialize();
        }

        private void initialize() {
            resetPosition();
            updateSize();
            // Spin of 5 to 6.6 degrees per draw.
            spinSpeed = random.nextFloat() * 1.6f + 5;
            // For a width of 200 the speed is between 1.88 and 3.17 pixels per draw.
            float speed = random.nextFloat() * 0.0064356434f * bounds.width() + 0.009405941f * bounds.width();
            float dx = Math.abs(posX - centerX);
            float dy = Math.abs(posY - centerY);
            // The larger axis gets the full speed and the other is scaled by dy/dx, so the
            // particle moves in a straight line to the centre. For dx 80 and dy 40 at speed 2,
            // speedY is 1.
            if (dx > dy) {
                speedX = speed;
                speedY = dy * speedX / dx;
            } else if (dy > dx) {
                speedY = speed;
                speedX = dx * speedY / dy;
            } else {
                speedX = speed;
                speedY = speed;
            }
            // Points that lie nearly on an axis give a tiny speed on one axis; such points are
            // drawn again, recursively, until both speeds reach 0.4.
            if (Math.min(speedX, speedY) < 0.4) {
                initialize();
            }
        }

        void spin() {
            angle += spinSpeed;
            angle %= 360;
        }

        void resetPosition() {
            // Any pixel in the view expanded by the margin; a new point starts invisible and
            // becomes the origin for the fade-in.
            posX = random.nextInt(viewWidth + particleMargin * 2) - particleMargin;
            posY = random.nextInt(viewHeight + particleMargin * 2) - particleMargin;
            alpha = 0;
            originX = posX;
            originY = posY;
        }

        void move() {
            // While the finish spin runs, speeds grow by 8% per draw, so the particles rush
            // inward.
            if (finishAnimator.isRunning()) {
                // speed up while the finish spin runs
                speedX *= 1.08;
                speedY *= 1.08;
            }
            // Each axis steps toward the centre and is clamped so it never overshoots.
            if (posX > centerX) {
                posX -= speedX;
                posX = posX < centerX ? centerX : posX;
            } else if (posX < centerX) {
                posX += speedX;
                posX = posX > centerX ? centerX : posX;
            }
            if (posY > centerY) {
                posY -= speedY;
                posY = posY < centerY ? centerY : posY;
            } else if (posY < centerY) {
                posY += speedY;
                posY = posY > centerY ? centerY : posY;
            }
            // Outside the finish spin, a particle that reaches the centre on either axis is
            // respawned elsewhere; during the finish it stays put and shrinks away.
            if ((posX == centerX || posY == centerY) && !finishAnimator.isRunning()) {
                resetPosition();
            }
            float currentDistance = distanceFromCenter(posX, posY);
            float originDistance = distanceFromCenter(originX, originY);
            // Alpha ramps up over the first 40% of the path: from 100 px out, after 20 px the
            // alpha is 127. After that the last value is kept.
            float diff = originDistance - currentDistance;
            float threshold = originDistance * 0.4f;
            if (diff < threshold) {
                alpha = (int) (diff / threshold * 255);
            }
        }

        void updateSize() {
            // Particles shrink as they near the centre; with particleSize 11, a particle at half
            // of maxRadius is 5.5.
            size = normalizedDistance(posX, posY) * particleSize;
            if (finishAnimator.isRunning()) {
                // During the finish anything at 2 or less disappears; otherwise 2 is the smallest
                // size.
                size = size <= 2 ? 0 : size;
            } else {
                size = size < 2 ? 2 : size;
            }
        }
    }

    private ObjectAnimator ringAlphaAnimator;
    private ValueAnimator fadeAnimator;
    private ValueAnimator waveAnimator;
    private float sectorAngle;
    private int sectorCount;
    private float sectorFraction;
    private float[] sectorScales;
    private ValueAnimator settleAnimator;
    private ValueAnimator shrinkAnimator;
    /**
     * Pulse scale applied to the content, 1 when at rest.
     */
    private float scale = 1f;
    /**
     * Skin transform for the content, or null when the skin gives none.
     */
    private float[] contentParams;
    private Bitmap bgBitmap;

    private void drawSectors(Canvas canvas) {
        canvas.save();
        // The whole fan turns by rotation, and each blade keeps its own fixed offset inside it.
        canvas.rotate(rotation, centerX, centerY);
        for (int i = 0; i < sectorCount; i++) {
            canvas.save();
            // Each blade is scaled about the centre by its own sectorScales entry, so a blade at 0
            // is not visible.
            canvas.scale(sectorScales[i], sectorScales[i], centerX, centerY);
            canvas.rotate(sectorAngle * i, centerX, centerY);
            fanDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private void drawPercentText(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline so that the glyphs are centred on centerY vertically.
        float offsetY = -(metrics.ascent + metrics.descent) / 2f;
        String text = String.valueOf(displayProgress);
        String percent = text + "%";
        // Centralize text from its center
        float advance = textPaint.measureText(text, text.length() - 1, text.length()) / 2f;
        // The number, not the number plus "%", is centred on centerX; for "75" the offset is half
        // the width of "5" plus the width of "7", and the "%" hangs to the right.
        if (text.length() == 2) {
            advance += textPaint.measureText(text, 0, 1);
        } else if (text.length() == 3) {
            advance += textPaint.measureText(text, 0, 2);
        }
        canvas.drawText(percent, centerX - advance, centerY + offsetY, textPaint);
    }

    private void drawProgressArc(Canvas canvas) {
        // Draws only the current sweep, counter-clockwise from the top.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
    }

    private void drawTrackArc(Canvas canvas) {
        // The full background ring; its alpha is changed by the drain and by ringAlphaAnimator.
        canvas.drawArc(arcRect, startAngle, -360, false, trackPaint);
    }

    private void drawClearBg(Canvas canvas) {
        clearBgDrawable.draw(canvas);
    }

    private void drawCenterCircle(Canvas canvas) {
        // The filled disc is 91.5% of the square, which keeps it inside the background drawable.
        canvas.drawCircle(centerX, centerY, 0.915f * bounds.height() / 2, centerPaint);
    }

    public void setProgress(int progress) {
        // Ignored during a boost so that it cannot fight the animator chain over sweepAngle.
        if (animating) return;
        int cp = progress;
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        targetProgress = cp;
        // Any blades still shown are hidden while the arc is set directly.
        sectorCount = 0;
        cp = -cp;
        float target = cp / 100f * 360;
        // Duration is proportional to the angle left to travel: from -90 to 75% (-270) is 180
        // degrees, which takes 666 ms.
        long duration = (long) (Math.abs(target - sweepAngle) / 360 * baseDuration);
        progressAnimator.setFloatValues(sweepAngle, target);
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    public int getProgress() {
        return targetProgress;
    }

    public void setProgressThen(int progress, OnFinishListener listener) {
        // Accepted once per boost and only while one is running; the value is shown by the later
        // refill.
        if (!animating || pendingFinish) return;
        this.listener = listener;
        this.targetProgress = progress;
        pendingFinish = true;
    }

    public synchronized void resetProgress() {
        // A second call during a boost is ignored; animating stays set until settleAnimator ends.
        if (animating) return;
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        animating = true;
        resetAnimator.setFloatValues(sweepAngle, 0);
        // The drain time follows the number shown, so 50 takes 666 ms, and a value of 0 gives a
        // zero-length drain.
        long duration = (long) (displayProgress / 100f * baseDuration);
        resetAnimator.setDuration(duration);
        resetAnimator.start();
    }

    private void fadeBgAlpha(long duration, int... alpha) {
        // Calling start again restarts the animator with the new range, replacing any fade still
        // in progress.
        bgAlphaAnimator.setIntValues(alpha);
        bgAlphaAnimator.setDuration(duration);
        bgAlphaAnimator.start();
    }

    private void startWaveAnimation() {
        // Resets the blade count and scales, which the fade and its end listener leave at 0,
        // before the wave grows them.
        initSectors();
        waveAnimator.start();
    }

    private void startSpin() {
        spinAnimator.start();
    }

    private void startFade() {
        fadeAnimator.start();
    }

    private void startShrink() {
        shrinkAnimator.start();
    }
}
