/*
 * Builds the news screen: a tab row of channels over a ViewPager of NewsListFragment pages.
 * loadData shows the loading state and starts a presenter chain of location, then token, then
 * category list, and the presenter's callbacks on this fragment move to the next step or switch
 * the StateView. When categories arrive, titles and pages are built in two parallel lists that
 * back both the pager adapter and the indicator. The channel dialog edits those lists through the
 * OnChannelListener callbacks, and its dismiss handler refreshes the pager and tabs and saves the
 * lists. The scroll and action listeners reach only pages created after they are set.
 */
package com.renrafen.newslib.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.newslib.R;
import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.listener.INewsActionListener;
import com.renrafen.newslib.listener.INewsScrollListener;
import com.renrafen.newslib.listener.OnChannelListener;
import com.renrafen.newslib.ui.adapter.ChannelPagerAdapter;
import com.renrafen.newslib.ui.base.BaseFragment;
import com.renrafen.newslib.ui.presenter.NewsMainPresenter;
import com.renrafen.newslib.ui.view.StateView;
import com.renrafen.newslib.uikit.ColorFlipPagerTitleView;
import com.renrafen.newslib.utils.ListUtils;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.utils.StringUtils;
import com.renrafen.newslib.utils.TextRenderUtil;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.view.INewsChannelListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class NewsFragment extends BaseFragment<NewsMainPresenter> implements View.OnClickListener,
        OnChannelListener, StateView.OnRetryClickListener, INewsChannelListView {
    private ImageView ivAddChannel;
    private ViewPager mVpContent;
    private ImageView mOperationImg;
    private MagicIndicator magicIndicator;
    /**
     * Tab titles, filled from the channel response with "video" skipped and the recommended
     * default code replaced by its display string; index i pairs with page i in mChannelFragments.
     */
    private List<String> mSelectedChannels = new ArrayList<>();
    /**
     * Channels listed in the edit dialog but not shown as tabs; changed only by the dialog
     * callbacks and saved on dismiss.
     */
    private List<String> mUnSelectedChannels = new ArrayList<>();
    /**
     * One page per tab, passed to ChannelPagerAdapter; the dismiss handler tells the adapter to
     * refresh after these lists change.
     */
    private List<NewsListFragment> mChannelFragments = new ArrayList<>();
    private TextView mPowedByTv;
    private Gson mGson = new Gson();
    private INewsActionListener mActionListener;
    private ChannelPagerAdapter mChannelPagerAdapter;
    private INewsScrollListener mScrollListener;

    @Override
    protected NewsMainPresenter createPresenter() {
        return new NewsMainPresenter(this, getActivity().getApplicationContext());
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        // A retry tap comes back to onRetryClick, which reruns loadData.
        mStateView.setOnRetryClickListener(this);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // ivAddChannel and mOperationImg both bind iv_operation, so they are the same view;
        // onClick matches clicks by that id.
        ivAddChannel = rootView.findViewById(R.id.iv_operation);
        mVpContent = rootView.findViewById(R.id.vp_content);
        mOperationImg = rootView.findViewById(R.id.iv_operation);
        mOperationImg.setOnClickListener(this);
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        mPowedByTv = rootView.findViewById(R.id.poweredby_tv);
        mPowedByTv.setTypeface(TextRenderUtil.getTypeface(mContext, "roboto_light.ttf"));
    }

    private void initChannelData(List<String> channels) {
        List<String> channelNames = new ArrayList<>();
        // The "video" skip here and in initChannelFragments keeps titles and pages at the same
        // indices; for example, codes [recommended default, video, sports] give two titles and two
        // pages.
        for (String channelCode : channels) {
            if ("video".equals(channelCode)) {
                continue;
            }
            if (channelCode.equals(mContext.getString(R.string.recommended_default))) {
                channelNames.add(mContext.getString(R.string.channel_recommended));
            } else {
                channelNames.add(StringUtils.captureName(channelCode));
            }
        }
        mSelectedChannels.addAll(channelNames);
    }

    private void initChannelFragments(List<String> channels) {
        for (String channelCode : channels) {
            if ("video".equals(channelCode)) {
                continue;
            }
            mChannelFragments.add(newChannelFragment(channelCode, false));
        }
    }

    /**
     * A channel's list, with the screen's action and scroll listeners.
     */
    private NewsListFragment newChannelFragment(String channelCode, boolean isVideoList) {
        NewsListFragment newsListFragment = new NewsListFragment();
        // The action listener is attached only when set, while the scroll listener is passed on as
        // is, even if null.
        if (mActionListener != null) {
            newsListFragment.setActionListener(mActionListener);
        }
        newsListFragment.setScrollListener(mScrollListener);
        Bundle bundle = new Bundle();
        bundle.putString("channelCode", channelCode);
        bundle.putBoolean("isVideoList", isVideoList);
        newsListFragment.setArguments(bundle);
        return newsListFragment;
    }

    @Override
    public void initListener() {

    }

    /**
     * Pages copy this listener when they are created, so it must be set before the channel list
     * arrives to reach the first pages.
     */
    public void setScrollListener(INewsScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    private void initIndictor() {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Keeps the selected title near 65% of the row's width when the tab row scrolls.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows mSelectedChannels, so the navigator must be notified after
                // that list changes, as the dismiss handler does.
                return mSelectedChannels.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setTypeface(TextRenderUtil.getTypeface(mContext, "roboto_medium.ttf"));
                simplePagerTitleView.setText(StringUtils.getChannelByCode(mContext, mSelectedChannels.get(index)));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.color_cacaca));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.color_2181FF));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each title captures its own index, so a tap jumps the pager to that
                        // page, and the bound indicator follows.
                        mVpContent.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the fixed 10dp width below instead of the title's width; a
                // 3dp radius on a 6dp-high line rounds both ends fully.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.color_2181FF));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager scroll and selection to the indicator, so the line and title colors
        // follow swipes.
        ViewPagerHelper.bind(magicIndicator, mVpContent);
    }

    @Override
    public void loadData() {
        // Loading stays visible until a presenter callback switches the state.
        mStateView.showLoading();

        // No stored region means locating first; with a region, a missing or expired token is
        // fetched next; otherwise categories load at once. Each success callback continues the
        // chain from its step.
        if (TextUtils.isEmpty(NewsPreUtils.getLocationRegion(mContext))) {
            //定位
            mPresenter.location();
        } else {
            if (TextUtils.isEmpty(NewsPreUtils.getToken(mContext)) || !TimeUtils.isTokenValidity(mContext)) {
                //重新获取token
                mPresenter.getToken();
            } else {
                //直接获取新闻栏目
                mPresenter.getCategoryList(mContext);
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both lists move by the same indices so titles and pages stay paired.
        listMove(mSelectedChannels, fromPosition, toPosition);
        listMove(mChannelFragments, fromPosition, toPosition);
    }

    @Override
    public void onMoveToMyChannel(int fromPosition, int toPosition) {
        // The code is inserted among the titles at toPosition, while its new page is appended to
        // the end of mChannelFragments; a "video" code yields a video list page.
        String channelCode = mUnSelectedChannels.remove(fromPosition);//从未选频道中移除
        mSelectedChannels.add(toPosition, channelCode);
        mChannelFragments.add(newChannelFragment(channelCode, channelCode.equals("video")));
    }

    @Override
    public void onMoveToOtherChannel(int fromPosition, int toPosition) {
        // The same fromPosition removes both the title and its page.
        String channelCode = mSelectedChannels.remove(fromPosition);
        mUnSelectedChannels.add(toPosition, channelCode);
        mChannelFragments.remove(fromPosition);
    }

    /**
     * 列表中item移动
     */
    private void listMove(List list, int fromPosition, int toPosition) {
        // For [A, B, C] moved from 0 to 2: removing A gives [B, C], then adding at 2 gives [B, C,
        // A]; toPosition counts positions after the removal.
        Object item = list.get(fromPosition);
        list.remove(fromPosition);
        list.add(toPosition, item);
    }

    @Override
    public void onGetNewsChannelListSuccess(List<String> channels) {
        // Content is shown first; an empty result then switches to the empty state and builds no
        // pager.
        mStateView.showContent();
        if (ListUtils.isEmpty(channels)) {
            mStateView.showEmpty();
        } else {
            // Both helpers append to the existing lists instead of replacing them.
            initChannelData(channels);

            initChannelFragments(channels);

            mChannelPagerAdapter = new ChannelPagerAdapter(mChannelFragments, mSelectedChannels, getChildFragmentManager());
            mVpContent.setAdapter(mChannelPagerAdapter);
            // A limit equal to the channel count keeps every page's fragment alive instead of
            // recreating pages that scroll out of reach.
            mVpContent.setOffscreenPageLimit(mSelectedChannels.size());
            initIndictor();

            mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    @Override
    public void onError() {
        // Any presenter error offers retry, which reruns loadData from the location check.
        mStateView.showRetry();
    }

    @Override
    public void onLocationSuccess() {
        // After a successful location, ApiRetrofit is reset with the context before the token
        // check goes on.
        ApiRetrofit.resetAPiRetrofit(mContext);
        getTokenOrNews();
    }

    @Override
    public void onLocationFail() {
        //定位失败也获取
        getTokenOrNews();
    }

    @Override
    public void onGetTokenSuccess() {
        // The activity is passed as context here, while loadData passes mContext.
        mPresenter.getCategoryList(getActivity());
    }

    @Override
    public void onGetTokenFaile() {
        // A token failure shows the empty state rather than the retry state used by onError.
        mStateView.showEmpty();
    }


    private void getTokenOrNews() {
        // The same token test as in loadData, reached once the location step has ended either way.
        if (TextUtils.isEmpty(NewsPreUtils.getToken(mContext)) || !TimeUtils.isTokenValidity(mContext)) {
            //重新获取token
            mPresenter.getToken();
        } else {
            //直接获取新闻栏目
            mPresenter.getCategoryList(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_operation) {
            // The dialog receives both lists and reports each edit through this fragment's
            // OnChannelListener methods.
            ChannelDialogFragment channelDialogFragment = ChannelDialogFragment.newInstance(mSelectedChannels, mUnSelectedChannels);
            channelDialogFragment.setOnChannelListener(this);
            channelDialogFragment.show(getChildFragmentManager(), "CHANNEL");
            // The dismiss listener is attached after show(), on the same dialog instance.
            channelDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // On dismiss the pager and the tab row are refreshed from the edited lists, and
                    // both lists are saved as JSON under the keys the dialog session changed.
                    if (mChannelPagerAdapter == null) {
                        // The adapter is null if the dialog opens before channels load or after an
                        // empty response; then nothing is refreshed or saved.
                        return;
                    }
                    mChannelPagerAdapter.notifyDataSetChanged();
                    magicIndicator.getNavigator().notifyDataSetChanged();
                    // The page limit is raised or lowered to match the edited channel count.
                    mVpContent.setOffscreenPageLimit(mSelectedChannels.size());
                    NewsPreUtils.putString(mContext, "selectedChannelJson", mGson.toJson(mSelectedChannels));
                    NewsPreUtils.putString(mContext, "unselectChannelJson", mGson.toJson(mUnSelectedChannels));
                }
            });
        }
    }

    /**
     * Like the scroll listener, this reaches only fragments built after it is set.
     */
    public void setActionListener(INewsActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public void onRetryClick() {
        // Restarts the whole chain, including the location check.
        loadData();
    }
}
