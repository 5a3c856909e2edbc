package com.renrafen.newslib.push;

import com.renrafen.newslib.model.entity.News;

/**
 * Hears what becomes of the news push: shown, tapped, or removed (removeReason is one of
 * NewsPushManager's REMOVE_ values).
 */
public interface NewsPushListener {
    void onNewsPushShow(News news);

    void onNewsPushClick(News news);

    void onNewsPushRemove(News news, int removeReason);
}
