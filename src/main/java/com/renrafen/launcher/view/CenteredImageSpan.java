/*
 * Draws an image span centred on the middle of the text line rather than sitting on the baseline.
 */
package com.renrafen.launcher.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The line centre is the average of y+ascent and y+descent, and half the drawable height
        // is taken off it. For example, y=100, ascent=-30, descent=10 and height 40 give 90-20=70.
        int transY = ((fm.descent + y + y + fm.ascent) / 2
                - drawable.getBounds().bottom / 2);

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
