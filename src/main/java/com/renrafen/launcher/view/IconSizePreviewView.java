/*
 * Draws four sample app icons with labels beneath them on a blue panel, so icon and label sizes
 * can be previewed. setSizes stores base pixel sizes, and the two percent setters scale them.
 * onDraw lays the row out from the current view size, and the height is always two-thirds of the
 * measured width.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class IconSizePreviewView extends View {

    private int iconSize;
    private int labelSize;

    /**
     * Multiplies iconSize only when drawing; 1 means the base size.
     */
    private float iconScale = 1f;
    private float labelPadding;

    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Drawable[] icons = new Drawable[4];
    private String[] labels = new String[4];

    private Paint labelPaint;
    private int viewWidth, viewHeight;

    public IconSizePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public IconSizePreviewView(Context context) {
        this(context, null);
    }

    private void initialize() {
        // Gap between the icon bottom and the label, left out of the vertical centring in onDraw
        // when labelSize is 0.
        labelPadding = DisplayUtils.dpToPx(4f, getResources().getDisplayMetrics());

        initPaint();
        loadResources();

        setBackgroundColor(Color.parseColor("#5281D2"));
    }

    /**
     * 设置图标和文字的尺寸
     * @param iconSize 图标的边长
     * @param labelSize 文字大小
     * */
    public void setSizes(int iconSize, int labelSize) {
        this.iconSize = iconSize;
        this.labelSize = labelSize;

        // Resets the text size to the base value, dropping any earlier label percent; nothing is
        // redrawn until the next invalidate.
        labelPaint.setTextSize(this.labelSize);
    }

    /**
     * 设置图标尺寸百分比系数
     * */
    public void setIconSizePercent(float percent) {
        iconScale = percent;

        for(Drawable icon : icons) {
            icon.setBounds(0, 0, iconSize, iconSize);
        }

        invalidate();
    }

    /**
     * 设置文字尺寸百分比系数
     * */
    public void setLabelSizePercent(float percent) {
        // Scales from the base size, not the current one: base 12 at 1.25 gives 15.
        labelPaint.setTextSize(labelSize * percent);

        invalidate();
    }

    private void loadResources() {
        Resources res = getResources();

        icons[0] = res.getDrawable(R.drawable.ic_phone);
        icons[1] = res.getDrawable(R.drawable.ic_messenger);
        icons[2] = res.getDrawable(R.drawable.ic_camera);
        icons[3] = res.getDrawable(R.drawable.ic_browser);

        //设置默认尺寸
        for(Drawable icon : icons) {
            // iconSize is still 0 here, so these start as empty bounds until onDraw sets real
            // ones.
            icon.setBounds(0, 0, iconSize, iconSize);
        }

        labels[0] = getContext().getString(R.string.phone);
        labels[1] = getContext().getString(R.string.messenger);
        labels[2] = getContext().getString(R.string.camera);
        labels[3] = getContext().getString(R.string.browser);
    }

    private void initPaint() {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(labelSize);
    }

    /**
     * 获取文字高度
     * */
    private float getLabelHeight() {
        labelPaint.getFontMetrics(fontMetrics);

        // top is negative because it lies above the baseline, so its negation is the height from
        // baseline to the font's top.
        return - fontMetrics.top;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(w > 0 && h > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width only and ignores the height spec: 900 wide gives 600 tall.
        int heightSize = (int) (widthSize / 1.5f);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int iconWidth = (int) (iconSize * iconScale);
        // Centres icon, gap and label vertically: height 600, icon 100, gap 12 and label 40 give
        // (600-100-12-40)/2 = 224.
        int iconTop = (int) ((viewHeight - iconWidth - (labelSize == 0 ? 0 : labelPadding) - getLabelHeight()) / 2f);
        // Splits the free width into five equal gaps around four icons: width 900 and icon 100
        // give (900-400)/5 = 100.
        int iconLeftRightMargin = (viewWidth - icons.length * iconWidth) / (icons.length + 1);

        for(int i = 0; i < icons.length; i++) {
            Drawable icon = icons[i];
            Rect iconBounds = icon.getBounds();
            // Icon i starts at margin + i*(icon+margin), so the example puts icons at 100, 300,
            // 500 and 700.
            iconBounds.left = (iconWidth + iconLeftRightMargin) * i + iconLeftRightMargin;
            iconBounds.right = iconBounds.left + iconWidth;
            iconBounds.top = iconTop;
            iconBounds.bottom = iconBounds.top + iconWidth;
            icon.draw(canvas);

            // Text is centre-aligned, so x is the icon centre; the baseline sits one label height
            // below the gap, so the label's top meets the gap.
            canvas.drawText(labels[i], iconBounds.left + iconBounds.width() / 2,
                    iconBounds.bottom + labelPadding + getLabelHeight(), labelPaint);
        }
    }
}
