/*
 * Adds three timeouts in milliseconds to the plain parameter map. They are fixed in the
 * constructor and only read afterwards.
 */
package com.renrafen.lib.net.params;

/**
 * Parameters of a request that gets its own client with these timeouts, in milliseconds.
 */
public class HttpRequestParamsImplWithConfig extends HttpRequestParamsImpl {
    private final long connectTimeout;
    private final long writeTimeout;
    private final long readTimeout;

    /**
     * Arguments come in the order connect, write, read, which differs from the getter order below;
     * swapping the last two swaps the timeouts.
     */
    public HttpRequestParamsImplWithConfig(long connectTimeout, long writeTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }
}
