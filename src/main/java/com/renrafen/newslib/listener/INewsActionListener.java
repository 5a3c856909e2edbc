/*
 * Callback for a tap on a news item in a channel and for leaving its detail.
 */
package com.renrafen.newslib.listener;

import com.renrafen.newslib.model.entity.News;

public interface INewsActionListener {
    void onNewsItemClick(String channel, News news);

    void onNewsDetailBack();
}
