/*
 * Receives the outcome of a news load: the news list, or a bare error.
 */
package com.renrafen.newslib.listener;

import com.renrafen.newslib.model.entity.News;

import java.util.List;

public interface IGetNewsListener {
    void onGetNewsSuccess(List<News> news);

    void onGetNewsError();
}
