package com.renrafen.lib.net.params;

import java.util.Map;

/**
 * Query or form parameters of one request.
 */
public interface IHttpRequestParams {
    void put(String key, String value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, double value);

    /**
     * The parameters themselves, not a copy: HttpManager adds its common parameters to this map.
     */
    Map<String, String> getParams();
}
