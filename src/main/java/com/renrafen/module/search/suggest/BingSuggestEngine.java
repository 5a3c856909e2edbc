/*
 * Fetches search suggestions from the Bing autosuggest endpoint and builds Bing result-page URLs
 * for a keyword, registering as engine id 3. A per-device client id, the MD5 hash of the device
 * id, is sent with every request. Suggestions are pulled from the raw response by a regex over
 * query="..." attributes, kept in order and without duplicates. An empty response yields an empty
 * list.
 */
package com.renrafen.module.search.suggest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.module.search.engine.BaseSearchEngine;
import com.renrafen.module.search.engine.LocaleUtils;
import com.renrafen.module.search.engine.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BingSuggestEngine extends BaseSearchEngine {

    /**
     * Sent as cvid on each request. It falls back to a fixed hex string when hashing yields
     * nothing.
     */
    private String clientVersionId = null;

    public BingSuggestEngine(Context context) {
        super(context);
        clientVersionId = Md5Utils.md5(DeviceId.getDeviceId(context), 0);
        if (TextUtils.isEmpty(clientVersionId)) {
            clientVersionId = "25CA644EB5424E70B571D585DD4C5F00";
        }
    }

    @Override
    protected List<String> getKeywords(Context context, String query, Bundle requestParam) {
        List<String> keywords = new ArrayList<>();

        IHttpRequestParams httpParams = new HttpRequestParamsImpl();
        httpParams.put("pt", "page.home");
        // The market tag comes from the device locale in lower case.
        httpParams.put("mkt", LocaleUtils.getLocaleTagLowerCase(context));
        httpParams.put("qry", query);
        httpParams.put("cvid", clientVersionId);
        String httpResult = HttpManager.getInstance(context)
                .getString(context, "https://cn.bing.com/AS/Suggestions", httpParams);
        Log.d("BingSearchEngine", "" + httpResult);
        if (!TextUtils.isEmpty(httpResult)) {
            // 通过正则表达式解析返回的数据
            String regex = "query=\"([^\"]*)\"";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(httpResult);
            while (matcher.find()) {
                String suggestion = matcher.group(1);
                // Duplicates are skipped with a linear contains check, which keeps first-seen
                // order.
                if (!TextUtils.isEmpty(suggestion) && !keywords.contains(suggestion)) {
                    keywords.add(suggestion);
                }
            }
        }
        return keywords;
    }

    @Override
    public String encodeKeyword(Context context, String keywords) {
        // The parent's encoding of the keyword is appended to the search URL prefix.
        return "http://www.bing.com/search?q=" + super.encodeKeyword(context, keywords);
    }

    @Override
    public int getId() {
        return 3;
    }
}
