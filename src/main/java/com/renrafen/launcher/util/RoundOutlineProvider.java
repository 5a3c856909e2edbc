/*
 * Supplies a round-rect outline centred on a fixed point, with a radius blended between two
 * values. setProgress recomputes the geometry and getOutline reports it, so the view's outline
 * must be invalidated after each update.
 */
package com.renrafen.launcher.util;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundOutlineProvider extends ViewOutlineProvider {
    // These hold the outline geometry
    private int radius;
    private int x, y;
    private float startRadius, endRadius;
    private final Rect outlineRect;

    public RoundOutlineProvider(int x, int y, float startRadius, float endRadius) {
        this.x = x;
        this.y = y;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        outlineRect = new Rect();
    }

    public void setProgress(float progress) {
        // Linear blend truncated to int. For example, start 0, end 100 and progress 0.25 give 25,
        // a 50-pixel square around (x, y) whose corner radius makes it a circle.
        radius = (int) (startRadius * (1 - progress) + endRadius * progress);
        outlineRect.left = x - radius;
        outlineRect.top = y - radius;
        outlineRect.right = x + radius;
        outlineRect.bottom = y + radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(outlineRect, radius);
    }
}
