/*
 * Binds the parts every news row shares, then hands the row to setData so each subclass fills in
 * its own layout. convert hides rows with empty titles and sets the title, source and relative
 * time. It also greys titles already read, applies fonts by asset file name and sets the
 * comment-count view by the ad tag. Subclasses supply viewType, layout and setData.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.utils.TextRenderUtil;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.utils.UIUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.BaseItemProvider;

public abstract class BaseNewsItemProvider extends BaseItemProvider<News, BaseViewHolder> {

    private String mChannelCode;

    public BaseNewsItemProvider(String mChannelCode) {
        this.mChannelCode = mChannelCode;
    }

    @Override
    public void convert(BaseViewHolder helper, News item, int position) {
        // With an empty title nothing is bound, setData is not called and the row is hidden.
        helper.itemView.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.title)) {         //标题为空的数据不展示
            // behot_time is in seconds; multiplying by 1000L gives milliseconds as a long, e.g.
            // 1600000000 becomes 1600000000000.
            helper.setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_author, item.source)
                    .setText(R.id.tv_time, TimeUtils.getShortTime(mContext, item.behot_time * 1000L));

            TextView title = helper.getView(R.id.tv_title);
            TextView author = helper.getView(R.id.tv_author);
            TextView time = helper.getView(R.id.tv_time);

            //已读标题置灰
            if (item.isViewed) {
                // Both branches set a color because a recycled view keeps the previous row's
                // color.
                title.setTextColor(mContext.getResources().getColor(R.color.color_bebebe));
            } else {
                title.setTextColor(mContext.getResources().getColor(R.color.color_252525));
            }

            //字体
            title.setTypeface(TextRenderUtil.getTypeface(mContext, "Roboto-Black.ttf"));
            author.setTypeface(TextRenderUtil.getTypeface(mContext, "roboto_regular.ttf"));
            time.setTypeface(TextRenderUtil.getTypeface(mContext, "roboto_regular.ttf"));

            int pos = helper.getAdapterPosition();
            String[] channelArr = UIUtils.getStringArr(mContext, R.array.channel_code);

            if (pos == 0 && mChannelCode.equals(channelArr[0])) {
            }

            //广告标识
            boolean isAd = false;
            // A null or empty tag leaves isAd false; only the exact tag "ad" sets it.
            if (!TextUtils.isEmpty(item.tag)) {
                isAd = item.tag.equals("ad");
            }

            //视频标识
            boolean isVideo = false;
            if (!TextUtils.isEmpty(item.tag)) {
                isVideo = item.tag.equals("video_movie");
            }

            //评论
            helper.setGone(R.id.tv_comment_num, !isAd);

            // setData runs last, after the shared fields are bound, so a subclass can set any of
            // those views again.
            setData(helper, item);
        }
    }


    /**
     * Called only for rows with a non-empty title; implementations bind the layout-specific image
     * and video views.
     */
    protected abstract void setData(BaseViewHolder helper, News item);
}
