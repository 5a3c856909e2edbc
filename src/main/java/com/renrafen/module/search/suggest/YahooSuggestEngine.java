/*
 * Fetches search suggestions from the Yahoo suggestion endpoint and builds Yahoo search URLs,
 * registering as engine id 2. The response is a JSON object whose r array holds one object per
 * suggestion, with the text in its k field. Entries with an empty k are skipped. Parse errors or a
 * missing r array leave the list empty or partly filled.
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
import com.renrafen.module.search.engine.SearchEngineManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooSuggestEngine extends BaseSearchEngine {

    public YahooSuggestEngine(Context context) {
        super(context);
    }

    @Override
    protected List<String> getKeywords(Context context, String query, Bundle requestParam) {
        List<String> keywords = new ArrayList<>();

        IHttpRequestParams httpParams = new HttpRequestParamsImpl();
        // command carries the typed query, while output and appid are fixed values.
        httpParams.put("output", "sd1");
        httpParams.put("appid", "fp");
        httpParams.put("command", query);
        String httpResult = HttpManager.getInstance(context)
                .getString(context, "https://search.yahoo.com/sugg/gossip/gossip-us-ura/", httpParams);
        Log.d("YahooSearchEngine", ""+httpResult);
        if (!TextUtils.isEmpty(httpResult)) {
            try {
                JSONObject json = new JSONObject(httpResult);
                // Without an r key there are no suggestions, and an empty list is returned.
                if (json.has("r")) {
                    JSONArray results = json.optJSONArray("r");
                    final int maxStart = SearchBundles.getMaxStart(context, requestParam, SearchEngineManager.class);
                    if (keywords.size() < maxStart) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.optJSONObject(i);
                            // For example, {"k":"weather"} adds weather, while a missing or empty
                            // k is skipped.
                            if ( ! TextUtils.isEmpty(result.optString("k"))) {
                                keywords.add(result.optString("k"));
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
        return "https://search.yahoo.com/search?p=" + super.encodeKeyword(context, keywords);
    }

    @Override
    public int getId() {
        return 2;
    }
}
