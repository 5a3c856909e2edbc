package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of countX by countY cells. Its items lie in one ShortcutAndWidgetContainer; each takes
 * the cells its CellLayoutParams name, and the cells it takes are marked as occupied.
 */
public class CellLayout extends ViewGroup {

    private int countX;
    private int countY;
    private boolean[][] occupied;
    private boolean invertIfRtl;
    private final ShortcutAndWidgetContainer shortcutsAndWidgets;

    private boolean overScrollTransformsDirty;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(shortcutsAndWidgets);
        setGridSize(1, 1);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        occupied = new boolean[countX][countY];
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            markCells(shortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public void setInvertIfRtl(boolean invert) {
        invertIfRtl = invert;
    }

    boolean isInvertHorizontally() {
        return invertIfRtl && DisplayUtils.isRtl(getResources());
    }

    /**
     * Adds the item when its cell lies in the grid; a negative span takes the whole row or column.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutParams params, boolean markCells) {
        if (params.cellX < 0 || params.cellX >= countX || params.cellY < 0 || params.cellY >= countY) {
            return false;
        }
        if (params.cellHSpan < 0) {
            params.cellHSpan = countX;
        }
        if (params.cellVSpan < 0) {
            params.cellVSpan = countY;
        }
        child.setId(childId);
        shortcutsAndWidgets.addView(child, index, params);
        if (markCells) {
            markCells(child, true);
        }
        return true;
    }

    @Override
    public void removeView(View view) {
        if (view.getParent() == shortcutsAndWidgets) {
            markCells(view, false);
            shortcutsAndWidgets.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    /**
     * Finds the first vacant area of spanX by spanY cells, row by row; its top left cell goes
     * into out unless that is null.
     */
    public boolean findCellForSpan(int[] out, int spanX, int spanY) {
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    if (out != null) {
                        out[0] = x;
                        out[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cell under the point (x, y) of this layout; false when the point lies outside the grid.
     */
    public boolean pointToCell(int x, int y, int[] out) {
        int width = shortcutsAndWidgets.getWidth();
        int height = shortcutsAndWidgets.getHeight();
        x -= shortcutsAndWidgets.getLeft();
        y -= shortcutsAndWidgets.getTop();
        if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }
        int column = x * countX / width;
        out[0] = isInvertHorizontally() ? countX - 1 - column : column;
        out[1] = y * countY / height;
        return true;
    }

    /**
     * Where an item of spanX by spanY cells dropped at the point (x, y) goes: the cells from the
     * one under the point when they are vacant, else the first vacant area.
     */
    public boolean findCellForDrop(int x, int y, int spanX, int spanY, int[] out) {
        if (pointToCell(x, y, out) && out[0] + spanX <= countX && out[1] + spanY <= countY
                && isVacant(out[0], out[1], spanX, spanY)) {
            return true;
        }
        return findCellForSpan(out, spanX, spanY);
    }

    public boolean isOccupied(int x, int y) {
        return x < countX && y < countY && occupied[x][y];
    }

    private boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void markCells(View child, boolean value) {
        if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
            return;
        }
        CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
                if (x >= 0 && y >= 0) {
                    occupied[x][y] = value;
                }
            }
        }
    }

    /** Takes the hiboard guide (a direct child of this page) away when its scroll ends. */
    public void removeHiboardGuide() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof com.renrafen.launcher.hiboard.guide.HiboardGuideView) {
                super.removeView(getChildAt(i));
            }
        }
    }

    /**
     * Takes back the turn and shift an over scroll past the first or last page gave this page.
     */
    public void resetOverScroll() {
        if (overScrollTransformsDirty) {
            overScrollTransformsDirty = false;
            setTranslationX(0);
            setRotationY(0);
            setPivotX(getMeasuredWidth() / 2f);
            setPivotY(getMeasuredHeight() / 2f);
        }
    }

    /**
     * How far, from 0 to 1, the workspace is scrolled past this page, the first (left) or last.
     */
    public void setOverScrollProgress(float progress, boolean left) {
        setRotationY((left ? -1 : 1) * 20 * progress);
    }

    public void setOverScrollTransformsDirty(boolean dirty) {
        overScrollTransformsDirty = dirty;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        shortcutsAndWidgets.setCellDimensions(contentWidth / countX, contentHeight / countY, countX,
                isInvertHorizontally());
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The items' container fills the page; another child (the hiboard guide) sits at the start
     * edge, centred from top to bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + shortcutsAndWidgets.getMeasuredWidth(),
                getPaddingTop() + shortcutsAndWidgets.getMeasuredHeight());
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = DisplayUtils.isRtl(getResources()) ? r - l - child.getMeasuredWidth() : 0;
            int top = (b - t - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * The cells an item takes; with customSize the item keeps its own width and height and sits
     * at the top left of its cell.
     */
    public static class CellLayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        public boolean customSize;
        int x;
        int y;

        public CellLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        void setup(int cellWidth, int cellHeight, int columns, boolean invertHorizontally) {
            int column = invertHorizontally ? columns - cellX - cellHSpan : cellX;
            x = column * cellWidth + leftMargin;
            y = cellY * cellHeight + topMargin;
            if (!customSize) {
                width = cellHSpan * cellWidth - leftMargin - rightMargin;
                height = cellVSpan * cellHeight - topMargin - bottomMargin;
            }
        }
    }
}
