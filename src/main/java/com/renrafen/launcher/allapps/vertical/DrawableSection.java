/*
 * Index section that draws its icon in a textHeight-sized square centred horizontally on x and
 * topped at y, taking the paint's alpha and tinting it with the paint's colour. It is identified
 * by the string key it was built with.
 */
package com.renrafen.launcher.allapps.vertical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class DrawableSection extends Section {

    private String key;
    private Drawable icon;

    public DrawableSection(String key, Drawable icon) {
        this.key = key;
        this.icon = icon;
    }

    private DrawableSection(){}

    @Override
    void draw(Canvas canvas, float x, float y, float textHeight, Paint paint) {
        if (icon!=null) {
            Log.d("IconSectionDrawable",x+"__y");
            icon.setBounds((int) (x-textHeight/2),(int) y,(int) (x+textHeight/2),(int) (y+textHeight));
            icon.setAlpha(paint.getAlpha());
            icon.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP);
            icon.draw(canvas);
        }
    }

    @Override
    String getKey() {
        return key;
    }

    @Override
    protected Object clone() {
        // A fresh mutated drawable gives each clone its own alpha and colour filter state. It
        // requires a non-null icon, while draw tolerates null.
        return new DrawableSection(key,icon.getConstantState().newDrawable().mutate());
    }
}
