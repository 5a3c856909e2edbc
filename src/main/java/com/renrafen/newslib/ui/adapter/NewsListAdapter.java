/*
 * Picks one of five row layouts for each News in a channel list and leaves the binding to the
 * matching item provider. getViewType maps an item to a type constant, and registerItemProvider
 * registers one provider per constant, so the two must change together. The channel code given to
 * the constructor is passed to every non-ad provider.
 */
package com.renrafen.newslib.ui.adapter;

import com.renrafen.newslib.model.entity.ImageEntity;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.provider.news.AdItemProvider;
import com.renrafen.newslib.ui.adapter.provider.news.CenterPicNewsItemProvider;
import com.renrafen.newslib.ui.adapter.provider.news.RightPicNewsItemProvider;
import com.renrafen.newslib.ui.adapter.provider.news.TextNewsItemProvider;
import com.renrafen.newslib.ui.adapter.provider.news.ThreePicNewsItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.MultipleItemRvAdapter;

import java.util.List;

public class NewsListAdapter extends MultipleItemRvAdapter<News, BaseViewHolder> {

    /**
     * Each provider returns one of these from viewType().
     */
    public static final int TEXT_NEWS = 100;
    public static final int CENTER_SINGLE_PIC_NEWS = 200;
    public static final int RIGHT_PIC_VIDEO_NEWS = 300; //有可能是视频，也有可能是单图
    public static final int THREE_PICS_NEWS = 400;
    public static final int NATIVE_AD = 500;

    private String mChannelCode;
    private List<News> newsList;

    public NewsListAdapter(String mChannelCode, List<News> newsList) {
        super(newsList);
        this.mChannelCode = mChannelCode;
        this.newsList = newsList;

        // Runs after mChannelCode is stored, so the providers created in registerItemProvider get
        // the channel code rather than null.
        finishInitialize();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getViewType(News news) {
        // An ad wins over everything, and a video always gets the center-picture row whatever its
        // cover_mode.
        if (news.isAD) {
            return NATIVE_AD;
        } else {
            if (news.has_video) {
                return CENTER_SINGLE_PIC_NEWS;
            } else {
                List<ImageEntity> cover_image_list = news.cover_image_list;
                // Items without video go by cover_mode: 0 is text, 1 is center picture, 2 is three
                // pictures and 3 is right picture; any other value falls back to text, e.g.
                // cover_mode 7 yields TEXT_NEWS.
                if (news.cover_mode == 0) {
                    return TEXT_NEWS;
                } else if (news.cover_mode == 1) {
                    return CENTER_SINGLE_PIC_NEWS;
                } else if (news.cover_mode == 2) {
                    return THREE_PICS_NEWS;
                } else if (news.cover_mode == 3) {
                    return RIGHT_PIC_VIDEO_NEWS;
                }
                return TEXT_NEWS;
            }
        }
    }

    @Override
    public void registerItemProvider() {
        // The ad provider uses the layout with margins here, and the other four providers share
        // this adapter's channel code.
        mProviderDelegate.registerProvider(new AdItemProvider(true));
        mProviderDelegate.registerProvider(new TextNewsItemProvider(mChannelCode));
        mProviderDelegate.registerProvider(new CenterPicNewsItemProvider(mChannelCode));
        mProviderDelegate.registerProvider(new RightPicNewsItemProvider(mChannelCode));
        mProviderDelegate.registerProvider(new ThreePicNewsItemProvider(mChannelCode));
    }
}
