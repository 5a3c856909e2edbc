/*
 * Shows a video feed with two row types: ads go to AdItemProvider with its no-margin layout, and
 * every other News becomes a VIDEO row.
 */
package com.renrafen.newslib.ui.adapter;

import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.provider.news.AdItemProvider;
import com.renrafen.newslib.ui.adapter.provider.news.VideoItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.List;

public class VideoListAdapter extends MultipleItemRvAdapter<News, BaseViewHolder> {
    public static final int VIDEO = 600;
    /**
     * Must equal NewsListAdapter.NATIVE_AD, because AdItemProvider reports that constant as its
     * view type.
     */
    public static final int NATIVE_AD = 500;

    public VideoListAdapter(List<News> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(News news) {
        if (news.isAD) {
            return NATIVE_AD;
        } else {
            return VIDEO;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new AdItemProvider(false));
        mProviderDelegate.registerProvider(new VideoItemProvider());
    }

}
