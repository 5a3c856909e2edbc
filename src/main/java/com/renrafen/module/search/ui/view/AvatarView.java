/*
 * Draws a square avatar of size by size pixels, with rounded corners and an optional border. If a
 * BitmapDrawable is set, the bitmap is drawn masked to the inner rounded rectangle. Otherwise the
 * first character of the name is centred in it, or "#" when the name is empty. Values come from
 * XML attributes at construction and can be replaced through the setters. Each setter only stores
 * its value, which takes effect on the next measure or draw pass.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class AvatarView extends View {
    private int size;
    private int roundCornerRadio;
    private boolean showStroke;
    private int strokeWidth;
    private int strokeColor;
    private int bgColor;
    private int nameColor;

    private Context context;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private String name;
    private Drawable drawable;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }


    /**
     * Reads the AvatarView styleable attributes, with these defaults: size 140px, no corner
     * radius, no border, border width 2dp converted to pixels, light grey border, grey background
     * and white letter. The TypedArray is recycled once all values are copied out.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AvatarView);
        size = typedArray.getDimensionPixelSize(R.styleable.AvatarView_av_size, 140);
        roundCornerRadio = typedArray.getDimensionPixelSize(R.styleable.AvatarView_av_round_corner_radio, 0);
        showStroke = typedArray.getBoolean(R.styleable.AvatarView_av_stroke_show, false);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.AvatarView_av_stroke_width, DisplayUtils.dpToPx(2.0F, getResources().getDisplayMetrics()));
        strokeColor = typedArray.getColor(R.styleable.AvatarView_av_stroke_color, Color.LTGRAY);
        bgColor = typedArray.getColor(R.styleable.AvatarView_av_bg_color, Color.GRAY);
        nameColor = typedArray.getColor(R.styleable.AvatarView_av_name_color, Color.WHITE);
        name = typedArray.getString(R.styleable.AvatarView_av_name);
        drawable = typedArray.getDrawable(R.styleable.AvatarView_av_src);
        typedArray.recycle();
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setRoundCornerRadio(int roundCornerRadio) {
        this.roundCornerRadio = roundCornerRadio;
    }

    public void setShowStroke(boolean showStroke) {
        this.showStroke = showStroke;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // sw is the border inset. It stays 0 when the border is off, so the background then fills
        // the whole square.
        int sw = 0;
        if (showStroke && strokeWidth > 0) {
            sw = strokeWidth;
            paint.setColor(strokeColor);
            rect.set(0, 0, size, size);
            // The border is painted as a full filled rounded square, and the background drawn next
            // covers all of it except a ring sw pixels wide.
            canvas.drawRoundRect(rect, roundCornerRadio, roundCornerRadio, paint);
        }
        paint.setColor(bgColor);
        rect.set(sw, sw, size - sw, size - sw);
        // The inner radius is shrunk by the inset so the ring keeps an even width. For example,
        // size 140, border 6 and radius 20 give an inner rect of 6..134 with radius 14.
        canvas.drawRoundRect(rect, roundCornerRadio - sw, roundCornerRadio - sw, paint);

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // An offscreen layer over the inner rect is needed so that SRC_IN composites the
            // bitmap only against the mask drawn next, not against what is already on the canvas.
            int sc = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            bd.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            paint.setColor(Color.BLACK);
            // The black rounded rectangle serves only as a mask. With SRC_IN, the bitmap keeps its
            // pixels only where this mask is opaque, which rounds its corners.
            canvas.drawRoundRect(rect, roundCornerRadio - sw, roundCornerRadio - sw, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(bd.getBitmap(), null, bd.getBounds(), paint);
            // The paint is shared, so the transfer mode is cleared before later background and
            // border draws would be composited with it.
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        } else {
            // Any drawable that is not a BitmapDrawable, including null, falls through to the
            // letter. substring(0, 1) takes the first UTF-16 char.
            String first = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(nameColor);
            // The text size follows the inner height. With size 140 and no border, it is 140 / 1.8
            // ≈ 77.8px.
            textPaint.setTextSize(rect.height() / 1.8f);
            // Ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down and centres the glyphs vertically on size / 2.
            canvas.drawText(first, size / 2, (int) (size / 2 - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }
    }
}
