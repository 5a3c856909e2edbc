/*
 * Draws a 2dp gradient outline around a text button, rounded into a pill by using half the shorter
 * side as the corner radius. initPaint fixes the stroke and the two colors. onSizeChanged rebuilds
 * the inset rectangle, the radius and the top-to-bottom gradient for each new size, and onDraw
 * paints the outline after the text.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.renrafen.lib.tools.ToolUtils;

public class StrokeGradientBtn extends android.support.v7.widget.AppCompatTextView {

    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF rect = new RectF();
    int[] gradientColors = new int[2];
    float[] gradientPositions = new float[2];

    int cornerRadius;

    public StrokeGradientBtn(Context context) {
        this(context, null);
    }

    public StrokeGradientBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public StrokeGradientBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initPaint(AttributeSet attrs) {
        gradientColors[0] = Color.parseColor("#34d1ff");
        gradientColors[1] = Color.parseColor("#bb62fd");
        gradientPositions[0] = 0f;
        gradientPositions[1] = 1.0f;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ToolUtils.dpToPx(getContext(), 2.0F));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cornerRadius = Math.min(w, h) / 2;
        rect.setEmpty();
        // The 1dp inset is half the 2dp stroke, which is centered on the path, so the whole line
        // stays inside the bounds. Example at one pixel per dp, 200x48: radius 24, rectangle from
        // (1,1) to (199,47).
        int lineSize = ToolUtils.dpToPx(getContext(), 1.0F);
        rect.set(lineSize, lineSize, getWidth() - lineSize, getHeight() - lineSize);
        strokePaint.setShader(new LinearGradient(0, 0, 0, h, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
    }
}
