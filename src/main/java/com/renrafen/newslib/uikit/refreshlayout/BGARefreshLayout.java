/*
 * A vertical LinearLayout that holds the holder's header as its first child and hides it with a
 * negative top padding equal to its height. onInterceptTouchEvent takes a downward move past the
 * touch slop only while the list can't scroll up. onTouchEvent then turns the finger's travel into
 * padding and status. On release it either starts a refresh through the delegate or hides the
 * header again. endRefreshing and every status change call the holder, so setRefreshViewHolder
 * must come first.
 */
package com.renrafen.newslib.uikit.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull to refresh over a list: a downward drag while the list is at its top pulls the holder's
 * header into view; letting go once the header is wholly shown starts a refresh, which the delegate
 * carries out and ends with endRefreshing. With a holder that enables loading more, reaching the
 * end of the list asks the delegate for more.
 */
public class BGARefreshLayout extends LinearLayout {
    /** The drag moves the header by this part of the finger's travel. */
    private static final float PULL_DISTANCE_SCALE = 1.8f;

    /**
     * A refresh starts only on release from RELEASE_REFRESH, and REFRESHING stops all pulling
     * until endRefreshing.
     */
    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns whether loading more started. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final int mTouchSlop;
    private BGARefreshLayoutDelegate mDelegate;
    private BGANormalRefreshViewHolder mRefreshViewHolder;
    private View mRefreshHeaderView;
    private int mHeaderHeight;
    private RecyclerView mRecyclerView;
    private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;
    /**
     * Y of the last down event; every pull distance is measured from it.
     */
    private float mDownY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        mRefreshHeaderView = refreshViewHolder.getRefreshHeaderView();
        // Zero specs mean UNSPECIFIED, so the header gives its natural height before layout.
        mRefreshHeaderView.measure(0, 0);
        mHeaderHeight = mRefreshHeaderView.getMeasuredHeight();
        addView(mRefreshHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A top padding of minus its height shrinks the wrapped header to zero height.
        setHeaderTop(-mHeaderHeight);
    }

    /** The list whose top decides when a drag pulls the header, and whose end asks for more. */
    public void shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false at the list's end, so each time scrolling
                // settles there the delegate is asked again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && mRefreshViewHolder != null && mRefreshViewHolder.isLoadingMoreEnabled() && mDelegate != null) {
                    mDelegate.onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout.this);
                }
            }
        });
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return mCurrentRefreshStatus;
    }

    public void endRefreshing() {
        changeTo(RefreshStatus.IDLE);
        setHeaderTop(-mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Recorded on every down, even when the move is not taken over.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mRefreshHeaderView != null
                && mCurrentRefreshStatus != RefreshStatus.REFRESHING && ev.getY() - mDownY > mTouchSlop
                && (mRecyclerView == null || !mRecyclerView.canScrollVertically(-1))) {
            // The rest of the gesture now goes to onTouchEvent, and the list gets a cancel.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshHeaderView == null || mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Header 100 high, 180 dragged: 180/1.8 = 100, minus 100 gives top 0, so
                // RELEASE_REFRESH. A 90 drag gives 50 - 100 = -50, so PULL_DOWN.
                int top = (int) ((ev.getY() - mDownY) / PULL_DISTANCE_SCALE) - mHeaderHeight;
                setHeaderTop(Math.max(top, -mHeaderHeight));
                changeTo(top >= 0 ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a release, so a cancelled pull past the threshold still
                // refreshes.
                if (mCurrentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
                    changeTo(RefreshStatus.REFRESHING);
                    // Padding 0 shows the whole header while refreshing.
                    setHeaderTop(0);
                    if (mDelegate != null) {
                        mDelegate.onBGARefreshLayoutBeginRefreshing(this);
                    }
                } else {
                    endRefreshing();
                }
                break;
            default:
                break;
        }
        // Takes every event so the gesture stays with this layout.
        return true;
    }

    private void changeTo(RefreshStatus status) {
        mCurrentRefreshStatus = status;
        mRefreshViewHolder.changeTo(status);
    }

    private void setHeaderTop(int top) {
        mRefreshHeaderView.setPadding(0, top, 0, 0);
    }
}
