/*
 * Can draw a two-tone background under its children, split by a slanted line through the layout's
 * centre: blue above the line and white below. dispatchDraw paints the background first and the
 * children after it, so children always appear on top. The Path and Paint are built once and
 * reused on every draw.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * 用来绘制带角度背景的容器布局
 */
public class AngleBgLayout extends ConstraintLayout {

    private static final String ANGLE_BACKGROUND_COLOR_TOP = "#5281D2";
    private Paint paint;
    private Path path;
    /**
     * Off by default; setDrawAngleBg changes it, and the new value is used on the next draw pass.
     */
    private boolean drawAngleBg = false;

    public AngleBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public AngleBgLayout(Context context) {
        this(context, null);
    }

    private void initPaint(Context context) {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (drawAngleBg) {
            drawAngleBackground(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public void setDrawAngleBg(boolean drawAngleBg) {
        this.drawAngleBg = drawAngleBg;
    }

    /**
     * 画角度背景
     */
    private void drawAngleBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int halfWidth = (int) (width / 2.0f);
        int halfHeight = (int) (height / 2.0f);

        // left and right sit symmetrically around halfHeight, so the line always passes through
        // the centre. Example: width 1080 and height 600 give gradient 540/1.844 → 292, so left is
        // 592 and right is 8. The blue polygon then covers everything above the line from (0,592)
        // to (1080,8), and white covers everything below it.
        int gradient = (int) (halfWidth / Math.sqrt(3.4));

        int left = halfHeight + gradient;
        int right = halfHeight - gradient;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, left);
        path.lineTo(width, right);
        path.lineTo(width, 0);
        path.close();

        paint.setColor(Color.parseColor(ANGLE_BACKGROUND_COLOR_TOP));
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(0, left);
        path.lineTo(0, height);
        path.lineTo(width, height);
        path.lineTo(width, right);
        path.close();

        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }
}
