/*
 * Persists per-provider search switches and result caps, plus a search-bar hidden flag, in a
 * private preference table named "__launcher_search_config". Per-provider keys join a prefix with
 * the provider class's fully qualified name, so "open_search:" with AppSearchProvider gives
 * "open_search:com.renrafen.module.search.core.app.AppSearchProvider". Each per-provider reader
 * checks that its key exists before reading it, so the caller's default applies until a value has
 * been written.
 */
package com.renrafen.module.search.config;

import android.content.Context;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.module.search.provider.SearchProvider;

public class SearchConfig extends AbsConfigSharedPreference {

    /**
     * Both prefixes are joined with Class.getName(), so renaming or moving a provider class makes
     * its stored values unreachable.
     */
    private String maxStartKey = "max_start:";
    private String openSearchKey = "open_search:";
    private String hideSearchBarKey = "hide_search_bar";
    private String resetSearchBarKey = "reset_search_bar";

    public SearchConfig(Context context) {
        super(context);
    }

    @Override
    protected String getTabName(Context context) {
        return "__launcher_search_config";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * A null provider is ignored here and in the other setters, so stored values stay untouched.
     */
    public void enableSearchFor(Context context, Class<? extends SearchProvider> provider) {
        if(provider != null) {
            setConfig(context, openSearchKey + provider.getName(), true);
        }
    }

    public void disableSearchFor(Context context, Class<? extends SearchProvider> provider) {
        if(provider != null) {
            setConfig(context, openSearchKey + provider.getName(), false);
        }
    }

    /**
     * A null provider yields false even when defaultValue is true; a real provider with no stored
     * flag yields defaultValue.
     */
    public boolean isSearchEnabledFor(Context context, Class<? extends SearchProvider> provider, boolean defaultValue) {
        boolean isOpen = defaultValue;
        if(provider == null) {
            isOpen = false;
        } else {
            String keys = openSearchKey + provider.getName();
            if(contains(context, keys)) {
                isOpen = getConfig(context, keys, defaultValue);
            }
        }
        return isOpen;
    }

    public void setMaxStartCount(Context context, Class<? extends SearchProvider> provider, int count) {
        if(provider != null) {
            setConfig(context, maxStartKey + provider.getName(), count);
        }
    }

    /**
     * Returns defaultValue for a null provider or for a provider that has never been given a cap.
     */
    public int getMaxStartCount(Context context, Class<? extends SearchProvider> provider, int defaultValue) {
        int max = defaultValue;
        if(provider != null) {
            String keys = maxStartKey + provider.getName();
            if(contains(context, keys)) {
                max = getConfig(context, keys, defaultValue);
            }
        }
        return max;
    }

    public boolean isSearchBarHidden(Context context) {
        return getConfig(context, hideSearchBarKey, false);
    }

    public void setSearchBarHidden(Context context, boolean hidden) {
        setConfig(context, hideSearchBarKey, hidden);
    }
}
