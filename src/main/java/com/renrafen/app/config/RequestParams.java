/*
 * Carries a named set of string key-value parameters for a request, plus a factory interface that
 * builds one from a Context.
 */
package com.renrafen.app.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    final private String name;
    final private Map<String, String> params = new HashMap<>();
    private String extra;

    public RequestParams setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public RequestParams(String name) {
        this.name = name;
    }

    /**
     * Empty or null keys or values are dropped silently, so getParam later returns null for them;
     * a repeated key replaces its earlier value.
     */
    public RequestParams putParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return this;

        params.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public interface ParamsFactory {
        RequestParams create(Context context);
    }

}
