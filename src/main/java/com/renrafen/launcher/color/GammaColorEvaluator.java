/*
 * Animator evaluator that blends two packed ARGB colors in linear light. RGB channels are raised
 * to the power 2.2, interpolated, then brought back with the inverse power, while alpha is
 * interpolated directly. getArgbEvaluator separately exposes one shared platform ArgbEvaluator.
 */
package com.renrafen.launcher.color;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator{
    private static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public static ArgbEvaluator getArgbEvaluator () {
        return argbEvaluator;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer colors; any other type throws ClassCastException here.
        int startInt = (Integer)startValue;
        // Each channel is shifted out and scaled from 0–255 to 0–1.
        float startA = (float)((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float)((startInt >> 16) & 0xff) / 255.0f;
        float startG = (float)((startInt >>  8) & 0xff) / 255.0f;
        float startB = (float)( startInt        & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = (float) Math.pow(startR,2.2);
        startG = (float) Math.pow(startG,2.2);
        startB = (float) Math.pow(startB,2.2);

        int endInt = (Integer)endValue;
        float endA = (float)((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float)((endInt >> 16) & 0xff) / 255.0f;
        float endG = (float)((endInt >>  8) & 0xff) / 255.0f;
        float endB = (float)((endInt      ) & 0xff) / 255.0f;

        // convert from sRGB to linear
        endR = (float) Math.pow(endR,2.2);
        endG = (float) Math.pow(endG,2.2);
        endB = (float) Math.pow(endB,2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255.0f;
        // Rounding keeps each channel within 0–255 for fractions between 0 and 1.
        r = (float) Math.pow(r,1.0/2.2) * 255.0f;
        g = (float) Math.pow(g,1.0/2.2) * 255.0f;
        b = (float) Math.pow(b,1.0/2.2) * 255.0f;

        // Example: halfway from 0xFF000000 to 0xFFFFFFFF, linear red is 0.5, and 0.5^(1/2.2) × 255
        // ≈ 186 = 0xBA, so the result is 0xFFBABABA.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
