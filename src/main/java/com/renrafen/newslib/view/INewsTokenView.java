package com.renrafen.newslib.view;

public interface INewsTokenView {
    void onGetTokenSuccess();

    void onGetTokenError();
}
