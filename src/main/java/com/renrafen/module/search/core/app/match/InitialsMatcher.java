/*
 * Matches apps whose leading words start with the query's letters in order, ignoring case, so "gp"
 * finds "Google Play Store". match() runs fuzzyMatch on each label until the cap is reached and
 * wraps each hit in an AppSearchResult, letting the interceptor decide on icon loading. fuzzyMatch
 * returns the highlighted HTML title, or null when there is no match.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InitialsMatcher implements SearchMatcher {

    @Override
    public List<SearchItem> match(Context context, List<AppEntry> appList, String query, int providerId, Bundle bundle) {
        List<SearchItem> items = new ArrayList<>();
        ResultInterceptor interceptor = AppSearchProvider.getResultInterceptor();
        int maxStart = SearchBundles.getMaxStart(context, bundle, AppSearchProvider.class);
        Iterator iterator = appList.iterator();
        while (iterator.hasNext()) {
            Log.d("TIME_ERROR_P", getClass().getSimpleName() + "_START" + " : " + System.currentTimeMillis());
            AppEntry app = (AppEntry) iterator.next();
            // The cap is checked before each entry, so at most maxStart results are returned.
            if (items.size() >= maxStart) {
                break;
            }
            String title = app.getLabel().toString();
            CharSequence result = fuzzyMatch(context, title, query, bundle);
            if(result != null) {
                AppSearchResult searchResult = new AppSearchResult(providerId, title, result, null, null, null, app.getApplicationInfo().packageName, app);
                if(interceptor == null || !interceptor.intercept(context, searchResult)) {
                    searchResult.setIcon(app.getIcon(context.getResources().getDisplayMetrics().densityDpi));
                }
                items.add(searchResult);
            }
        }
        return items;
    }

    /**
     * Each query character is compared with the initial of the next word, starting from the first
     * word, so the letters must match consecutive leading words: "gs" fails on "Google Play Store"
     * because the second initial is P. A query with more letters than the label has words fails
     * when find() runs out, and a space in the query never matches because initials exclude
     * spaces.
     */
    public CharSequence fuzzyMatch(Context context, String sourceStr, String expectInitials, Bundle bundle) {
        if (TextUtils.isEmpty(sourceStr) || TextUtils.isEmpty(expectInitials)) {
            return null;
        }
        // 解析出每个单词的首字母
        // (^| +): 以空格作为分组单位，在每个分组中以([^ ])[^ ]*分成两块，前一块单字符称为首字母，后一块包含非空格以外的所有字符；
        // （^| +)的分组中包含空格(或开头）；
        Pattern pattern = Pattern.compile("(^| +)([^ ])[^ ]*");
        Matcher matcher = pattern.matcher(sourceStr);
        StringBuilder builder = new StringBuilder();
        int pos = 0;
        String highColor = SearchBundles.getHighlightColor(bundle, SearchManager.getInstance(context).getHighlightColor());
        for (int i = 0; i < expectInitials.length(); i++) {
            String expectLetter = expectInitials.substring(i, i + 1);
            if(!matcher.find()) {
                return null;
            }
            int baseStart = matcher.start();
            int start = matcher.start(2);
            int end = matcher.end(2);
            // pos marks the end of the last consumed word, so the tail that was not matched can be
            // appended after the loop.
            pos = matcher.end();
            String realInitial = matcher.group(2);
            if (!TextUtils.isEmpty(realInitial) && !TextUtils.isEmpty(expectLetter) &&
                (TextUtils.equals(expectLetter.toLowerCase(), realInitial.toLowerCase()))){
                // Each matched word is rebuilt as its leading spaces, the highlighted initial and
                // the rest of the word, all HTML-escaped. Trace for "gp": "Google" gives <font
                // color='#FF0000'>G</font>oogle, " Play" gives a space then <font
                // color='#FF0000'>P</font>lay, pos ends at 11, and the tail " Store" is appended.
                builder.append(TextUtils.htmlEncode(sourceStr.substring(baseStart, start))).append("<font color='").append(highColor).append("'>");
                builder.append(TextUtils.htmlEncode(sourceStr.substring(start, end))).append("</font>");
                builder.append(TextUtils.htmlEncode(sourceStr.substring(end, pos)));
            } else {
                return null;
            }
        }
        builder.append(TextUtils.htmlEncode(sourceStr.substring(pos)));
        return builder.toString();
    }

}
