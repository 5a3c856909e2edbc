/*
 * Binds one CommentData per list row through BaseQuickAdapter. Each row gets a round avatar, user
 * name, like count, text and a short time, all read from the nested comment object.
 */
package com.renrafen.newslib.ui.adapter;

import android.content.Context;

import com.renrafen.newslib.R;
import com.renrafen.newslib.model.entity.CommentData;
import com.renrafen.newslib.utils.GlideUtils;
import com.renrafen.newslib.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentData, BaseViewHolder> {

    private Context mContext;

    /**
     * The Context is kept for GlideUtils, and layoutResId must contain the avatar and the four
     * text views bound in convert.
     */
    public CommentAdapter(Context context, int layoutResId, List<CommentData> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentData item) {

        GlideUtils.loadRound(mContext, item.comment.user_profile_image_url, helper.getView(R.id.iv_avatar));
        // digg_count is passed as a String because an int would select the string-resource
        // overload of setText; create_time is in seconds, and multiplying by 1000L gives long
        // milliseconds, e.g. 1500000000 becomes 1500000000000.
        helper.setText(R.id.tv_name, item.comment.user_name)
                .setText(R.id.tv_like_count, String.valueOf(item.comment.digg_count))
                .setText(R.id.tv_content, item.comment.text)
                .setText(R.id.tv_time, TimeUtils.getShortTime(item.comment.create_time * 1000L));

    }
}
