/*
 * Index section that draws its text horizontally at x, with the baseline one row height below y.
 * Null or empty text draws nothing, and the text doubles as its key.
 */
package com.renrafen.launcher.allapps.vertical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class TextSection extends Section {

    private String text;

    public TextSection(String text) {
        this.text = text;
    }

    private TextSection(){}

    @Override
    void draw(Canvas canvas, float x, float y, float textHeight, Paint paint) {
        if (!TextUtils.isEmpty(text))
            canvas.drawText(text, x, y + textHeight, paint);
    }

    @Override
    String getKey() {
        return text;
    }

    @Override
    protected Object clone() {
        return new TextSection(text);
    }
}
