/*
 * Defines the contract for one index entry: draw itself into a row, expose a key, and clone
 * itself.
 */
package com.renrafen.launcher.allapps.vertical;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Section implements Cloneable{
    abstract void draw(Canvas canvas, float x, float y, float textHeight, Paint paint);
    abstract String getKey();

    @Override
    protected abstract Object clone();
}
