package com.renrafen.module.search.engine;

import android.content.Context;

/**
 * A web search engine: its id (0 default Google, 1 Google, 2 Yahoo, 3 Bing, 4 Yandex), a name, the
 * result page URL for a keyword, and making it the current engine.
 */
public interface SearchEngine {
    int getId();

    String getName();

    String encodeKeyword(Context context, String keyword);

    void activate(Context context);
}
