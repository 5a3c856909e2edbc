package com.renrafen.newslib.view;

import java.util.List;

public interface INewsChannelListView {
    void onGetNewsChannelListSuccess(List<String> channels);

    void onError();

    void onLocationSuccess();

    void onLocationFail();

    void onGetTokenSuccess();

    void onGetTokenFaile();
}
