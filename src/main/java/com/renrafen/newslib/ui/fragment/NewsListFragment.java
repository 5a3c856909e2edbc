/*
 * Shows one channel's news or video items as a paged, pull-to-refresh list and inserts native-ad
 * placeholder rows into it. initView wires the refresh layout and scroll tracking, initData reads
 * the channel code, the video flag and the ad ids, and initListener picks the adapter that draws
 * mNewsList. Initial load, retry and load-more first run a location lookup when no region is
 * stored, then the token step, then getNewsList; pull-to-refresh calls getNewsList directly.
 * onGetNewsListSuccess merges each page into mNewsList, counts pages in currentPage, and per page
 * either requests ads into the static AdPool or takes a slot from it.
 */
package com.renrafen.newslib.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.newslib.R;
import com.renrafen.newslib.ad.AdPool;
import com.renrafen.newslib.ad.AdView;
import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.listener.INewsActionListener;
import com.renrafen.newslib.listener.INewsScrollListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.activity.WebViewActivity;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.renrafen.newslib.ui.adapter.VideoListAdapter;
import com.renrafen.newslib.ui.base.BaseFragment;
import com.renrafen.newslib.ui.presenter.NewsListPresenter;
import com.renrafen.newslib.ui.view.StateView;
import com.renrafen.newslib.uikit.TipView;
import com.renrafen.newslib.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.renrafen.newslib.uikit.refreshlayout.BGANormalRefreshViewHolder;
import com.renrafen.newslib.uikit.refreshlayout.BGARefreshLayout;
import com.renrafen.newslib.utils.ListUtils;
import com.renrafen.newslib.utils.NetWorkUtils;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.utils.TextRenderUtil;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.utils.UIUtils;
import com.renrafen.newslib.view.INewsListView;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsListFragment extends BaseFragment<NewsListPresenter> implements StateView.OnRetryClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, INewsListView, BaseQuickAdapter.RequestLoadMoreListener {

    private static final String TAG = NewsListFragment.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private PowerfulRecyclerView mRvNews;
    private TipView mTipView;
    /**
     * Every change to mNewsList below is followed by a notify call so this adapter redraws.
     */
    protected BaseQuickAdapter mNewsAdapter;
    /**
     * Rows on screen: real items plus empty News objects with isAD set, which mark ad slots; click
     * positions index straight into this list.
     */
    private List<News> mNewsList = new ArrayList<>();
    private boolean isClickTabRefreshing;
    private String mChannelCode;
    private FrameLayout mFlContent;
    private RotateAnimation mRotateAnimation;
    /**
     * Count of pages delivered since the last pull-to-refresh; 0 means the next result is treated
     * as a first page, and its parity chooses the ad handling.
     */
    private int currentPage = 0;

    private INewsScrollListener mScrollListener;
    /**
     * Running sum of vertical scroll deltas, passed on to mScrollListener; refreshing does not
     * reset it.
     */
    private int scrollY;

    /**
     * Lets only the first ad loaded after a start or refresh add a row; pull-to-refresh sets it
     * back to true.
     */
    private boolean isFirstLoadAd = true;

    /**
     * Both ids come from preferences; if either is empty, loadAdData requests nothing.
     */
    private String adAppId;
    private String adUnitId;

    private boolean isVideoList;


    public NewsListFragment() {

    }

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter(this, getActivity().getApplicationContext());
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public View getStateViewRoot() {
        return mFlContent;
    }

    @Override
    public void initView(View view) {
        mTipView = view.findViewById(R.id.tip_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mFlContent = view.findViewById(R.id.fl_content);
        mRvNews = view.findViewById(R.id.rv_news);
        mRefreshLayout.setDelegate(this);
        // Span count 1 gives a single column.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(mContext, R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(mContext, R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(mContext, R.string.refresh_ing_text));
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Paging is not driven by the refresh layout: onBGARefreshLayoutBeginLoadingMore returns
        // false, and the adapter's load-more listener fetches the next page.
        mRefreshLayout.shouldHandleRecyclerViewLoadingMore(mRvNews);

        initScrollListener();
    }

    private void initScrollListener() {
        mRvNews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is signed, so scrolling back up lowers the total.
                scrollY += dy;
                if (mScrollListener != null) {
                    mScrollListener.scrollY(scrollY);
                }
            }
        });
    }

    @Override
    public void initData() {
        // getArguments() must be non-null here, or this line throws.
        mChannelCode = getArguments().getString("channelCode");
        isVideoList = getArguments().getBoolean("isVideoList", false);
        adAppId = NewsPreUtils.getAdAppid(mContext);
        adUnitId = NewsPreUtils.getAdUnitid(mContext);
        mStateView.setOnRetryClickListener(this);
    }

    @Override
    public void initListener() {
        if (isVideoList) {
            // Both adapters are built over the same mNewsList instance that the callbacks below
            // mutate.
            mNewsAdapter = new VideoListAdapter(mNewsList);
        } else {
            mNewsAdapter = new NewsListAdapter(mChannelCode, mNewsList);
        }

        mRvNews.setAdapter(mNewsAdapter);
        mNewsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                News news = mNewsList.get(position);
                // Marks the item as viewed; notifyItemChanged after the launch redraws that row.
                news.isViewed = true;
                if (mActionListener != null) {
                    mActionListener.onNewsItemClick(mChannelCode, news);
                }
                // The fragment is passed in, and onActivityResult checks for
                // WebViewActivity.REQUEST_CODE to report the return from the detail page.
                WebViewActivity.launchActivity(NewsListFragment.this, news.article_url, news.title);
                mNewsAdapter.notifyItemChanged(position);
            }
        });

        mNewsAdapter.setEnableLoadMore(true);
        mNewsAdapter.setOnLoadMoreListener(this, mRvNews);
    }



    public void setScrollListener(INewsScrollListener listener) {
        this.mScrollListener = listener;
    }

    private void loadAdData() {
        // An ad is requested when the pool is null, holds fewer than 4 ads, or an ad click set
        // needLoadNewAd; a pool of exactly 4 with no flag makes this a no-op.
        if (AdPool.adViews == null || AdPool.adViews.size() < 4 || AdPool.needLoadNewAd) {
            if (AdPool.needLoadNewAd) {
                Log.d(TAG, "重新请求广告: ");
            }
            String adUnitkey = adUnitId;
            String adAppid = adAppId;
            if (TextUtils.isEmpty(adAppid) || TextUtils.isEmpty(adUnitkey)) {
                return;
            }
            // Inflated with mRvNews as parent but not attached, so it gets layout params; it
            // becomes the parent for the SDK ad view.
            final LinearLayout adContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_container, mRvNews, false);
            // Maps the SDK's ad fields to view ids in include_item_ad, the same ids looked up
            // after loading.
            ViewIds viewIds = new ViewIds.Builder(R.layout.include_item_ad)
                    .setMainImageId(R.id.iv_ad_facebook_big_img)
                    .setIconImageId(R.id.iv_ad_facebook_icon)
                    .setPrivacyInformationIconImageId(R.id.iv_ad_facebook_adchoice)
                    .setCallToActionId(R.id.tv_ad_facebook_todo)
                    .setTextId(R.id.tv_ad_facebook_desc)
                    .setTitleId(R.id.tv_ad_facebook_title).build();
            NativeAdLoader loader = new NativeAdLoader(mContext.getApplicationContext(), adAppid, adUnitkey, viewIds, new NativeAdListener() {
                @Override
                public void onNativeAdRequest(BaseNativeAd baseNativeAd) {

                }

                @Override
                public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                    // The load finishes asynchronously, so the fragment may already be gone by
                    // then.
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    View adView = baseNativeAd.createAdView(adContainer);
                    TextView ctaView = adView.findViewById(R.id.tv_ad_facebook_todo);
                    ImageView mainImage = adView.findViewById(R.id.iv_ad_facebook_big_img);
                    TextView titleView = adView.findViewById(R.id.tv_ad_facebook_title);
                    TextView textView = adView.findViewById(R.id.tv_ad_facebook_desc);
                    titleView.setTypeface(TextRenderUtil.getTypeface(mContext, "Roboto-Black.ttf"));
                    textView.setTypeface(TextRenderUtil.getTypeface(mContext, "roboto_light.ttf"));
                    baseNativeAd.renderAdView(adView);
                    // Only the call-to-action and the main image are passed to prepare.
                    baseNativeAd.prepare(adView, Arrays.asList(new View[]{ctaView, mainImage}));
                    AdPool.addAdView(new AdView(adView));
                    // A first load that is not a reload after a click adds one ad row: with 10
                    // items it goes at index 3, with 2 items at index 1, and with an empty list at
                    // index 0.
                    if (isFirstLoadAd && !AdPool.needLoadNewAd) {
                        isFirstLoadAd = false;
                        //添加一个广告
                        if(mNewsList.size() >= 4) {
                            addAdItem(3);
                        } else {
                            addAdItem(Math.max(mNewsList.size()-1, 0));
                        }

                    }

                    // Clears the flag so later pages do not force another request while the pool
                    // is full.
                    if (AdPool.needLoadNewAd) {
                        AdPool.needLoadNewAd = false;
                    }
                }

                @Override
                public void onNativeAdFailed(String errorMsg) {

                }

                @Override
                public void onNativeAdClick(BaseNativeAd baseNativeAd) {
                    //点击广告时，返回的时候需要请求新的广告
                    AdPool.needLoadNewAd = true;
                }

                @Override
                public void onNativeAdImpression(BaseNativeAd baseNativeAd) {

                }
            });
            // Starts the request; the results come back through the listener above.
            loader.load();


        }
    }

    /**
     * pos must lie between 0 and the list size, or add throws.
     */
    private void addAdItem(int pos) {
        News newsInfo = new News();
        newsInfo.isAD = true;
        mNewsList.add(pos, newsInfo);
        mNewsAdapter.notifyDataSetChanged();
    }


    @Override
    protected void loadData() {
        // The loading state stays until a list result, an error, or a failed token step replaces
        // it.
        mStateView.showLoading();

        if (mContext != null && TextUtils.isEmpty(NewsPreUtils.getLocationRegion(mContext))) {
            mPresenter.location();
        } else {
            if (mPresenter != null) {
                mPresenter.getNewsList(mChannelCode);
            }
        }

    }

    @Override
    public void onGetNewsListSuccess(List<News> list, String message, int code) {
        // The list is requested again from onGetTokenSuccess; this early return leaves the refresh
        // spinner and the load-more state as they are.
        if (code == 1004 || code == 1001) {
            //token失效，重新获取token
            AutoTestManger.logEvent(mContext, "新闻token失效---开始重新获取");
            mPresenter.getToken();
            return;
        }

        // Ends the adapter's load-more footer before the result is applied.
        if (mNewsAdapter.isLoading()) {
            mNewsAdapter.loadMoreComplete();
        }
        // Four cases: nothing shown and nothing received gives the empty state; nothing shown but
        // data received shows content; rows shown but an empty page marks the end of load-more,
        // and during a refresh also shows a toast and leaves the old rows in place.
        if (ListUtils.isEmpty(mNewsList)) {
            if (ListUtils.isEmpty(list)) {
                mStateView.showEmpty();
                if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                    mRefreshLayout.endRefreshing();
                }
                return;
            } else {
                mStateView.showContent();
            }
        } else {
            if (ListUtils.isEmpty(list)) {
                mNewsAdapter.loadMoreEnd();
                if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                    mRefreshLayout.endRefreshing();
                    UIUtils.showToast(mContext, UIUtils.getString(mContext, R.string.no_news_now));
                }
                return;
            }
        }

        // list is known to be non-empty here, so reading index 0 is within bounds; a first item
        // without a title is dropped.
        if (TextUtils.isEmpty(list.get(0).title)) {
            list.remove(0);
        }
        // A refresh replaces the old rows, but only after the empty-result checks above, so an
        // empty refresh keeps what is shown.
        if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            mRefreshLayout.endRefreshing();
            mNewsList.clear();
        }
        mNewsList.addAll(mNewsList.size(), list);
        // On a first page, a placeholder goes at index 3 only if the pool already holds exactly 4
        // ads and the page has at least 4 items; loadAdData then returns at once unless a click
        // flagged a reload.
        if (currentPage == 0) {
            //加载初始广告
            if(AdPool.hasAdView() && AdPool.adViews.size() == 4 && list.size() >= 4) {
                News newsInfo = new News();
                newsInfo.isAD = true;
                mNewsList.add(3, newsInfo);
            }
            loadAdData();
        } else {

            //对于奇数页的需要加载广告数据
            if (currentPage % 2 == 1) {
                loadAdData();
            } else if (currentPage % 2 == 0) {
                //对于偶数页的，直接从广告池里面取一个广告添加进去
                if (AdPool.hasAdView()) {
                    News newsInfo = new News();
                    newsInfo.isAD = true;
                    if (list.size() >= 5) {
                        // Places the ad after the third new item: with 20 old rows and 20 new ones
                        // the size is 40, so the index is 40 - (20 - 3) = 23, the old 20 plus 3;
                        // pages of 1 to 4 items put it before the last row.
                        mNewsList.add(mNewsList.size() - (list.size() - 3), newsInfo);
                    } else {
                        mNewsList.add(mNewsList.size() - 1, newsInfo);
                    }
                }
            }

        }
        mNewsAdapter.notifyDataSetChanged();
        // Counted only on a page that reaches here; empty pages and token retries return earlier
        // and leave it unchanged.
        currentPage++;
        mTipView.show(message);
    }

    @Override
    public void onError() {
        // The retry screen appears only when nothing is shown; loadMoreFail lets the user retry
        // paging.
        mTipView.show();
        if (ListUtils.isEmpty(mNewsList)) {
            mStateView.showRetry();
        }
        if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            mRefreshLayout.endRefreshing();
        }
        if (mNewsAdapter.isLoading()) {
            mNewsAdapter.loadMoreFail();
        }
    }

    @Override
    public void onGetTokenSuccess() {
        if (mPresenter != null) {
            mPresenter.getNewsList(mChannelCode);
        }
    }

    @Override
    public void onGetTokenFail() {
        // No token means no list can be fetched, so the empty state replaces the loading view.
        mStateView.showEmpty();
    }

    @Override
    public void onLocationSuccess() {
        // The Retrofit client is rebuilt first so that later requests pick up the newly stored
        // location, then the list is fetched if the stored token is present and still valid,
        // otherwise a token is requested.
        ApiRetrofit.resetAPiRetrofit(mContext);
        if (!TextUtils.isEmpty(NewsPreUtils.getToken(mContext))
                && TimeUtils.isTokenValidity(mContext)) {
            if (mPresenter != null) {
                mPresenter.getNewsList(mChannelCode);
            }
        } else {
            mPresenter.getToken();
        }
    }

    @Override
    public void onLocationFail() {
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without network the spinner is stopped at once; otherwise the page counter and the
        // first-ad flag are reset so the result is handled as a first page.
        if (!NetWorkUtils.isNetworkAvailable(mActivity)) {
            mTipView.show();
            if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                mRefreshLayout.endRefreshing();
            }
        } else {
            isFirstLoadAd = true;
            currentPage = 0;
            if (mPresenter != null) {
                mPresenter.getNewsList(mChannelCode);
            }
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves paging to the adapter's load-more listener.
        return false;
    }

    @Override
    public void onLoadMoreRequested() {
        // Follows the same path as loadData but skips showLoading, so the rows stay visible while
        // the next page loads.
        if (mContext != null && TextUtils.isEmpty(NewsPreUtils.getLocationRegion(mContext))) {
            mPresenter.location();
        } else {
            if (mPresenter != null) {
                mPresenter.getNewsList(mChannelCode);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Told about item clicks and about returns from the detail page.
     */
    private INewsActionListener mActionListener;

    public void setActionListener(INewsActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mActionListener != null && requestCode == WebViewActivity.REQUEST_CODE) {
            mActionListener.onNewsDetailBack();
        }
    }

    @Override
    public void onRetryClick() {
        // Reruns the full first load, including showLoading and the location check.
        loadData();
    }

}
