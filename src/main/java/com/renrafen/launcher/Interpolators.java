package com.renrafen.launcher;

import android.animation.TimeInterpolator;

/**
 * Interpolators of the launcher's own animations.
 */
public class Interpolators {

    /**
     * Follows what a point seen through a lens of the given focal length does as it moves away:
     * fast at first, slower towards the end; 0 maps to 0 and 1 to 1.
     */
    public static class CurveInterpolator implements TimeInterpolator {
        private final float focalLength;

        public CurveInterpolator(float focalLength) {
            this.focalLength = focalLength;
        }

        @Override
        public float getInterpolation(float input) {
            return (1f - focalLength / (focalLength + input)) / (1f - focalLength / (focalLength + 1f));
        }
    }
}
