/*
 * Advances a Lottie composition's current frame on each Choreographer vsync callback. Each tick
 * measures wall-clock time since the last step and turns it into frames from the composition's
 * frame rate and the signed speed. The frame is then clamped into the active min/max window and
 * notifyUpdate is called. Reaching an edge either stops the run or starts a repeat, and in REVERSE
 * repeat mode a repeat flips the speed sign. The window, the frame and frameStartNanos are shared
 * by every setter and tick. Without a composition the getters report 0 and doFrame does nothing.
 */
package com.airbnb.lottie.utils;

import android.view.Choreographer;

import com.airbnb.lottie.LottieComposition;

public class LottieValueAnimator extends BaseLottieAnimator implements Choreographer.FrameCallback {
    protected boolean running = false;
    private LottieComposition composition;
    private float speed = 1.0f;
    private boolean reversing = false;
    private long frameStartNanos = 0;
    private float frame = 0f;
    private int currentRepeat = 0;
    /**
     * Integer.MIN_VALUE here and Integer.MAX_VALUE below mark the window ends as unset, and
     * getMinFrame and getMaxFrame then fall back to the composition's own start and end frame.
     */
    private float minFrame = Integer.MIN_VALUE;
    private float maxFrame = Integer.MAX_VALUE;

    @SuppressWarnings("unused")
    @Override
    public Object getAnimatedValue() {
        return getCompositionFraction();
    }

    @SuppressWarnings("WeakerAccess")
    public float getCompositionFraction() {
        // This is a fraction of the whole composition and ignores the min/max window and the
        // direction; for example, start 0, end 100 and frame 30 give 0.3.
        return composition == null ? 0f : (frame - composition.getStartFrame()) / (composition
                .getEndFrame() - composition.getStartFrame());
    }

    @Override
    public float getAnimatedFraction() {
        if (composition == null) {
            return 0;
        }
        // Measured within the min/max window from the edge playback starts at: with min 20, max 60
        // and frame 30 it is (30-20)/40 = 0.25 playing forward, and (60-30)/40 = 0.75 when speed
        // is negative.
        return isReversed() ? (getMaxFrame() - frame) / (getMaxFrame() - getMinFrame())
                : (frame - getMinFrame()) / (getMaxFrame() - getMinFrame());
    }

    @Override
    public long getDuration() {
        return composition == null ? 0 : (long) composition.getDuration();
    }

    public float getFrame() {
        return frame;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // A Choreographer frame callback fires only once per post, so re-posting here keeps the
        // loop going. startRunning also sets running, so any path that ends the run must call
        // stopRunning after this point.
        startRunning();

        if (composition == null || !isRunning()) {
            return;
        }

        // Elapsed time comes from System.nanoTime, not frameTimeNanos. At 60 fps and speed 1 a
        // frame lasts about 16.67 ms, so 33.3 ms since frameStartNanos advances the frame by 2.
        long now = System.nanoTime();
        float dFrames = (now - frameStartNanos) / getFrameDurationNanos();
        frame += isReversed() ? -dFrames : dFrames;

        // Overshoot must be tested before clamping, because after clamp the frame always lies
        // inside the window.
        boolean ended = !MiscUtils.contains(frame, getMinFrame(), getMaxFrame());
        frame = MiscUtils.clamp(frame, getMinFrame(), getMaxFrame());
        frameStartNanos = now;
        notifyUpdate();

        if (ended) {
            // currentRepeat counts finished passes, so a repeat count of 2 plays three passes
            // before the run stops.
            if (getRepeatCount() != INFINITE && currentRepeat >= getRepeatCount()) {
                // With a finite repeat count used up, the frame ends on the edge it was heading to.
                frame = isReversed() ? getMinFrame() : getMaxFrame();

                stopRunning();
                notifyEnd(isReversed());
            } else {
                notifyRepeat();
                currentRepeat++;
                // The frame stays clamped at the edge it hit and the speed sign flips, so the next
                // pass runs back from there; reversing is true during each flipped pass.
                if (getRepeatMode() == REVERSE) {
                    reversing = !reversing;
                    reverseAnimationSpeed();
                } else {
                    frame = isReversed() ? getMaxFrame() : getMinFrame();
                }
                frameStartNanos = now;
            }
        }
        verifyFrame();
    }

    private float getFrameDurationNanos() {
        // Gives nanoseconds per composition frame at the current speed, using the absolute value
        // so direction comes only from isReversed. Speed 2 at 30 fps gives 1e9/30/2 ≈ 16.67 ms,
        // and speed 0 makes the value infinite, so the frame does not advance.
        return composition == null ? Float.MAX_VALUE : 1_000_000_000 / composition.getFrameRate() / Math.abs(speed);
    }

    @SuppressWarnings("unused")
    public void clearComposition() {
        composition = null;
        minFrame = Integer.MIN_VALUE;
        maxFrame = Integer.MAX_VALUE;
    }

    public void setComposition(LottieComposition composition) {
        // True when no composition was set before. In that case a window chosen earlier is kept,
        // intersected with the new composition's range; replacing an existing composition resets
        // the window to the full range.
        boolean minMaxFramesSet = this.composition == null;
        this.composition = composition;
        if (minMaxFramesSet) {
            setMinAndMaxFrames((int) Math.max(minFrame, composition.getStartFrame()),
                    (int) Math.min(maxFrame, composition.getEndFrame()));
        } else {
            setMinAndMaxFrames((int) composition.getStartFrame(), (int) composition.getEndFrame());
        }
        // We need to update the frame based on the new min/max frames.
        setFrame((int) frame);
        frameStartNanos = System.nanoTime();
    }

    @SuppressWarnings("SameParameterValue")
    public void setFrame(int frame) {
        // The int argument is compared with the float field, so a call with the current whole
        // frame returns without clamping or calling notifyUpdate.
        if (this.frame == frame) {
            return;
        }
        this.frame = MiscUtils.clamp(frame, getMinFrame(), getMaxFrame());
        // The next doFrame measures elapsed time from this jump, not from the previous tick.
        frameStartNanos = System.nanoTime();
        notifyUpdate();
    }

    public void setMinFrame(int minFrame) {
        setMinAndMaxFrames(minFrame, (int) maxFrame);
    }

    public void setMaxFrame(int maxFrame) {
        setMinAndMaxFrames((int) minFrame, maxFrame);
    }

    public void setMinAndMaxFrames(int minFrame, int maxFrame) {
        // Without a composition the window is effectively unbounded. With one, both ends are
        // clamped into the composition's range, so 10 and 500 on a 0–120 composition become 10 and
        // 120.
        float startFrame = composition == null ? -Float.MAX_VALUE : composition.getStartFrame();
        float endFrame = composition == null ? Float.MAX_VALUE : composition.getEndFrame();
        this.minFrame = MiscUtils.clamp(minFrame, startFrame, endFrame);
        this.maxFrame = MiscUtils.clamp(maxFrame, startFrame, endFrame);
        // The frame is moved into the new window through setFrame, which clamps again against the
        // resolved getMinFrame and getMaxFrame.
        setFrame((int) MiscUtils.clamp(frame, minFrame, maxFrame));
    }

    public void reverseAnimationSpeed() {
        setSpeed(-getSpeed());
    }

    @SuppressWarnings("WeakerAccess")
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setRepeatMode(int mode) {
        super.setRepeatMode(mode);
        // Leaving REVERSE mode during a flipped pass turns the speed back, so playback resumes in
        // its original direction.
        if (mode != REVERSE && reversing) {
            reversing = false;
            reverseAnimationSpeed();
        }
    }

    public void playAnimation() {
        // Direction comes from the speed sign, so a negative speed starts at the max frame and
        // plays down to the min.
        notifyStart(isReversed());
        setFrame((int) (isReversed() ? getMaxFrame() : getMinFrame()));
        frameStartNanos = System.nanoTime();
        currentRepeat = 0;
        startRunning();
    }

    public void endAnimation() {
        stopRunning();
        notifyEnd(isReversed());
    }

    @Override
    public void cancel() {
        notifyCancel();
        stopRunning();
    }

    private boolean isReversed() {
        return getSpeed() < 0;
    }

    public float getMinFrame() {
        return composition == null ? 0 : minFrame == Integer.MIN_VALUE ? composition.getStartFrame() : minFrame;
    }

    public float getMaxFrame() {
        return composition == null ? 0 : maxFrame == Integer.MAX_VALUE ? composition.getEndFrame() : maxFrame;
    }

    protected void startRunning() {
        // Removing first means this callback is posted at most once, even when startRunning is
        // called from inside doFrame.
        stopRunning();
        Choreographer.getInstance().postFrameCallback(this);
        running = true;
    }

    protected void stopRunning() {
        Choreographer.getInstance().removeFrameCallback(this);
        running = false;
    }

    private void verifyFrame() {
        if (composition == null) {
            return;
        }
        // Compared against the stored fields rather than the getters, so the unset markers never
        // trigger the exception.
        if (frame < minFrame || frame > maxFrame) {
            throw new IllegalStateException(String.format("Frame must be [%f,%f]. It is %f", minFrame, maxFrame, frame));
        }
    }
}
