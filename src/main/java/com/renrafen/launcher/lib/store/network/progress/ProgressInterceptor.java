/*
 * Wraps each response whose url has a registered listener, so that reading its body reports
 * percent progress. Callers register under the exact url string before the request and remove the
 * entry afterwards. The static synchronized map is shared by every interceptor instance and
 * thread. intercept looks up the listener once the response has arrived, and the wrapped body
 * counts bytes only as its consumer reads them.
 */
package com.renrafen.launcher.lib.store.network.progress;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports, to the listener registered for a request's url, the percent of the response body read
 * so far.
 */
public class ProgressInterceptor implements Interceptor {
    /**
     * Keyed by the full url string, so a second addListener for the same url replaces the first.
     */
    private static final Map<String, ProgressListener> LISTENERS = new HashMap<>();

    public static synchronized void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static synchronized void removeListener(String url) {
        LISTENERS.remove(url);
    }

    private static synchronized ProgressListener getListener(String url) {
        return LISTENERS.get(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The key checked is the url of the request as this interceptor receives it, not any form
        // a later interceptor rewrites it to.
        ProgressListener listener = getListener(request.url().toString());
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so bytes are counted only once however often source() is
            // called.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long totalRead;
                    private int lastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // contentLength is -1 when the length is unknown, and then no progress is
                        // reported at all.
                        long length = contentLength();
                        if (read != -1) {
                            totalRead += read;
                        }
                        if (length > 0) {
                            // For example, 51200 of 204800 bytes read gives 25. The product is
                            // computed in long, so it does not overflow. The listener hears a
                            // value only when the percent changes, and end of stream (-1) adds
                            // nothing.
                            int progress = (int) (100 * totalRead / length);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
