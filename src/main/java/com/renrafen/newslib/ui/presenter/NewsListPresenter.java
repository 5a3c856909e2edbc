/*
 * Loads a channel's news list, requests a device token and starts a location lookup, reporting
 * each outcome to an INewsListView. The time of the last fetch is stored per channel code in
 * NewsPreUtils, in seconds. Each list response has its video items removed and is handed to a
 * ViolationWordsNewsHandle before the view sees it. A response ret of 2000 also clears the stored
 * location info. Token responses save the token, its expiry value and the fetch time, in
 * milliseconds, to NewsPreUtils.
 */
package com.renrafen.newslib.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.listener.ILocationListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.model.response.NewsResponse;
import com.renrafen.newslib.model.response.TokenResponse;
import com.renrafen.newslib.ui.base.BasePresenter;
import com.renrafen.newslib.utils.AndroidDeviceID;
import com.renrafen.newslib.utils.INewsHandle;
import com.renrafen.newslib.utils.LocationUtils;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.utils.ViolationWordsNewsHandle;
import com.renrafen.newslib.view.INewsListView;

import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class NewsListPresenter extends BasePresenter<INewsListView> {

    /**
     * Holds the last fetch time in seconds since the epoch. It is reloaded from preferences at the
     * start of each getNewsList call and replaced with the current time on each successful
     * response.
     */
    private long lastTime;
    /**
     * Created once in the constructor, and given every video-filtered list before that list
     * reaches the view.
     */
    private INewsHandle mNewsHandle;

    public NewsListPresenter(INewsListView mView, Context context) {
        super(mView, context);
        mNewsHandle = new ViolationWordsNewsHandle();
    }

    public void getNewsList(String channelCode) {
        // Mode 3 is the default, and it selects the API overload that takes no mode argument.
        getNewsList(channelCode, 3);
    }

    /**
     * 获取新闻列表
     *
     * @param channelCode
     */
    public void getNewsList(final String channelCode, int mode) {
        // The preference key is the channel code itself. A stored 0 means the channel has never
        // been fetched, so lastTime falls back to the current time in seconds.
        lastTime = NewsPreUtils.getLong(mContext, channelCode, 0);
        if (0 == lastTime) {
            lastTime = System.currentTimeMillis() / 1000;
        }

        // Mode 3 calls getNewsList(channelCode, "nr"). Any other mode, for example 1, is passed on
        // as a third argument.
        addSubscription(mode == 3
                ? ApiRetrofit.getInstance(mContext).getApiService().getNewsList(channelCode, "nr")
                : ApiRetrofit.getInstance(mContext).getApiService().getNewsList(channelCode, "nr", mode),
                new Subscriber<NewsResponse>() {


            @Override
            public void onSubscribe(Subscription subscription) {

            }

            @Override
            public void onNext(NewsResponse newsResponse) {
                // The timestamp is saved before filtering, so a response that filtering empties
                // still counts as a fetch.
                lastTime = System.currentTimeMillis() / 1000;
                NewsPreUtils.putLong(mContext, channelCode, lastTime);

                List<News> newsList = newsResponse.data;
                // 过滤视频
                Iterator<News> iterator = newsList.iterator();
                while (iterator.hasNext()) {
                    News news = iterator.next();
                    if (news.has_video) {
                        iterator.remove();
                    }
                }

                // The handler gets the list that is already filtered; its second argument is null.
                mNewsHandle.handle(newsList, null);

                // mView is checked because the view may be gone by the time the response arrives.
                if (mView != null) {
                    // The message and ret are passed along with the list, so the view can react to
                    // the server's status code.
                    mView.onGetNewsListSuccess(newsList, newsResponse.message, newsResponse.ret);
                }

                // This check runs after the view has already received the list.
                if (newsResponse.ret == 2000) {
                    Log.d("xzq", "NewsListPresenter: 重置定位信息");
                    NewsPreUtils.resetLocationInfo(mContext);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    mView.onError();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取token
     **/
    public void getToken() {

        // The raw ANDROID_ID is sent alongside AndroidDeviceID.getAndroidId. The screen resolution
        // fills two separate parameters.
        String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        addSubscription(ApiRetrofit.getInstance(mContext)
                .getApiService()
                .getToken(
                        AndroidDeviceID.getAndroidId(mContext),
                        androidID,
                        AndroidDeviceID.getVersionName(mContext),
                        Build.MODEL,
                        AndroidDeviceID.getScreenResolution(mContext),
                        AndroidDeviceID.getScreenResolution(mContext)), new Subscriber<TokenResponse>() {

            @Override
            public void onSubscribe(Subscription subscription) {

            }

            @Override
            public void onNext(TokenResponse tokenResponse) {
                // A null response or null data returns without calling either the success or the
                // fail callback on the view.
                if (tokenResponse == null || tokenResponse.getData() == null) {
                    return;
                }

                NewsPreUtils.saveToken(mContext, tokenResponse.getData().getToken());
                NewsPreUtils.saveTokenExpiresIn(mContext, tokenResponse.getData().getExpires_in());
                // This time is stored in milliseconds, unlike lastTime, which is in seconds.
                NewsPreUtils.saveLastTokenTime(mContext, System.currentTimeMillis());
                if (mView != null) {
                    mView.onGetTokenSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    mView.onGetTokenFail();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void location() {
        // Location results are only forwarded to the view, and only while mView is non-null.
        LocationUtils.location(mContext, new ILocationListener() {
            @Override
            public void onLocationSuccess() {
                if (mView != null) {
                    mView.onLocationSuccess();
                }
            }

            @Override
            public void onLocationFail() {
                if (mView != null) {
                    mView.onLocationFail();
                }
            }
        });
    }
}
