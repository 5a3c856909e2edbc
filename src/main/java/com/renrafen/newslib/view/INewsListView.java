package com.renrafen.newslib.view;

import com.renrafen.newslib.model.entity.News;

import java.util.List;

public interface INewsListView {
    void onGetNewsListSuccess(List<News> list, String message, int code);

    void onError();

    void onGetTokenSuccess();

    void onGetTokenFail();

    void onLocationSuccess();

    void onLocationFail();
}
