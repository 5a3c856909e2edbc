/*
 * Binds the large single-picture news row. A video item shows a play icon, its duration and the
 * first cover image. Any other item shows the first cover image with a rewritten URL, plus a
 * picture-count label when the list does not hold exactly one image.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import android.widget.TextView;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.renrafen.newslib.utils.GlideUtils;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.utils.UIUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class CenterPicNewsItemProvider extends BaseNewsItemProvider {

    public CenterPicNewsItemProvider(String mChannelCode) {
        super(mChannelCode);
    }

    @Override
    public int viewType() {
        return NewsListAdapter.CENTER_SINGLE_PIC_NEWS;
    }

    @Override
    public int layout() {
        return R.layout.item_center_pic_news;
    }

    @Override
    protected void setData(BaseViewHolder helper, News item) {
        TextView tvCount = helper.getView(R.id.tv_bottom_right);
        // The video branch expects video_info to be set and cover_image_list to have at least one
        // entry.
        if (item.has_video) {
            helper.setGone(R.id.iv_play, true);
            // Clearing the drawable first removes a picture icon left on a recycled view.
            tvCount.setCompoundDrawables(null, null, null, null);
            helper.setText(R.id.tv_bottom_right, TimeUtils.secToTime(item.video_info.video_duration)); //视频时长
            GlideUtils.load(mContext, item.cover_image_list.get(0).url, helper.getView(R.id.iv_img));
        } else {
            helper.setGone(R.id.iv_play, false);
            //单图时不显示图片数量
            tvCount.setCompoundDrawables(null, null, null, null);
            helper.setText(R.id.tv_bottom_right, "");
            // A list of four images gets the group icon and the text 4 followed by the img_unit
            // string; a single image keeps the blank label.
            if (item.cover_image_list != null && item.cover_image_list.size() != 1) {
                tvCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.icon_picture_group), null, null, null);
                helper.setText(R.id.tv_bottom_right, item.cover_image_list.size() + UIUtils.getString(mContext, R.string.img_unit));
            }

            if (item.cover_image_list != null && item.cover_image_list.size() > 0) {
                String imgUrl = item.cover_image_list.get(0).url;
                // Every occurrence of list/300x196 in the URL is replaced by large; a URL without
                // it loads unchanged.
                imgUrl = imgUrl.replace("list/300x196", "large");
                GlideUtils.load(mContext, imgUrl, helper.getView(R.id.iv_img));
            }
        }
    }

}
