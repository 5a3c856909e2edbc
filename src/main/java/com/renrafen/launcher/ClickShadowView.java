package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The shadow under a pressed icon: the icon's shadow bitmap, drawn twice in black, once in place
 * and once shifted down, and faded in under the icon.
 */
public class ClickShadowView extends View {

    private static final int SHADOW_LOW_ALPHA = 30;
    private static final int SHADOW_HIGH_ALPHA = 60;
    private static final int SHADOW_PADDING_DP = 4;
    private static final int SHADOW_OFFSET_DP = 2;
    private static final int FADE_IN_DURATION = 120;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float shadowPadding;
    private final float shadowOffset;
    private Bitmap bitmap;

    public ClickShadowView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        shadowPadding = DisplayUtils.dpToPx(SHADOW_PADDING_DP, getResources().getDisplayMetrics());
        shadowOffset = DisplayUtils.dpToPx(SHADOW_OFFSET_DP, getResources().getDisplayMetrics());
    }

    /**
     * How much larger than the icon the shadow's bitmap is.
     */
    public int getExtraSize() {
        return (int) (3 * shadowPadding);
    }

    /**
     * Returns true when the bitmap is a new one.
     */
    public boolean setBitmap(Bitmap bitmap) {
        if (bitmap != this.bitmap) {
            this.bitmap = bitmap;
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            paint.setAlpha(SHADOW_LOW_ALPHA);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            paint.setAlpha(SHADOW_HIGH_ALPHA);
            canvas.drawBitmap(bitmap, 0, shadowOffset, paint);
        }
    }

    public void animateShadow() {
        setAlpha(0);
        animate().alpha(1).setDuration(FADE_IN_DURATION).start();
    }

    /**
     * Moves the shadow under the icon drawable of view, whose parent is viewParent.
     */
    public void alignWithIconView(BubbleTextView view, ViewGroup viewParent) {
        float left = view.getLeft() + viewParent.getLeft() - getLeft();
        float top = view.getTop() + viewParent.getTop() - getTop();
        Drawable icon = view.getCompoundDrawables()[1];
        int iconWidth = icon != null ? icon.getBounds().width() : view.getIconSize();
        int space = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        setTranslationX(left + viewParent.getTranslationX() + view.getCompoundPaddingLeft()
                + (space - iconWidth) / 2f - shadowPadding);
        setTranslationY(top + viewParent.getTranslationY() + view.getPaddingTop() - shadowPadding);
    }
}
