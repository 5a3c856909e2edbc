/*
 * Lays out its children as equal pages in a horizontal strip, each sized to the padded area and
 * placed at getScrollForPage, which reverses the order in right-to-left layouts. Touches pass
 * through onInterceptTouchEvent and onTouchEvent: once horizontal movement passes the paging slop,
 * a drag starts and scrolls the view directly. On lift, pageAfterDrag picks a target that
 * snapToPage animates to with the Scroller, and computeScroll advances that animation each frame.
 * mCurrentPage changes when a snap starts, not when it ends, and each change goes to the
 * PageIndicator first, then to onPageSwitched.
 */
package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each, that a horizontal swipe moves between. The pages fill
 * the area inside the padding and are pageSpacing apart. An optional PageIndicator, found by id
 * beside this view, follows the current page.
 */
public abstract class PagedView extends ViewGroup {

    /**
     * Snap animation length in milliseconds, passed to Scroller.startScroll; a snap that has no
     * distance to cover uses 0 instead.
     */
    private static final int SNAP_DURATION = 450;
    /**
     * Minimum fling speed in dp per second; the constructor converts it to pixels, e.g. 300 at
     * density 2 gives 600 pixels per second.
     */
    private static final int MIN_FLING_VELOCITY_DP = 300;
    /**
     * A drag over this part of a page moves to the next page even without a fling.
     */
    private static final float PAGE_SWITCH_FRACTION = 0.4f;
    /**
     * Marker radius in dp; IndicatorItem doubles it for the marker's diameter.
     */
    private static final int INDICATOR_RADIUS_DP = 3;

    /**
     * Read once from the resources at construction; when true, page 0 sits at the largest scroll
     * position and the last page at scroll 0.
     */
    public boolean mIsRtl;
    /**
     * Scroll of the last slot in the strip, recomputed on each layout; onTouchEvent clamps drags
     * to it.
     */
    public int mMaxScrollX;
    public float mDensity;

    /**
     * Page shown or being snapped to, kept within 0..count-1 by clampPage and onViewRemoved.
     */
    protected int mCurrentPage;
    protected int mPageSpacing;

    /**
     * Animates snaps; while it is still running, a new touch down is taken as a drag so the user
     * can catch a moving page.
     */
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Horizontal movement below this many pixels never starts a drag.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * downX and downY hold where the gesture began and give the slop checks and the final drag
     * distance; lastX is the last x already applied to the scroll.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    /**
     * NO_ID means no indicator is looked up.
     */
    private int indicatorViewId = View.NO_ID;
    private PageIndicator pageIndicator;
    /**
     * Reused by dispatchDraw so no array is allocated per frame.
     */
    private final int[] pageRange = new int[2];

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        minFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * mDensity);
        mIsRtl = DisplayUtils.isRtl(getResources());
        setWillNotDraw(false);
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        // Page positions and mMaxScrollX depend on the spacing, so a new layout pass is needed.
        requestLayout();
    }

    public int getPageCount() {
        return getChildCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public View getPageView(int index) {
        return getChildAt(index);
    }

    /**
     * Pages are measured to exactly the padded area in onMeasure whatever these params say.
     */
    public LayoutParams getPageLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows the page at once, without animation.
     */
    public void setCurrentPage(int page) {
        // Stops a running snap so it cannot carry the scroll away from the new page afterwards.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // With no pages there is nothing to scroll to and no switch is reported.
        if (getPageCount() == 0) {
            return;
        }
        // e.g. with 5 pages, 7 becomes 4 and -2 becomes 0.
        mCurrentPage = clampPage(page);
        scrollTo(getScrollForPage(mCurrentPage), 0);
        notifyPageSwitched();
    }

    /**
     * Scrolls to the page; it becomes the current page at once.
     */
    public void snapToPage(int page) {
        page = clampPage(page);
        // Measured from the live scroll, so a snap begun mid-drag or mid-animation continues from
        // where the strip stands.
        int delta = getScrollForPage(page) - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Snapping back to the current page after a short drag reports nothing to the indicator or
        // the subclass.
        boolean changed = page != mCurrentPage;
        mCurrentPage = page;
        // A zero delta gives zero duration, so the scroller finishes at once.
        scroller.startScroll(getScrollX(), 0, delta, 0, delta == 0 ? 0 : SNAP_DURATION);
        // The redraw calls computeScroll, which steps the animation.
        invalidate();
        if (changed) {
            notifyPageSwitched();
        }
    }

    public void setIndicatorViewId(int id) {
        indicatorViewId = id;
        // Clearing the cached indicator makes attachIndicator look up the new id; without a parent
        // yet, onAttachedToWindow retries.
        pageIndicator = null;
        attachIndicator();
    }

    protected PageIndicator.IndicatorItem createIndicatorItem(int radiusSize) {
        return new PageIndicator.IndicatorItem(getContext(), radiusSize);
    }

    /**
     * Narrows range, which holds the first and last page, to the pages that show at the current
     * scroll; only those are drawn.
     */
    protected void getPageRange(int[] range) {
        // One page slot including spacing; before measuring it is 0 or less and the range stays as
        // given.
        int width = getPageWidth() + mPageSpacing;
        if (width <= 0) {
            return;
        }
        int first = Integer.MAX_VALUE;
        int last = -1;
        // A page counts when its slot [left, left+width) overlaps the viewport [scrollX,
        // scrollX+measuredWidth); e.g. slot 1000 and viewport 1000 at scroll 500 keep pages 0 and
        // 1.
        for (int i = range[0]; i <= range[1]; i++) {
            int left = getScrollForPage(i);
            if (left < getScrollX() + getMeasuredWidth() && left + width > getScrollX()) {
                first = Math.min(first, i);
                last = Math.max(last, i);
            }
        }
        // If no page overlaps, such as while overscrolled past an end, the full range is drawn.
        if (last >= 0) {
            range[0] = first;
            range[1] = last;
        }
    }

    /**
     * Called when the current page changes, after the indicator has followed.
     */
    protected void onPageSwitched(int page) {
    }

    /**
     * How far a drag may scroll past the first page, towards an overlay page beside it.
     */
    protected int getScrollBeforeFirstPage() {
        // Zero stops drags at the first page.
        return 0;
    }

    protected int getPageWidth() {
        // Can be zero or negative before measuring; onMeasure clamps its own copy at 0.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getScrollForPage(int index) {
        // RTL mirrors the slot: with 3 pages, page 0 takes slot 2, scroll 2 * (width + spacing).
        int position = mIsRtl ? getPageCount() - 1 - index : index;
        return position * (getPageWidth() + mPageSpacing);
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    private void notifyPageSwitched() {
        // The indicator follows before the subclass hook, so onPageSwitched sees it already
        // updated.
        if (pageIndicator != null) {
            pageIndicator.setActiveIndex(mCurrentPage);
        }
        onPageSwitched(mCurrentPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is known only from here, so a lookup that failed in setIndicatorViewId is
        // retried.
        attachIndicator();
    }

    private void attachIndicator() {
        // An indicator already bound is kept, so reattaching does not rebuild its markers.
        if (pageIndicator == null && indicatorViewId != View.NO_ID) {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                // Searched in the parent's subtree, so the indicator must be a sibling or lie
                // inside the parent.
                View indicator = ((View) parent).findViewById(indicatorViewId);
                if (indicator instanceof PageIndicator) {
                    pageIndicator = (PageIndicator) indicator;
                    // Starts from no markers and adds one per existing page, then marks the
                    // current one.
                    pageIndicator.removeItems(0);
                    for (int i = 0; i < getPageCount(); i++) {
                        pageIndicator.addItem(createIndicatorItem(INDICATOR_RADIUS_DP));
                    }
                    pageIndicator.setActiveIndex(mCurrentPage);
                }
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (pageIndicator != null) {
            // Each added page gets a marker; the selection is then applied again to all markers.
            pageIndicator.addItem(createIndicatorItem(INDICATOR_RADIUS_DP));
            pageIndicator.setActiveIndex(mCurrentPage);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (pageIndicator != null) {
            // Trims markers from the end down to the page count, whichever page was removed.
            pageIndicator.removeItems(getChildCount());
        }
        // Removing the current last page moves the current page to the new last one, or to 0 when
        // none remain.
        if (mCurrentPage >= getChildCount()) {
            mCurrentPage = Math.max(0, getChildCount() - 1);
            if (pageIndicator != null) {
                pageIndicator.setActiveIndex(mCurrentPage);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever sizes the specs carry, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Padding wider than the view yields 0 rather than a negative size.
        int pageWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int pageHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages sit at their scroll offsets, so scrolling to getScrollForPage(i) brings page i
            // to the left padding edge.
            int left = getPaddingLeft() + getScrollForPage(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // e.g. 4 pages, width 1000, spacing 20: 3 * 1020 = 3060.
        mMaxScrollX = getPageCount() > 0 ? (getPageCount() - 1) * (getPageWidth() + mPageSpacing) : 0;
        // Only when idle, realigns the scroll to the current page after size changes; a running
        // snap is left to finish.
        if (scroller.isFinished()) {
            scrollTo(getScrollForPage(clampPage(mCurrentPage)), 0);
        }
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame schedules the next until it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Starts from every page and lets getPageRange narrow it to those showing.
        if (getPageCount() == 0) {
            return;
        }
        pageRange[0] = 0;
        pageRange[1] = getPageCount() - 1;
        getPageRange(pageRange);
        long drawingTime = getDrawingTime();
        for (int i = pageRange[0]; i <= pageRange[1]; i++) {
            drawChild(canvas, getChildAt(i), drawingTime);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Tracked in both handlers because events reach only one of them, depending on
        // interception.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch landing during a snap is intercepted at once.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    // A drag needs horizontal movement past the slop that also exceeds the
                    // vertical movement, so vertical gestures stay with the children.
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        startDrag(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // True takes the rest of the gesture away from the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A down arriving here during a snap catches the page at once.
                if (!scroller.isFinished()) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float x = ev.getX();
                    // The scroll moves against the finger: a finger moving 30 pixels left raises
                    // the scroll by 30.
                    int scrollX = (int) (getScrollX() + lastX - x);
                    int before = getScrollBeforeFirstPage();
                    // LTR allows -before to mMaxScrollX; RTL allows 0 to mMaxScrollX + before, as
                    // the first page lies at the right end. E.g. LTR, before 0, max 3060: 3100
                    // becomes 3060.
                    scrollTo(Math.max(mIsRtl ? 0 : -before, Math.min(scrollX, mMaxScrollX + (mIsRtl ? before : 0))), 0);
                    lastX = x;
                } else if (Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Uses the whole distance from the down point, not the last step.
                    snapToPage(pageAfterDrag(ev.getX() - downX));
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag returns to the current page.
                    snapToPage(mCurrentPage);
                }
                endTouch();
                break;
        }
        // Consuming every event keeps the gesture arriving here.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // Resetting lastX keeps the scroll from jumping by the movement spent crossing the slop.
        lastX = ev.getX();
        scroller.abortAnimation();
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps ancestors from taking the gesture mid-drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The page a drag of dx pixels ends on: one page on in the direction of a fling or of a drag
     * over PAGE_SWITCH_FRACTION of a page, else the current page.
     */
    private int pageAfterDrag(float dx) {
        // Pixels per second, capped at the system maximum.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float velocity = velocityTracker.getXVelocity();
        // The fling must point the same way as the whole drag: a drag of -200 ending at +800
        // pixels per second is no fling.
        boolean fling = Math.abs(velocity) > minFlingVelocity && Math.signum(velocity) == Math.signum(dx);
        // e.g. with a page width of 1000, a drag over 400 pixels switches.
        boolean farEnough = Math.abs(dx) > getPageWidth() * PAGE_SWITCH_FRACTION;
        if (!fling && !farEnough) {
            return mCurrentPage;
        }
        // A finger moving left goes to the next page in LTR, reversed in RTL; snapToPage clamps a
        // result past either end.
        boolean towardsEnd = dx < 0;
        if (mIsRtl) {
            towardsEnd = !towardsEnd;
        }
        return towardsEnd ? mCurrentPage + 1 : mCurrentPage - 1;
    }

    private void trackVelocity(MotionEvent ev) {
        // Obtained lazily per gesture; endTouch recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
