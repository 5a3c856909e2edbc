/*
 * Loads the news channel (category) list, fetches a token when none is stored, and starts a
 * location lookup, reporting to an INewsChannelListView. Outcomes are logged through
 * AutoTestManger.logEvent. getCategoryList subscribes to the channel request and then, in the same
 * call, to a token request if the stored token is empty, so the two requests can be in flight
 * together. Token results are saved to NewsPreUtils as the token, its expiry value and the fetch
 * time in milliseconds.
 */
package com.renrafen.newslib.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.listener.ILocationListener;
import com.renrafen.newslib.model.response.ChannelResponse;
import com.renrafen.newslib.model.response.TokenResponse;
import com.renrafen.newslib.ui.base.BasePresenter;
import com.renrafen.newslib.utils.AndroidDeviceID;
import com.renrafen.newslib.utils.LocationUtils;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.view.INewsChannelListView;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class NewsMainPresenter extends BasePresenter<INewsChannelListView> {


    /**
     * Set to the current time in seconds on the first getCategoryList call. After that it keeps
     * that value, because nothing here resets it.
     */
    private long lastTime;

    public NewsMainPresenter(INewsChannelListView mView, Context context) {
        super(mView, context);

    }

    /**
     * The context argument is used only for resetLocationInfo; every other call uses mContext.
     */
    public void getCategoryList(final Context context) {
        if (0 == lastTime) {
            lastTime = System.currentTimeMillis() / 1000;
        }

        addSubscription(ApiRetrofit.getInstance(mContext).getApiService().getChannelList("nr"), new Subscriber<ChannelResponse>() {
            @Override
            public void onSubscribe(Subscription subscription) {

            }

            @Override
            public void onNext(ChannelResponse channelResponse) {
                // If data is present, the view gets the categories. If data is null and ret is
                // 2000, the location info is reset. Any other response, including a null one,
                // produces no view callback.
                if (channelResponse != null) {
                    if (channelResponse.getData() != null) {
                        mView.onGetNewsChannelListSuccess(channelResponse.getData().getCategory());
                        // The log message includes the category list's toString output.
                        AutoTestManger.logEvent(mContext, "新闻获取频道列表成功" + channelResponse.getData().getCategory().toString());
                    } else if (channelResponse.getRet() == 2000) {
                        Log.d("xzq", "NewsMainPresenter: 重置定位信息");
                        NewsPreUtils.resetLocationInfo(context);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    mView.onError();
                }
                AutoTestManger.logEvent(mContext, "新闻获取频道列表失败");
            }

            @Override
            public void onComplete() {

            }
        });

        // This check runs right after the channel request is subscribed, without waiting for its
        // result. TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(NewsPreUtils.getToken(mContext))) {
            getToken();
        }
    }

    /**
     * 获取token
     **/
    public void getToken() {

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
                if (tokenResponse == null || tokenResponse.getData() == null) {
                    return;
                }
                // The token is read once and then reused for both the log entry and the saved
                // value.
                String token = tokenResponse.getData().getToken();
                AutoTestManger.logEvent(mContext, "获取token成功" + token);
                NewsPreUtils.saveToken(mContext, token);
                NewsPreUtils.saveTokenExpiresIn(mContext, tokenResponse.getData().getExpires_in());
                // The fetch time is saved in milliseconds, unlike lastTime, which is in seconds.
                NewsPreUtils.saveLastTokenTime(mContext, System.currentTimeMillis());
                if (mView != null) {
                    mView.onGetTokenSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    // On failure the view is notified first, and then the failure is logged
                    // whether or not a view is attached.
                    mView.onGetTokenFaile();
                }
                AutoTestManger.logEvent(mContext, "新闻获取token失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void location() {
        // Location results go only to the view, and only while mView is non-null.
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
