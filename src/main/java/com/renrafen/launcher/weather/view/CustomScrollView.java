/*
 * A vertical ScrollView that hands clearly horizontal drags to its children and reports scroll
 * state (touch scroll, fling, idle), offsets and reaching the bottom to one listener. onTouchEvent
 * keeps a flag for a finger being down. onScrollChanged uses that flag to tell touch scrolling
 * from fling. Both of them post a 5 ms check that reports idle once the scroll position has not
 * moved since lastScrollY was recorded. Every constructor turns over-scroll off.
 */
package com.renrafen.launcher.weather.view;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollView extends ScrollView {
    private static final String TAG = CustomScrollView.class.getSimpleName();

    public CustomScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        disableOverScroll();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        disableOverScroll();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        disableOverScroll();
    }

    private void disableOverScroll() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    private float downX, downY;
    /**
     * Once set during a gesture, it stays set until the next DOWN, UP or CANCEL, so the rest of
     * that gesture is never intercepted.
     */
    private boolean isDragHorizontal;
    /**
     * The smallest sideways travel, in pixels, that can count as a horizontal drag.
     */
    private final int touchSlop;
    private boolean touching = false;
    private int lastScrollY = 0;
    /**
     * Created with the constructing thread's Looper, and the delayed idle checks run on it.
     */
    private Handler handler = new Handler();
    private Scroller scroller;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is saved for the direction test on later MOVE events.
                downY = ev.getY();
                downX = ev.getX();
                isDragHorizontal = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragHorizontal) {
                    float moveY = ev.getY();
                    float moveX = ev.getX();

                    // Difference of Y and X
                    float dx = Math.abs(moveX - downX);
                    float dy = Math.abs(moveY - downY);

                    // Horizontal wins only past the slop and when it exceeds vertical travel. For
                    // example, with a slop of 16, dx 30 and dy 10 qualify, but dx 10 and dy 2 do
                    // not yet.
                    if (dx > touchSlop && dx > dy) {
                        isDragHorizontal = true;
                        // Returning false without calling super keeps the ScrollView from taking
                        // the gesture, so the child keeps the horizontal drag.
                        return false;
                    }
                } else if (isDragHorizontal) {
                    return false;
                }
                break;
        }
        // In every other case, ScrollView's own rule decides whether to intercept a vertical drag.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The position at release is recorded for the idle check and for getLastScrollY.
                lastScrollY = getScrollY();
                handler.removeMessages(0);
                // If no fling starts, scrollY still equals lastScrollY after 5 ms and idle is
                // reported. If a fling starts, onScrollChanged takes over the idle detection.
                handler.postDelayed(this::checkIdleAfterRelease, 5);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While this is set, scroll changes report touch scrolling instead of fling.
                touching = true;
                break;
        }

        return super.onTouchEvent(ev);

    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            if (touching) {
                if (t != oldt) {
                    scrollListener.onScrollStateChanged(CustomScrollView.this, SCROLL_STATE_TOUCH_SCROLL);
                }
            } else {
                if (t != oldt) {
                    scrollListener.onScrollStateChanged(CustomScrollView.this, SCROLL_STATE_FLING);
                    // Each fling step restarts the 5 ms wait, so idle fires only after a step is
                    // followed by 5 ms with no further movement.
                    lastScrollY = t;
                    handler.removeMessages(0);
                    handler.postDelayed(() -> {
                        if (lastScrollY == getScrollY()) {
                            scrollListener.onScrollStateChanged(CustomScrollView.this, SCROLL_STATE_IDLE);

                            // Bottom means the visible window reaches the content's end. For
                            // example, with a range of 2000, a height of 800 and scrollY at 1200,
                            // it is at the bottom.
                            if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
                                scrollListener.onScrollReachedBottom();
                            }
                        }
                    }, 5);
                } else {
                    // With no finger down and no vertical change, only the horizontal offset
                    // moved, so idle is reported at once.
                    scrollListener.onScrollStateChanged(CustomScrollView.this, SCROLL_STATE_IDLE);
                }
            }

            // Offsets are reported on every change, after any state callback.
            scrollListener.onScrollOffsetChanged(l, t, oldl, oldt);
        }
    }


    private OnScrollListener scrollListener;

    public interface OnScrollListener {
        void onScrollStateChanged(CustomScrollView view, int state);

        void onScrollOffsetChanged(int l, int t, int oldl, int oldt);

        void onScrollReachedBottom();
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Returns the position at the last release or the last fling step, which can differ from the
     * current scrollY.
     */
    public int getLastScrollY() {
        return lastScrollY;
    }

    private void checkIdleAfterRelease() {
        // Movement since release means a fling is running, and that case is left to
        // onScrollChanged's own delayed check.
        if (scrollListener != null && lastScrollY == getScrollY()) {
            scrollListener.onScrollStateChanged(CustomScrollView.this, SCROLL_STATE_IDLE);
            if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
                scrollListener.onScrollReachedBottom();
            }
        }
    }


    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current point and requests another redraw until its
        // animation ends, then ScrollView's own handling runs.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

}
