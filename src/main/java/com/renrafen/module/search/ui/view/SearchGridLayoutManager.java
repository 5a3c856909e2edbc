/*
 * A GridLayoutManager whose answers to whether it can scroll come from two flags instead of its
 * orientation. Both flags start true, and this class never changes them. As a result, it reports
 * that it can scroll both vertically and horizontally, whatever its orientation.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class SearchGridLayoutManager extends GridLayoutManager{
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;

    public SearchGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public SearchGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The flag replaces the orientation-based answer, so a horizontal grid also claims it can
     * scroll vertically while the flag is true.
     */
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled;
    }
}
