/*
 * Draws one bitmap top-aligned, shrunk to the view's width with its aspect ratio kept when it is
 * wider than the view, and centred horizontally at its own size otherwise. onDraw and
 * getBitmapBounds both compute that rectangle from the current view width, so the bounds returned
 * match the area actually drawn.
 */
package com.renrafen.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Widget的预览图。
 */
public class WidgetImageView extends View {
    // The paint used to draw the bitmap.
    private final Paint paint;
    /**
     * Reused on every draw and bounds query; recomputed each time from the current view width and
     * bitmap size.
     */
    private final RectF bitmapRect;
    private Bitmap bitmap;

    public WidgetImageView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapRect = new RectF();
    }

    public WidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapRect = new RectF();
    }

    public WidgetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapRect = new RectF();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            computeBitmapRect();
            canvas.drawBitmap(bitmap, null, bitmapRect, paint);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    private void computeBitmapRect() {
        // Example: in a 200 px wide view, a 400x300 bitmap scales by 0.5 to (0,0,200,150), while a
        // 100x80 bitmap is centred at (50,0,150,80).
        if (bitmap.getWidth() > getWidth()) {
            // 宽缩放
            float scale = (float) getWidth() / bitmap.getWidth();
            bitmapRect.set(0, 0, getWidth(), scale * bitmap.getHeight());
        } else {
            bitmapRect.set(.5f * (getWidth() - bitmap.getWidth()), 0,
                    .5f * (getWidth() + bitmap.getWidth()), bitmap.getHeight());
        }
    }

    /**
     * Requires a non-null bitmap, because computeBitmapRect reads its size; prepareWidgetDrag
     * checks getBitmap() first.
     */
    public Rect getBitmapBounds() {
        computeBitmapRect();
        Rect rect = new Rect();
        bitmapRect.round(rect);
        return rect;
    }
}
