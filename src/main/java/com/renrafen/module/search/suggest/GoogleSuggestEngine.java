/*
 * Fetches suggestions from the Google autocomplete endpoint in its JSON-array form and builds
 * Google search URLs, registering as engine id 1. The second element of the response is read as a
 * list of entries whose first item is suggestion text with HTML markup. Tags are stripped,
 * whitespace is trimmed and entities are unescaped. Any JSON or runtime error during parsing is
 * swallowed, and whatever keywords were collected so far are returned. The search URL prefix can
 * be replaced by the remote config value google_search_url.
 */
package com.renrafen.module.search.suggest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.config.RemoteConfig;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.engine.BaseSearchEngine;
import com.renrafen.module.search.engine.LocaleUtils;
import com.renrafen.module.search.engine.SearchEngineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class GoogleSuggestEngine extends BaseSearchEngine {

    public GoogleSuggestEngine(Context context) {
        super(context);
    }

    /**
     * Matches any tag, such as <b> or </b>. It is compiled once and shared by all instances.
     */
    private static final Pattern htmlTagPattern = Pattern.compile("<[^>]+>",Pattern.CASE_INSENSITIVE);

    @Override
    protected List<String> getKeywords(Context context, String query, Bundle requestParam) {
        List<String> keywords = new ArrayList<>();

        IHttpRequestParams httpParams = new HttpRequestParamsImpl();
        httpParams.put("hl", LocaleUtils.getLocaleTag(context));
        httpParams.put("client", "psy-ab");
        httpParams.put("xhr", "t");
        httpParams.put("q", query);
        String httpResult = HttpManager.getInstance(context)
                .getString(context, "https://www.google.com/complete/search", httpParams);
        if (!TextUtils.isEmpty(httpResult)) {
            try {
                try {
                    JSONArray json = new JSONArray(httpResult);
                    // With fewer than two top-level elements there is no suggestion array, so the
                    // result stays empty.
                    if (json.length() >= 2) {
                        JSONArray results = json.optJSONArray(1);
                        final int maxStart = SearchBundles.getMaxStart(context, requestParam, SearchEngineManager.class);
                        if (keywords.size() < maxStart) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONArray result = results.optJSONArray(i);
                                // Each entry is itself an array, and only its first element, the
                                // suggestion text, is used.
                                Matcher matcher = htmlTagPattern.matcher(result.optString(0));
                                if (matcher == null) {
                                    continue;
                                }
                                // Tags are removed before trimming and unescaping, so "<b>foo</b>
                                // &amp; bar" becomes "foo & bar".
                                String keyword = matcher.replaceAll("");
                                if ( ! TextUtils.isEmpty(keyword)) {
                                    keyword = keyword.trim();
                                    // If unescaping fails, the failure is logged and reported as
                                    // an analytics event, and the trimmed but still escaped
                                    // keyword is kept.
                                    try {
                                        keyword = StringEscapeUtils.unescapeHtml4(keyword);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        UmengStatistics.logEvent(context, "dev_unescapeHtml4_error");
                                    }
                                    keywords.add(keyword);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // nothing
                }
            } catch (Exception e) {
                // nothing
            }
        }
        return keywords;
    }

    @Override
    public String encodeKeyword(Context context, String keywords) {
        // A non-empty remote value replaces the default prefix. The encoded keyword is appended in
        // either case.
        String url = RemoteConfig.getValue("google_search_url");
        if (TextUtils.isEmpty(url)){
            url = "https://www.google.com/search?q=";
        }
        return url + super.encodeKeyword(context, keywords);
    }

    @Override
    public int getId() {
        return 1;
    }
}
