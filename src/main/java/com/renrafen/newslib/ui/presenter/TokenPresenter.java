/*
 * Requests an access token using device identifiers, stores the token, its expiry value and the
 * fetch time in milliseconds through NewsPreUtils, and then notifies an INewsTokenView. The
 * request is registered with BasePresenter's addSubscription. A null response or null data ends
 * without any view callback.
 */
package com.renrafen.newslib.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.model.response.TokenResponse;
import com.renrafen.newslib.ui.base.BasePresenter;
import com.renrafen.newslib.utils.AndroidDeviceID;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.view.INewsTokenView;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class TokenPresenter extends BasePresenter<INewsTokenView> {

    public TokenPresenter(INewsTokenView mView, Context context) {
        super(mView, context);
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
                // Returning here leaves the view with neither onGetTokenSuccess nor
                // onGetTokenError.
                if (tokenResponse == null || tokenResponse.getData() == null) {
                    return;
                }

                NewsPreUtils.saveToken(mContext, tokenResponse.getData().getToken());
                NewsPreUtils.saveTokenExpiresIn(mContext, tokenResponse.getData().getExpires_in());
                // All three values are written before the view is told, so onGetTokenSuccess can
                // read them back from preferences.
                NewsPreUtils.saveLastTokenTime(mContext, System.currentTimeMillis());

                if (mView != null) {
                    mView.onGetTokenSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are not logged or printed here; the view gets only the error signal.
                if (mView != null) {
                    mView.onGetTokenError();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
