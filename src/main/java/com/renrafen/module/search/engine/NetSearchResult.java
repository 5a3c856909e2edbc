package com.renrafen.module.search.engine;

import com.renrafen.module.search.results.SearchItem;

/**
 * One web suggestion; its title is the suggested text.
 */
public class NetSearchResult extends SearchItem {

    public NetSearchResult(int providerId, String keyword) {
        super(providerId, keyword, null, null, null, null);
    }
}
