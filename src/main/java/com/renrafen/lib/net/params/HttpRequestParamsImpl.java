/*
 * Keeps a request's parameters as strings in insertion order. Each numeric put converts with
 * String.valueOf, so 3 becomes "3" and 1.5 becomes "1.5".
 */
package com.renrafen.lib.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestParamsImpl implements IHttpRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    @Override
    public void put(String key, String value) {
        // A repeated key replaces the value but keeps the position where it was first put.
        params.put(key, value);
    }

    @Override
    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    @Override
    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    @Override
    public void put(String key, double value) {
        params.put(key, String.valueOf(value));
    }

    @Override
    public Map<String, String> getParams() {
        // The live map, so later changes by callers reach the request.
        return params;
    }
}
