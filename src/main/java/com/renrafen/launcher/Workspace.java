package com.renrafen.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemWrapper;
import com.renrafen.launcher.effects.EffectManager;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.widget.WidgetInfo;
import com.renrafen.launcher.widget.WidgetShortcutInfo;

/**
 * The home screen pages: a PagedView of CellLayouts, each a grid of the DeviceProfile's size.
 * While it scrolls, the page effect chosen in the settings transforms the pages. Items dragged
 * from the drawer, the widgets panel or its own pages drop on it; a long press on one of its
 * items drags it. The gestures of the gesture settings (a swipe up or down, a double tap, a
 * two-finger swipe) run their actions, and a long press on an empty cell opens the widgets panel.
 */
public class Workspace extends PagedView implements DropTarget, DragSource, View.OnLongClickListener {

    private Launcher launcher;
    private final EffectManager effectManager;
    private final GestureHelper gestureHelper = new GestureHelper(this);
    private final GestureDetector gestureDetector;
    private boolean gestureCancelled;
    /**
     * The item view taken off its page while it is dragged, and that page.
     */
    private View dragChild;
    private CellLayout dragChildPage;
    private final int[] tmpCell = new int[2];
    private final int[] tmpLocation = new int[2];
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
        effectManager = new EffectManager(this);
        gestureDetector = new GestureDetector(context, new GestureListener());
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
     * The page markers are the skin's, where it has them.
     */
    @Override
    protected PageIndicator.IndicatorItem createIndicatorItem(int radiusSize) {
        PageIndicator.IndicatorItem item = super.createIndicatorItem(radiusSize);
        Drawable[] markers = SkinLoader.getInstance(getContext()).getIndicatorDs();
        if (markers != null && markers[0] != null && markers[1] != null) {
            StateListDrawable marker = new StateListDrawable();
            marker.addState(new int[]{android.R.attr.state_selected}, markers[0].getConstantState().newDrawable());
            marker.addState(new int[0], markers[1].getConstantState().newDrawable());
            item.setImageDrawable(marker);
        }
        return item;
    }

    /**
     * Starts a drag of the item the view shows (its tag), from source, as a copy: the drag shows
     * a picture of the view under the finger (relativeTouchPos is where it was touched).
     */
    public void beginDragShared(View child, Point relativeTouchPos, DragSource source, boolean accessible) {
        beginDrag(child, source, DragController.DRAG_ACTION_COPY);
    }

    private void beginDrag(View child, DragSource source, int dragAction) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-child.getScrollX(), -child.getScrollY());
        child.draw(canvas);
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        launcher.getDragController().startDrag(child, bitmap, source, child.getTag(), bounds, dragAction, 1f);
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
     * Applies the page effect, and tells the overlay how far, from 0 to 1, the scroll lies past the
     * first page.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        effectManager.applyScroll(l);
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

    /**
     * A two-finger gesture belongs to the GestureHelper: the pages and items get a cancel for it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureHelper.handleTouchEvent(ev)) {
            if (!gestureCancelled) {
                gestureCancelled = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(cancel);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        gestureCancelled = false;
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether the point of this view lies on an item of the current page.
     */
    private boolean isOverItem(MotionEvent e) {
        CellLayout page = (CellLayout) getPageView(mCurrentPage);
        return page != null && page.pointToCell((int) e.getX() + getScrollX() - page.getLeft(),
                (int) e.getY() + getScrollY() - page.getTop(), tmpCell) && page.isOccupied(tmpCell[0], tmpCell[1]);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (launcher == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                return false;
            }
            launcher.performGestureAction(velocityY < 0 ? LauncherPrefs.getIntentSwipeUp1(getContext())
                    : LauncherPrefs.getIntentSwipeDown1(getContext()));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (launcher == null || isOverItem(e)) {
                return false;
            }
            launcher.performGestureAction(LauncherPrefs.getIntentDoubleTap(getContext()));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (launcher != null && !isOverItem(e) && launcher.isDraggingEnabled()) {
                launcher.showWidgetsView();
            }
        }
    }

    /**
     * A long press on an item of a page drags it; the page lets go of it until the drop.
     */
    @Override
    public boolean onLongClick(View v) {
        if (launcher == null || !(v.getTag() instanceof AppEntry) || !launcher.isDraggingEnabled()
                || ((AppEntry) v.getTag()).container != AppEntry.CONTAINER_DESKTOP) {
            return false;
        }
        beginDrag(v, this, DragController.DRAG_ACTION_MOVE);
        dragChild = v;
        dragChildPage = (CellLayout) v.getParent().getParent();
        dragChildPage.removeView(v);
        return true;
    }

    /**
     * The cells of the current page where the dragged item goes, in tmpCell; null when the page
     * has no room for it.
     */
    private CellLayout findDropCell(DragObject d) {
        CellItemInfo info = (CellItemInfo) d.dragInfo;
        CellLayout page = (CellLayout) getPageView(mCurrentPage);
        if (page == null) {
            return null;
        }
        ((View) getParent()).getLocationInWindow(tmpLocation);
        int x = d.x + tmpLocation[0];
        int y = d.y + tmpLocation[1];
        page.getLocationInWindow(tmpLocation);
        return page.findCellForDrop(x - tmpLocation[0], y - tmpLocation[1], info.spanX, info.spanY, tmpCell) ? page : null;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return findDropCell(d) != null;
    }

    /**
     * A page's own item moves to the cells; an app, custom item or widget from the drawer or the
     * widgets panel becomes a new item there; a shortcut from the panel is made by its app first.
     */
    @Override
    public void onDrop(DragObject d) {
        CellLayout page = findDropCell(d);
        if (d.dragSource == this) {
            AppEntry item = (AppEntry) d.dragInfo;
            placeAtDropCell(item);
            page.addViewToCellLayout(dragChild, -1, View.NO_ID,
                    new CellLayout.CellLayoutParams(item.cellX, item.cellY, item.spanX, item.spanY), true);
            dragChild = null;
            return;
        }
        AppEntry item = createDroppedItem(d.dragInfo);
        if (item == null) {
            return;
        }
        placeAtDropCell(item);
        if (item instanceof WidgetInfo && ((WidgetInfo) item).appWidgetId == -1) {
            launcher.bindAppWidget((WidgetInfo) item);
        } else {
            launcher.getModel().addItem(item);
        }
    }

    private void placeAtDropCell(AppEntry item) {
        item.container = AppEntry.CONTAINER_DESKTOP;
        item.screenId = mCurrentPage;
        item.cellX = tmpCell[0];
        item.cellY = tmpCell[1];
    }

    private AppEntry createDroppedItem(Object info) {
        if (info instanceof AppItemInfo) {
            AppItemInfo app = (AppItemInfo) info;
            return new AppItemInfo(app.title, new Intent(app.intent), app.iconBitmap);
        } else if (info instanceof CustomItemWrapper) {
            return CustomItemFactory.createItemInfo(((CustomItemWrapper) info).itemInfo.getProviderName());
        } else if (info instanceof WidgetInfo) {
            WidgetInfo widget = (WidgetInfo) info;
            WidgetInfo item = new WidgetInfo(getContext(), widget.providerInfo,
                    DeviceProfileHolder.getInstance().getDeviceProfile());
            item.appWidgetId = widget.bindAppWidgetId;
            widget.bindAppWidgetId = -1;
            return item;
        } else if (info instanceof WidgetShortcutInfo) {
            launcher.createShortcut(((WidgetShortcutInfo) info).activityInfo);
        }
        return null;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /**
     * An item of a page that found no new place goes back to its cells.
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        if (dragChild != null && !success) {
            dragChildPage.addViewToCellLayout(dragChild, -1, View.NO_ID,
                    (CellLayout.CellLayoutParams) dragChild.getLayoutParams(), true);
        }
        dragChild = null;
        dragChildPage = null;
    }
}
