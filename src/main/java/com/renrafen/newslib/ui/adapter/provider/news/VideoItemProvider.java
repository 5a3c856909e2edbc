/*
 * Binds one row of the video list. It hides rows with empty titles, like the news rows, but it
 * does not extend BaseNewsItemProvider. So it binds its own title and font, author avatar and
 * name, duration, comment count and cover image.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.VideoListAdapter;
import com.renrafen.newslib.utils.GlideUtils;
import com.renrafen.newslib.utils.TextRenderUtil;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.utils.UIUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.BaseItemProvider;

public class VideoItemProvider extends BaseItemProvider<News, BaseViewHolder> {

    @Override
    public int viewType() {
        return VideoListAdapter.VIDEO;
    }

    @Override
    public int layout() {
        return R.layout.item_video_list;
    }

    @Override
    public void convert(BaseViewHolder helper, News item, int position) {
        // With an empty title nothing is bound and the row is hidden.
        helper.itemView.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.title)) { //标题为空的数据不展示
            helper.setGone(R.id.ll_title, true);

            helper.setText(R.id.tv_title, item.title);

            TextView title = helper.getView(R.id.tv_title);

            title.setTypeface(TextRenderUtil.getTypeface(mContext, "Roboto-Black.ttf"));

            String playCountFormat = UIUtils.getString(mContext, R.string.video_play_count);
            int cnt = 0;
            // The play count shown is always 0, formatted into the video_play_count string.
            helper.setText(R.id.tv_watch_count, String.format(playCountFormat, cnt + ""));

            // user_info must be non-null, both here and for the author name below.
            GlideUtils.loadRound(mContext, item.user_info.avatar_url, helper.getView(R.id.iv_avatar));

            if (item.video_info != null) {
                // The duration block appears only when video_info exists and is hidden otherwise,
                // so a recycled row does not keep it.
                helper.setGone(R.id.ll_duration, true)
                        .setText(R.id.tv_duration, TimeUtils.secToTime(item.video_info.video_duration));
            } else {
                helper.setGone(R.id.ll_duration, false);
            }

            helper.setText(R.id.tv_author, item.user_info.name);

            if (item.statistics_info != null) {
                // The comment count is set only when statistics_info is present.
                helper.setText(R.id.tv_comment_count, String.valueOf(item.statistics_info.getComment_count()));
            }

            // Expects at least one cover image; the first one fills bg_video_img.
            GlideUtils.load(mContext, item.cover_image_list.get(0).url, helper.getView(R.id.bg_video_img), R.color.color_d8d8d8);
        }
    }

}
