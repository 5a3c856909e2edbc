package com.renrafen.newslib;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.newslib.api.ApiRetrofit;
import com.renrafen.newslib.listener.IGetNewsListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.presenter.NewsListPresenter;
import com.renrafen.newslib.utils.NewsPreUtils;
import com.renrafen.newslib.utils.TimeUtils;
import com.renrafen.newslib.view.INewsListView;

import java.util.List;

/**
 * The latest news for views outside the feed (the news card, the news push): the next page of the
 * recommended channel, reached the way the feed reaches it (location when no region is stored,
 * then a token when none is valid). The answer comes on the main thread.
 */
public class NewsManager {

    public static void getNews(Context context, IGetNewsListener listener) {
        new NewsLoader(context.getApplicationContext(), listener).load();
    }

    private static class NewsLoader implements INewsListView {
        private final Context mContext;
        private final IGetNewsListener mListener;
        private final NewsListPresenter mPresenter;
        private final String mChannelCode;

        NewsLoader(Context context, IGetNewsListener listener) {
            mContext = context;
            mListener = listener;
            mPresenter = new NewsListPresenter(this, context);
            mChannelCode = context.getString(R.string.recommended_default);
        }

        void load() {
            if (TextUtils.isEmpty(NewsPreUtils.getLocationRegion(mContext))) {
                mPresenter.location();
            } else {
                getTokenOrNews();
            }
        }

        private void getTokenOrNews() {
            if (TextUtils.isEmpty(NewsPreUtils.getToken(mContext)) || !TimeUtils.isTokenValidity(mContext)) {
                mPresenter.getToken();
            } else {
                mPresenter.getNewsList(mChannelCode);
            }
        }

        @Override
        public void onGetNewsListSuccess(List<News> list, String message, int code) {
            // 1001 and 1004: the token has expired
            if (code == 1004 || code == 1001) {
                mPresenter.getToken();
            } else {
                mListener.onGetNewsSuccess(list);
            }
        }

        @Override
        public void onError() {
            mListener.onGetNewsError();
        }

        @Override
        public void onGetTokenSuccess() {
            mPresenter.getNewsList(mChannelCode);
        }

        @Override
        public void onGetTokenFail() {
            mListener.onGetNewsError();
        }

        @Override
        public void onLocationSuccess() {
            ApiRetrofit.resetAPiRetrofit(mContext);
            getTokenOrNews();
        }

        @Override
        public void onLocationFail() {
            getTokenOrNews();
        }
    }
}
