package com.renrafen.launcher.lib.store.network;

import com.renrafen.launcher.lib.store.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * The row at the end of a store grid: loading, failed (tap to retry) or no more.
 */
public class LoadMoreBottomView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.store_load_more_bottom_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.store_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.store_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.store_load_more_end;
    }
}
