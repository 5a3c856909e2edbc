/*
 * A LinearLayoutManager whose scroll permission in each direction comes from two flags instead of
 * its orientation. The flags can be changed with setScrollEnabled, for example to switch off
 * dragging in a list or to allow only sideways scrolling in a strip.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SearchLinearLayoutManager extends LinearLayoutManager{
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;

    public SearchLinearLayoutManager(Context context) {
        super(context);
    }

    public SearchLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * For example, (true, false) allows horizontal scrolling only, and (false, false) stops the
     * RecyclerView from scrolling in either direction.
     */
    public void setScrollEnabled(boolean horizontal, boolean vertical){
        horizontalScrollEnabled = horizontal;
        verticalScrollEnabled = vertical;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag replaces the orientation check, so it can allow scrolling in a direction the
        // layout does not run in.
        return verticalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled;
    }


}
