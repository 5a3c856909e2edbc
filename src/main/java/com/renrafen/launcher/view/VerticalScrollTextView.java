/*
 * Scrolls a list of strings upward one at a time, drawing the current string with the next one a
 * full view height below it. A self-reposting runnable lowers offsetY by one pixel per tick. Once
 * a whole view height has scrolled past, it resets the offset and advances both indices with
 * wrap-around. onDraw shifts the canvas by that offset.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextView extends View {

    List<String> texts = new ArrayList<>();
    /**
     * nextIndex is the string drawn one view height below the current one, and it wraps to 0 after
     * the last string.
     */
    int currentIndex = 0;
    int nextIndex = 1;
    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The distance from the vertical centre to the baseline that centres the text's
     * ascent-to-descent box.
     */
    float baseline;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            offsetY -= 1;
            if (offsetY < -getHeight()) {
                offsetY = 0;
                currentIndex++;
                // With three strings the (current, next) pairs go (0,1), (1,2), (2,0); then
                // currentIndex reaches 3 and wraps back to (0,1).
                if (currentIndex == texts.size() - 1) {
                    nextIndex = 0;
                } else if (currentIndex == texts.size()) {
                    currentIndex = 0;
                    nextIndex = currentIndex + 1;
                } else {
                    nextIndex = currentIndex + 1;
                }
            }
            invalidate();

            // Pauses for 600 ms after each completed step, and otherwise waits 10 ms per pixel.
            long duration = (offsetY == 0) ? 600 : 10;
            VerticalScrollTextView.this.postDelayed(this, duration);
        }
    };
    float offsetY = 0;

    public VerticalScrollTextView(Context context) {
        this(context, null);
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalScrollTextView);

        int size = ta.getDimensionPixelSize(
                R.styleable.VerticalScrollTextView_vstv_text_size, 40);
        paint.setTextSize(size);

        int color = ta.getColor(R.styleable.VerticalScrollTextView_vstv_text_color, Color.WHITE);
        paint.setColor(color);

        paint.getFontMetrics(fontMetrics);
        // For example, ascent -30 and descent 10 give a baseline of 10, so text drawn at centre+10
        // spans from centre-20 to centre+20.
        baseline = -(fontMetrics.ascent + fontMetrics.descent) / 2F;

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.translate(0, offsetY);

        float centerY = getHeight() / 2;
        float y = centerY + baseline;

        // With fewer than two strings nextIndex is out of range, so nothing is drawn.
        if (texts.size() <= currentIndex || texts.size() <= nextIndex) {
            return;
        }

        canvas.drawText(texts.get(currentIndex), getPaddingLeft(), y, paint);
        canvas.drawText(texts.get(nextIndex), getPaddingLeft(), y + getHeight(), paint);
    }
}
