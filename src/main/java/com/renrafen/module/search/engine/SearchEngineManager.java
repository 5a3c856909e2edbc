/*
 * Reads the current engine's id again on each call from the shared preferences that
 * BaseSearchEngine.activate writes, so a switch of engine takes effect with no notice to this
 * singleton. A query takes that engine's suggestions and wraps each one as a NetSearchResult, up
 * to the count SearchBundles gives.
 */
package com.renrafen.module.search.engine;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.provider.SearchProvider;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;
import com.renrafen.module.search.suggest.BingSuggestEngine;
import com.renrafen.module.search.suggest.DefaultGoogleSuggestEngine;
import com.renrafen.module.search.suggest.GoogleSuggestEngine;
import com.renrafen.module.search.suggest.YahooSuggestEngine;
import com.renrafen.module.search.suggest.YandexSuggestEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The web-suggestion provider (id 4): holds the engines the user can choose and answers a query with
 * the current engine's suggestions. Until an engine is activated the default Google engine is
 * current.
 */
public class SearchEngineManager extends SearchProvider {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SearchEngineManager instance;
    private final BaseSearchEngine defaultEngine;
    private final List<BaseSearchEngine> engines = new ArrayList<>();

    public static SearchEngineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchEngineManager.class) {
                if (instance == null) {
                    // The application context goes to the constructor, which hands it to every
                    // engine built there.
                    instance = new SearchEngineManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SearchEngineManager(Context context) {
        super(context, 4, null);
        setHeader(new SearchSection.SearchEntry(4, "Search Web", null, 0));
        // The default engine is kept out of the list, so getEngines never offers it; it is only
        // the fallback.
        defaultEngine = new DefaultGoogleSuggestEngine(context);
        engines.add(new GoogleSuggestEngine(context));
        engines.add(new YahooSuggestEngine(context));
        engines.add(new BingSuggestEngine(context));
        engines.add(new YandexSuggestEngine(context));
    }

    public List<SearchEngine> getEngines(Context context) {
        // A copy, so callers cannot add to or remove from the engine list.
        return new ArrayList<SearchEngine>(engines);
    }

    public SearchEngine getCurrentEngine(Context context) {
        return findEngine(context);
    }

    private BaseSearchEngine findEngine(Context context) {
        // With nothing stored, the id is the default engine's. The loop then matches nothing,
        // because that engine is not in the list, and the default engine is returned; a stored id
        // that matches no engine falls back the same way.
        int id = context.getSharedPreferences(BaseSearchEngine.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(BaseSearchEngine.KEY_CURRENT_ENGINE, defaultEngine.getId());
        for (BaseSearchEngine engine : engines) {
            if (engine.getId() == id) {
                return engine;
            }
        }
        return defaultEngine;
    }

    @Override
    protected List<SearchItem> queryResults(Context context, String query, Bundle extras) {
        int maxStart = SearchBundles.getMaxStart(context, extras, this);
        List<SearchItem> results = new ArrayList<>();
        for (String keyword : findEngine(context).getKeywords(context, query, extras)) {
            // The check comes before adding, so at most maxStart results are kept: with maxStart 3
            // and 8 suggestions, 3 come back, and with 0, none do.
            if (results.size() >= maxStart) {
                break;
            }
            results.add(new NetSearchResult(getProviderId(), keyword));
        }
        return results;
    }
}
