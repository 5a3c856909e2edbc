/*
 * Strategy that scans apps for a query and returns highlighted results tagged with providerId;
 * AppSearchProvider runs several of them in order.
 */
package com.renrafen.module.search.core.app;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.module.search.results.SearchItem;

import java.util.List;

public interface SearchMatcher {
    List<SearchItem> match(Context context, List<AppEntry> appList, String query, int providerId, Bundle bundle);
}
