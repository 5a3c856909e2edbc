/*
 * Fetches one news item's detail and its pages of comments through the shared Retrofit API
 * service, and passes each result to the INewsDetailView. Each request is registered with
 * BasePresenter's addSubscription together with an anonymous subscriber, which forwards either the
 * response or a bare error signal to mView.
 */
package com.renrafen.newslib.ui.presenter;

import android.content.Context;

import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.api.SubscriberCallBack;
import com.renrafen.newslib.model.entity.NewsDetail;
import com.renrafen.newslib.model.response.CommentResponse;
import com.renrafen.newslib.ui.base.BasePresenter;
import com.renrafen.newslib.view.INewsDetailView;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class NewsDetailPresenter extends BasePresenter<INewsDetailView> {

    public NewsDetailPresenter(INewsDetailView mView, Context context) {
        super(mView, context);
    }

    /**
     * page is 1-based and becomes an offset with a fixed limit of 20. For example, page 1 sends
     * offset "0" and page 3 sends offset "40", each with count "20"; both values are sent as
     * strings.
     */
    public void getComment(final String id, final String itemid, final int page) {
        addSubscription(ApiRetrofit.getInstance(mContext)
                .getApiService()
                .getComment(id, itemid, String.valueOf((page - 1) * 20), String.valueOf(20)), new Subscriber<CommentResponse>() {
            @Override
            public void onSubscribe(Subscription subscription) {
            }

            @Override
            public void onNext(CommentResponse response) {
                mView.onGetCommentSuccess(response);
            }

            @Override
            public void onError(Throwable e) {
                // The view's onError takes no arguments, so the exception details are only printed
                // here.
                e.printStackTrace();
                mView.onError();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Unlike getComment, results arrive through SubscriberCallBack's onSuccess and onError hooks
     * rather than directly through onNext and onError(Throwable).
     */
    public void getNewsDetail(String keyID) {
        addSubscription(ApiRetrofit.getInstance(mContext)
                .getApiService()
                .getNewsDetail(keyID), new SubscriberCallBack<NewsDetail>() {
            @Override
            protected void onSuccess(NewsDetail data) {
                mView.onGetNewsDetailSuccess(data);
            }

            @Override
            protected void onError() {
                mView.onError();
            }

            @Override
            public void onSubscribe(Subscription subscription) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
