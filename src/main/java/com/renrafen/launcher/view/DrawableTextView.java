/*
 * A text view that can force its compound drawables to fixed square sizes given by XML attributes.
 * It can also draw a small red dot near the top-right of the top drawable. setNumber turns the dot
 * on for any value of 0 or above and off for negative values; the number itself is never drawn.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renrafen.launcher.lib.R;

public class DrawableTextView extends AppCompatTextView {

    private int leftSize;
    private int topSize;
    private int rightSize;
    private int bottomSize;
    /**
     * False while the superclass constructor runs, so any setCompoundDrawables call made then
     * skips resizing instead of using sizes that are still 0.
     */
    private boolean attributesRead;
    private int number =-1;
    private Paint circlePaint;

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    public DrawableTextView(Context context) {
        this(context,null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];

        leftSize = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_dtv_drawable_left_size,-1);
        topSize = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_dtv_drawable_top_size,-1);
        rightSize = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_dtv_drawable_right_size,-1);
        bottomSize = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_dtv_drawable_bottom_size,-1);

        // Re-applies the drawables the superclass loaded, now that the sizes are known, so they
        // get their square bounds.
        attributesRead = true;
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        typedArray.recycle();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A size of -1, the default when an attribute is absent, keeps the drawable's existing
        // bounds. A size of 0 or more sets bounds of size by size.
        if (attributesRead && leftSize>=0 && left != null)
            left.setBounds(0, 0, leftSize,leftSize);
        if (attributesRead && topSize>=0 && top != null)
            top.setBounds(0, 0, topSize,topSize);
        if (attributesRead && rightSize>=0 && right != null)
            right.setBounds(0, 0, rightSize,rightSize);
        if (attributesRead && bottomSize>=0 && bottom != null)
            bottom.setBounds(0, 0, bottomSize,bottomSize);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setNumber(int number){
        this.number = number;
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        if (number >=0 && topSize>0 && w > 0){
            int cx;
            int cy;
            int radius;
            // Places the dot at 45 degrees on the top drawable's corner, assuming the drawable is
            // centred horizontally at the top. Example: topSize 44 gives an offset of 22/1.414 =
            // 15.6, a radius of 4, and a centre at (w/2+15, 7).
            double dotOffset = topSize / 2.0 / 1.41421;
            radius = topSize / 11;
            cx = w/2 + (int)dotOffset;
            cy = topSize/2 - (int)dotOffset;

            if (circlePaint == null){
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setColor(0xffff0000);
            }
            canvas.drawCircle(cx,cy,radius,circlePaint);
        }
    }
}
