/*
 * A HorizontalScrollView that reports every scroll position change to one optional listener, after
 * the base class has handled it; HourlyView uses these reports to re-place its weather icons.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * Holds at most one listener; setting another replaces it and null stops reports.
     */
    private OnScrollListener scrollListener = null;

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the new and old offsets in the same order as onScrollChanged.
     */
    public interface OnScrollListener {
        void onScrolled(MyHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
