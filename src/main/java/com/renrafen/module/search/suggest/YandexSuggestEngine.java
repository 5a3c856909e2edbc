/*
 * Fetches search suggestions from the Yandex suggest endpoint and builds Yandex search URLs,
 * registering as engine id 4. It asks for up to 10 suggestions in the interface language taken
 * from LocaleUtils. It also adds the current time in milliseconds as the _ parameter, which gives
 * each request a distinct URL. The response is a JSON array whose second element lists suggestion
 * strings; the non-empty ones are returned in order, and errors leave the list empty or partly
 * filled.
 */
package com.renrafen.module.search.suggest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.engine.BaseSearchEngine;
import com.renrafen.module.search.engine.LocaleUtils;
import com.renrafen.module.search.engine.SearchEngineManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class YandexSuggestEngine extends BaseSearchEngine {

    public YandexSuggestEngine(Context context) {
        super(context);
    }

    @Override
    protected List<String> getKeywords(Context context, String query, Bundle requestParam) {
        List<String> keywords = new ArrayList<>();

        IHttpRequestParams httpParams = new HttpRequestParamsImpl();
        httpParams.put("part", query);
        httpParams.put("n", "10");
        httpParams.put("uil", LocaleUtils.getLanguage2(context));
        httpParams.put("v", "4");
        httpParams.put("_", System.currentTimeMillis());
        String httpResult = HttpManager.getInstance(context)
                .getString(context, "https://yandex.com/suggest-spok/suggest-ya.cgi", httpParams);
        Log.d("YandexSearchEngine", ""+httpResult);
        if (!TextUtils.isEmpty(httpResult)) {
            try {
                JSONArray json = new JSONArray(httpResult);
                // For example, ["wea",["weather","weather radar"]] yields weather and weather
                // radar, while a shorter array yields nothing.
                if (json.length() >= 2) {
                    JSONArray results = json.optJSONArray(1);
                    final int maxStart = SearchBundles.getMaxStart(context, requestParam, SearchEngineManager.class);
                    if (keywords.size() < maxStart) {
                        for (int i = 0; i < results.length(); i++) {
                            // optString turns a non-string entry into its text form and a missing
                            // entry into an empty string, which is then skipped.
                            String result = results.optString(i);
                            if ( ! TextUtils.isEmpty(result)) {
                                keywords.add(result);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // nothing
            } catch (Exception e) {
                // nothing
            }
        }
        return keywords;
    }

    @Override
    public String encodeKeyword(Context context, String keywords) {
        // The encoded keyword is appended to a fixed search URL prefix.
        return "http://www.yandex.com/search/?text=" + super.encodeKeyword(context, keywords);
    }

    @Override
    public int getId() {
        return 4;
    }
}
