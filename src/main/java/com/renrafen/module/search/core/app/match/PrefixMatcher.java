/*
 * Matches apps whose label starts with the query, ignoring case, and returns them with the matched
 * prefix wrapped in a font tag of the highlight color. It handles the cap, color and interceptor
 * the same way as the other app matchers. It is the first matcher AppSearchProvider runs, so its
 * hits come first.
 */
package com.renrafen.module.search.core.app.match;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.core.app.AppSearchResult;
import com.renrafen.module.search.core.app.ResultInterceptor;
import com.renrafen.module.search.core.app.SearchMatcher;
import com.renrafen.module.search.results.SearchItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrefixMatcher implements SearchMatcher {
    @Override
    public List<SearchItem> match(Context context, List<AppEntry> appList, String query, int providerId, Bundle bundle) {
        List<SearchItem> items = new ArrayList<>();
        String highColor = SearchBundles.getHighlightColor(bundle, SearchManager.getInstance(context).getHighlightColor());
        ResultInterceptor interceptor = AppSearchProvider.getResultInterceptor();
        int maxStart = SearchBundles.getMaxStart(context, bundle, AppSearchProvider.class);
        for (Iterator<AppEntry> iterator = appList.iterator(); iterator.hasNext(); ) {
            AppEntry app = iterator.next();
            StringBuilder stringBuilder = new StringBuilder();
            // The cap is checked before each entry, so no more than maxStart results are
            // collected.
            if (items.size() >= maxStart) {
                break;
            }
            // Null entries, null labels and empty labels are skipped rather than failing the scan.
            if (app == null) {
                continue;
            }
            CharSequence label = app.getLabel();
            if (label == null) {
                continue;
            }
            String name = label.toString();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String lowerName = name.toLowerCase();
            // The query is lowercased again on each pass; once it is lowercase it stays the same,
            // so every pass compares the same text.
            query = query.toLowerCase();
            if (TextUtils.isEmpty(lowerName) || TextUtils.isEmpty(query) || !lowerName.startsWith(query)) {
                continue;
            }
            // After the startsWith test this index is always 0, so the escaped leading part is
            // empty. Example: "Camera" with query "ca" gives "<font color='#FF0000'>Ca</font>mera"
            // with the default color.
            int startIndex = lowerName.indexOf(query);
            stringBuilder.append(TextUtils.htmlEncode(name.substring(0, startIndex)));
            stringBuilder.append("<font color='").append(highColor).append("'>");
            stringBuilder.append(TextUtils.htmlEncode(name.substring(startIndex, startIndex + query.length())));
            stringBuilder.append("</font>");
            stringBuilder.append(TextUtils.htmlEncode(name.substring(startIndex + query.length())));

            AppSearchResult result = new AppSearchResult(providerId, name, stringBuilder.toString(),
                    null, null, null, app.getApplicationInfo().packageName, app);

            if(interceptor == null || !interceptor.intercept(context, result)) {
                result.setIcon(app.getIcon(context.getResources().getDisplayMetrics().densityDpi));
            }

            items.add(result);
        }
        return items;
    }
}
