/*
 * Draws a single dashed line through the centre of the view, horizontally or vertically, using
 * colour, dash lengths, stroke width and orientation read from XML attributes. The paint is built
 * once from those attributes, and onDraw rebuilds the path from the current size. In any dimension
 * whose measure spec is UNSPECIFIED, the view measures to its stroke width.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.lib.R;

/**
 * DotLineView
 * Just for dailyView,for drawing a dotLine
 */

public class DotLineView extends View {

    private int lineColor;

    private int solidLength;
    private int gapLength;

    private int strokeWidth;

    private Paint paint;
    private Path path;

    private int orientation;

    private Context context;

    /**
     * This is the only constructor, so an AttributeSet is always supplied. readAttributes must run
     * before initPaint because the paint is built from the values it reads.
     */
    public DotLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initPaint();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DotLineView);
        lineColor = ta.getColor(R.styleable.DotLineView_dotLineColor, Color.GRAY);
        // The defaults are used as raw pixel values (4, 3 and 2), not converted from dp.
        solidLength = ta.getDimensionPixelSize(
                R.styleable.DotLineView_solidLength, 4);
        gapLength = ta.getDimensionPixelSize(
                R.styleable.DotLineView_gapLength, 3);
        strokeWidth = ta.getDimensionPixelSize(
                R.styleable.DotLineView_strokeWidth, 2);
        // 0 draws a horizontal line and 1 a vertical one; any other value draws nothing.
        orientation = ta.getInt(R.styleable.DotLineView_line_orientation,
                0);
        ta.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Alternating dash and gap lengths starting at phase 0; the pair is listed twice, which
        // repeats the same pattern.
        PathEffect pathEffect = new DashPathEffect(new float[]{solidLength, gapLength,
                solidLength, gapLength}, 0);
        paint.setPathEffect(pathEffect);
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
        path = new Path();
    }

    public void setLineColor(int color) {
        // Only the colour can change after construction; the dash pattern and stroke width stay
        // fixed.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path object is reused, so it is reset each frame before the line for the current
        // width and height is added.
        path.reset();
        switch (orientation) {
            // horizontal
            case 0:
                path.moveTo(0, getHeight() / 2.0f);
                path.lineTo(getWidth(), getHeight() / 2.0f);
                break;
            // vertical
            case 1:
                path.moveTo(getWidth() / 2.0f, 0);
                path.lineTo(getWidth() / 2.0f, getHeight());
                break;
            default:
                break;
        }

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);

        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);

        // In an UNSPECIFIED dimension the view takes the stroke width. Otherwise it takes the full
        // spec size, including the AT_MOST size for wrap_content.
        if (wmode == MeasureSpec.UNSPECIFIED) {
            realWidth = strokeWidth;
        }
        if (hmode == MeasureSpec.UNSPECIFIED) {
            realHeight = strokeWidth;
        }

        setMeasuredDimension(realWidth, realHeight);
    }
}
