package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen pages: a PagedView of CellLayouts, each a grid of the DeviceProfile's size.
 */
public class Workspace extends PagedView {

    private Launcher launcher;
    /**
     * The overlay page before the first page (the hiboard), or null; it follows the scroll past
     * the first page.
     */
    private Launcher.ScrollListener overlay;
    private float overlayProgress;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Launcher) {
            launcher = (Launcher) context;
        }
    }

    /**
     * Makes sure the workspace has at least count pages and returns the page at index count - 1.
     */
    public CellLayout ensurePages(int count) {
        DeviceProfile profile = DeviceProfileHolder.getInstance().getDeviceProfile();
        while (getPageCount() < count) {
            CellLayout page = new CellLayout(getContext());
            page.setGridSize(profile.numWorkspaceColumns, profile.numWorkspaceRows);
            addView(page, getPageLayoutParams());
        }
        return (CellLayout) getPageView(count - 1);
    }

    /**
     * Puts the view on the cells of the item's page, adding pages as needed.
     */
    public boolean addInScreen(View child, AppEntry item) {
        CellLayout page = ensurePages(item.screenId + 1);
        CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
        return page.addViewToCellLayout(child, -1, View.NO_ID, lp, true);
    }

    /**
     * How far, in pages, the scroll position lies past the page at index: 0 while the page shows
     * in full, -1 and 1 one page before and after it.
     */
    public float computePageProgress(int scrollX, View page, int index) {
        int pageDistance = getPageWidth() + mPageSpacing;
        if (pageDistance <= 0) {
            return 0;
        }
        float progress = (scrollX - getScrollForPage(index)) / (float) pageDistance;
        return Math.max(-1f, Math.min(1f, progress));
    }

    /**
     * Starts a drag of the item the view shows (its tag), from source, as a copy: the drag shows
     * a picture of the view under the finger (relativeTouchPos is where it was touched).
     */
    public void beginDragShared(View child, Point relativeTouchPos, DragSource source, boolean accessible) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-child.getScrollX(), -child.getScrollY());
        child.draw(canvas);
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        launcher.getDragController().startDrag(child, bitmap, source, child.getTag(), bounds,
                DragController.DRAG_ACTION_COPY, 1f);
        bitmap.recycle();
    }

    /**
     * The width and height in pixels the item takes on a page: its span of cells.
     */
    public int[] estimateItemSize(CellItemInfo info, boolean springLoaded) {
        DeviceProfile profile = DeviceProfileHolder.getInstance().getDeviceProfile();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        return new int[]{info.spanX * width / profile.numWorkspaceColumns, info.spanY * height / profile.numWorkspaceRows};
    }

    /**
     * A drag from outside the workspace (the widgets panel) started with the item, shown by the
     * bitmap: when no page has room for it, an empty page is added for the drop.
     */
    public void onDragStartedWithItem(CellItemInfo info, Bitmap bitmap, boolean clipAlpha) {
        for (int i = 0; i < getPageCount(); i++) {
            if (((CellLayout) getPageView(i)).findCellForSpan(null, info.spanX, info.spanY)) {
                return;
            }
        }
        ensurePages(getPageCount() + 1);
    }

    /**
     * The first page is an ordinary page of items; the workspace has no custom content page.
     */
    public boolean hasCustomContent() {
        return false;
    }

    /**
     * The workspace has no overview mode.
     */
    public boolean isOverviewMode() {
        return false;
    }

    /**
     * The workspace has no state transitions.
     */
    public boolean isSwitchingState() {
        return false;
    }

    public void setOverlay(Launcher.ScrollListener overlay) {
        this.overlay = overlay;
    }

    @Override
    protected int getScrollBeforeFirstPage() {
        return overlay != null && overlay.isOverlayAvailable() && !overlay.isScrollBlocking()
                ? getPageWidth() + mPageSpacing : 0;
    }

    /**
     * Tells the overlay how far, from 0 to 1, the scroll lies past the first page.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (overlay == null || getPageWidth() <= 0) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, (mIsRtl ? l - mMaxScrollX : -l) / (float) (getPageWidth() + mPageSpacing)));
        if (progress > 0 && overlayProgress == 0) {
            overlay.onScrollStart();
        }
        if (progress > 0 || overlayProgress > 0) {
            overlayProgress = progress;
            overlay.onScroll(progress);
        }
    }

    /**
     * A drag that ends towards the page before the first opens the overlay.
     */
    @Override
    public void snapToPage(int page) {
        if (overlay != null && overlayProgress > 0) {
            overlay.onScrollEnd(page < 0);
        }
        super.snapToPage(page);
    }

    @Override
    protected void onPageSwitched(int page) {
        if (launcher != null) {
            launcher.onPageSwitched(getPageView(page), page);
        }
    }
}
