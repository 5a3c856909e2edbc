/*
 * Matches apps whose label contains the query anywhere, ignoring case, and builds an HTML title
 * with the matched span wrapped in a font tag of the highlight color. A color in the bundle takes
 * precedence over the manager's shared one, and the bundle's cap stops the scan once reached. The
 * interceptor decides whether the entry's own icon is loaded.
 */
package com.renrafen.module.search.core.app.match;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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

public class ContainsMatcher implements SearchMatcher {
    @Override
    public List<SearchItem> match(Context context, List<AppEntry> appList, String query, int providerId, Bundle bundle) {
        List<SearchItem> items = new ArrayList<>();
        String color = SearchBundles.getHighlightColor(bundle, SearchManager.getInstance(context).getHighlightColor());
        int maxStart = SearchBundles.getMaxStart(context, bundle, AppSearchProvider.class);
        ResultInterceptor interceptor = AppSearchProvider.getResultInterceptor();
        Iterator<?> iterator = appList.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            Log.d("TIME_ERROR_S", getClass().getSimpleName() + "_START" + " : " + System.currentTimeMillis());
            if (stringBuilder.length() > 0) {
                stringBuilder.delete(0, stringBuilder.length());
            }
            AppEntry app = (AppEntry) iterator.next();
            // The cap is checked before each entry is processed, so the list never grows past
            // maxStart.
            if (items.size() >= maxStart) {
                break;
            }
            String name = app.getLabel().toString();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String lowerName = name.toLowerCase();
            // Lowercasing both sides makes the test case-insensitive, while the original label
            // still supplies the displayed text.
            query = query.toLowerCase();
            if (TextUtils.isEmpty(lowerName) || TextUtils.isEmpty(query) || !lowerName.contains(query)) {
                continue;
            }
            // Only the first occurrence is highlighted, and each segment is HTML-escaped before
            // the tag is added. Example: label "Calendar" with query "end" gives idx 3 and the
            // title "Cal<font color='#FF0000'>end</font>ar" with the default color.
            int idx = lowerName.indexOf(query);
            stringBuilder.append(TextUtils.htmlEncode(name.substring(0, idx)));
            stringBuilder.append("<font color='").append(color).append("'>");
            stringBuilder.append(TextUtils.htmlEncode(name.substring(idx, idx + query.length())));
            stringBuilder.append("</font>");
            stringBuilder.append(TextUtils.htmlEncode(name.substring(idx + query.length())));

            AppSearchResult result = new AppSearchResult(providerId, name, stringBuilder.toString(), null, null
                    , null,
                    app.getApplicationInfo().packageName, app);
            // A true result from the interceptor skips loading the entry's icon at the screen
            // density.
            if(interceptor == null || !interceptor.intercept(context, result)) {
                result.setIcon(app.getIcon(context.getResources().getDisplayMetrics().densityDpi));
            }
            items.add(result);
        }

        return items;
    }
}
