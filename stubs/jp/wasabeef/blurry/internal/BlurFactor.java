/*
 * Replacement for Blurry (jp.wasabeef.blurry, not served by a registry): how a bitmap is blurred, the size
 * of the result, the blur radius, the down-sampling before blurring, and a colour laid over it.
 */
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

public class BlurFactor {
    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius = DEFAULT_RADIUS;
    public int sampling = DEFAULT_SAMPLING;
    public int color = Color.TRANSPARENT;
}
