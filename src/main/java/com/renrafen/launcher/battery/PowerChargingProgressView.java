/*
 * Vertical fill gauge that draws one filled rectangle inside fixed paddings, with its bottom edge
 * fixed and its top edge moving with power. setCurrentPower stores the value and requests a
 * redraw. onDraw rebuilds the rectangle from the measured size on each pass.
 */
package com.renrafen.launcher.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.lib.tools.ToolUtils;

public class PowerChargingProgressView extends View {

    private Context context;
    /**
     * Reused by every onDraw, so drawing allocates no new rectangle.
     */
    private RectF rect;
    private Paint paint;

    private final float paddingSide;
    private final float paddingTop;
    private final float paddingBottom;

    /**
     * Expected to be 0 to 100. Power 0 puts the top edge on the bottom edge, so nothing visible is
     * drawn, and 100 fills up to paddingTop.
     */
    private int power = 0;


    public PowerChargingProgressView(Context context) {
        this(context, null);
    }

    public PowerChargingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerChargingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rect = new RectF();
        paint = new Paint();
        paint.setColor(Color.parseColor("#30DB58"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // Paddings are converted from dp to pixels once, at construction.
        paddingSide = ToolUtils.dpToPx(context, 5);
        paddingTop = ToolUtils.dpToPx(context, 12);
        paddingBottom = ToolUtils.dpToPx(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top edge = paddingTop + (100 − power) hundredths of (height − paddingTop − paddingBottom). Example:
        // height 200, paddings 12 and 4, power 50 gives top 12 + 50×1.84 = 104 and bottom 196.
        rect.set(paddingSide, paddingTop + (100 - power) * ((getMeasuredHeight() - paddingTop - paddingBottom) / 100f), getMeasuredWidth() - paddingSide, getMeasuredHeight() - paddingBottom);
        canvas.drawRect(rect, paint);
    }

    /**
     * Does not clamp the value. PowerChargingActivity.updatePower clamps it before calling.
     */
    public void setCurrentPower(int power) {
        this.power = power;
        invalidate();
    }
}
