/*
 * Binds the row with a picture on the right, which may be a video thumbnail or a plain image: the
 * duration block shows only for videos, and the first cover image loads when present.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.renrafen.newslib.utils.GlideUtils;
import com.renrafen.newslib.utils.TimeUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class RightPicNewsItemProvider extends BaseNewsItemProvider {

    public RightPicNewsItemProvider(String mChannelCode) {
        super(mChannelCode);
    }

    @Override
    public int viewType() {
        return NewsListAdapter.RIGHT_PIC_VIDEO_NEWS;
    }

    @Override
    public int layout() {
        return R.layout.item_pic_video_news;
    }

    @Override
    protected void setData(BaseViewHolder helper, News item) {
        if (item.has_video) {
            // The duration text is written only when video_info is non-null.
            helper.setGone(R.id.ll_duration, true);
            if (item.video_info != null) {
                helper.setText(R.id.tv_duration, TimeUtils.secToTime(item.video_info.video_duration));
            }
        } else {
            // Hiding the block for non-video items stops a recycled video row's duration from
            // showing.
            helper.setGone(R.id.ll_duration, false);
        }
        // A null or empty cover list just skips the image load.
        if (item.cover_image_list != null && item.cover_image_list.size() > 0) {
            GlideUtils.load(mContext, item.cover_image_list.get(0).url, helper.getView(R.id.iv_img));
        }
    }

}
