/*
 * Replacement for BaseRecyclerViewAdapterHelper's default load-more row (com.chad.library, not served by a
 * registry); its layout is res/layout/brvah_quick_view_load_more.xml.
 */
package com.chad.library.adapter.base.loadmore;

import com.renrafen.launcher.bubble.raindrops.waterdrops.R;

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
