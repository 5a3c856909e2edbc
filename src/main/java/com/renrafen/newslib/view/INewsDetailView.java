package com.renrafen.newslib.view;

import com.renrafen.newslib.model.entity.NewsDetail;
import com.renrafen.newslib.model.response.CommentResponse;

public interface INewsDetailView {
    void onGetCommentSuccess(CommentResponse response);

    void onGetNewsDetailSuccess(NewsDetail detail);

    void onError();
}
