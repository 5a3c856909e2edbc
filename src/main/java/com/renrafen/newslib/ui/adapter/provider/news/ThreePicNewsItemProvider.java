/*
 * Binds the three-picture news row that NewsListAdapter uses for cover_mode 2, loading the first
 * three cover images in order into three image views.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.renrafen.newslib.utils.GlideUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class ThreePicNewsItemProvider extends BaseNewsItemProvider {

    public ThreePicNewsItemProvider(String mChannelCode) {
        super(mChannelCode);
    }

    @Override
    public int viewType() {
        return NewsListAdapter.THREE_PICS_NEWS;
    }

    @Override
    public int layout() {
        return R.layout.item_three_pics_news;
    }

    @Override
    protected void setData(BaseViewHolder helper, News item) {
        // Expects cover_image_list to be non-null with at least three entries; any further images
        // are ignored.
        GlideUtils.load(mContext, item.cover_image_list.get(0).url, helper.getView(R.id.iv_img1));
        GlideUtils.load(mContext, item.cover_image_list.get(1).url, helper.getView(R.id.iv_img2));
        GlideUtils.load(mContext, item.cover_image_list.get(2).url, helper.getView(R.id.iv_img3));
    }

}
