package com.renrafen.module.search.engine;

import android.content.Context;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of the suggestion engines: subclasses fetch the suggestions for a query and put their result
 * page address before the encoded keyword.
 */
public abstract class BaseSearchEngine implements SearchEngine {
    static final String PREFS_NAME = "search_engine";
    static final String KEY_CURRENT_ENGINE = "current_engine_id";

    public BaseSearchEngine(Context context) {
    }

    /**
     * Called on a worker thread; returns the suggestions, empty when there are none.
     */
    protected abstract List<String> getKeywords(Context context, String query, Bundle requestParam);

    @Override
    public String encodeKeyword(Context context, String keyword) {
        try {
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return keyword;
        }
    }

    @Override
    public abstract int getId();

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void activate(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_CURRENT_ENGINE, getId()).apply();
    }
}
