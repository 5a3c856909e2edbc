/*
 * Positions a CellLayout's items on a grid whose cell size, column count and mirroring come from
 * setCellDimensions, which must be called before measuring since each child's params are set up
 * from those values. onMeasure has each child's CellLayoutParams compute its pixel size and
 * position through setup and measures the child exactly to that size; onLayout then places the
 * child at the computed x and y.
 */
package com.renrafen.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the items of one CellLayout and puts each on the cells of its CellLayoutParams.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    private int cellWidth;
    private int cellHeight;
    private int countX;
    private boolean invertHorizontally;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    void setCellDimensions(int cellWidth, int cellHeight, int countX, boolean invertHorizontally) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.countX = countX;
        this.invertHorizontally = invertHorizontally;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
            lp.setup(cellWidth, cellHeight, countX, invertHorizontally);
            // A negative computed size is measured as 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params is what lets onMeasure and onLayout cast them without checks.
        return p instanceof CellLayout.CellLayoutParams;
    }
}
