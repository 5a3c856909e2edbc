/*
 * Text-only row for TEXT_NEWS items; BaseNewsItemProvider binds the title, source and time, so
 * setData has nothing to add.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TextNewsItemProvider extends BaseNewsItemProvider {

    public TextNewsItemProvider(String mChannelCode) {
        super(mChannelCode);
    }

    @Override
    public int viewType() {
        return NewsListAdapter.TEXT_NEWS;
    }

    @Override
    public int layout() {
        // This layout must contain the views the base class binds: tv_title, tv_author, tv_time
        // and tv_comment_num.
        return R.layout.item_text_news;
    }

    @Override
    protected void setData(BaseViewHolder helper, News item) {

    }

}
