package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrafen.launcher.lib.R;

/**
 * A row of markers, one per page of a PagedView; the marker of the current page is selected.
 */
public class PageIndicator extends LinearLayout {

    private int activeIndex = -1;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void addItem(IndicatorItem item) {
        addView(item);
        item.setSelected(getChildCount() - 1 == activeIndex);
    }

    void removeItems(int count) {
        removeViews(count, getChildCount() - count);
    }

    public void setActiveIndex(int index) {
        activeIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    /**
     * One marker: a dot of the given radius in dp, drawn brighter while selected.
     */
    public static class IndicatorItem extends ImageView {

        public IndicatorItem(Context context, int radiusSize) {
            super(context);
            int diameter = DisplayUtils.dpToPx(2 * radiusSize, getResources().getDisplayMetrics());
            LayoutParams params = new LayoutParams(diameter, diameter);
            params.leftMargin = params.rightMargin = diameter / 2;
            setLayoutParams(params);
            setScaleType(ScaleType.FIT_CENTER);
            setImageResource(R.drawable.page_indicator_marker);
        }
    }
}
