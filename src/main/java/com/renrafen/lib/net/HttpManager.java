/*
 * Wraps one lazily created OkHttp client for synchronous GET and form POST requests whose
 * parameters are merged with common ones, starting with device_id. GET calls go getString or
 * getStream, then execute, then executeRequest. executeRequest sets a request Cache-Control by
 * cache type, adds a User-Agent and query string, and retries a failed type 2 or 3 request once as
 * type 0 or 1. POST calls go through executePost, used by postString and by PostRunnable, which
 * reads the body with readResponse according to the listener type. Params of type
 * HttpRequestParamsImplWithConfig get a client derived with their own timeouts. Every call blocks
 * the calling thread.
 */
package com.renrafen.lib.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.net.params.HttpRequestParamsImplWithConfig;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.lib.tools.AppUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 网络管理类
 */
public class HttpManager {
    /**
     * Read by the constructor, copied into commonParams, then cleared and set to null.
     */
    private static Map<String, String> sharedParams;

    public static class ErrorMessage {
    }

    private static final MediaType markdownMediaType = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Content type of every POST body built by executePost.
     */
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * volatile for the double-checked creation in getInstance.
     */
    private volatile static HttpManager instance;
    /**
     * Static application context, so the singleton does not hold an activity. createClient and
     * networkInterceptor read it.
     */
    private static Context appContext;

    /**
     * get stream data
     *
     * @param context Context
     * @param url     String
     * @param params  IHttpRequestParams
     * @return InputStream
     */
    public InputStream getStream(final Context context, String url, IHttpRequestParams params) {
        // Returns null when there is no response or response.isSuccessful() is false. The stream is not
        // closed here, so the caller reads and closes it.
        Response response = execute(context, url, params);
        if (response != null && response.isSuccessful()) {
            return response.body().byteStream();
        }
        if (response != null) {
            response.close();
        }

        return null;
    }

    /**
     * get string data
     *
     * @param context Context
     * @param url     String
     * @param params  IHttpRequestParams
     * @return String
     */
    public String getString(final Context context, String url, IHttpRequestParams params) {
        Response response = execute(context, url, params);
        // string() reads the whole body and closes it. If reading throws, control falls through to
        // close the response and return null.
        if (response != null && response.isSuccessful()) {
            try {
                return response.body().string();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            response.close();
        }

        return null;
    }

    /**
     * Only the first caller's context is used. Contexts passed later are ignored once the instance
     * exists.
     */
    public static HttpManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(pContext);
                }
            }
        }
        return instance;
    }

    /**
     * Cache type used by execute; 0 means applyCacheControl adds noCache.
     */
    private int cacheType = 0;

    private OkHttpClient client;

    private HttpManager(Context pContext) {
        appContext = pContext.getApplicationContext();
        // Zero timeouts make createClient use the values stored in NetConfigPreference.
        client = createClient(0, 0, 0);
        commonParams = new HashMap<>();
        // Every request carries device_id unless its own params already set that key.
        commonParams.put("device_id", DeviceId.getDeviceId(pContext));
        if (sharedParams != null && sharedParams.size() > 0) {
            commonParams.putAll(sharedParams);
            sharedParams.clear();
        }
        sharedParams = null;
    }

    private OkHttpClient createClient(long initConnectTimeout, long initReadTimeout, long initWriteTimeout) {
        // 100 * 1024 * 1024 = 104,857,600 bytes under cacheDir/net. Clients built after the first
        // share its cache, connections and threads.
        int cacheSize = 100 * 1024 * 1024;
        // A non-positive argument falls back to the stored preference, in milliseconds. For
        // example, (5000, 0, 0) gives a 5000 ms connect timeout and the stored read and write
        // timeouts.
        long connectTimeout = initConnectTimeout > 0 ? initConnectTimeout : NetConfigPreference.getInstance(appContext).getConnectTimeout();
        long readTimeout = initReadTimeout > 0 ? initReadTimeout : NetConfigPreference.getInstance(appContext).getReadTimeout();
        long writeTimeout = initWriteTimeout > 0 ? initWriteTimeout : NetConfigPreference.getInstance(appContext).getWriteTimeout();
        // The constructor calls this while client is still null, so the first call builds the base
        // client with the cache and interceptor. Later calls derive from that base client.
        if (this.client != null) {
            return this.client.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).readTimeout(readTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).build();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheDir = new File(appContext.getCacheDir(), "net");
        Cache cache = new Cache(cacheDir, cacheSize);
        builder.cache(cache);

        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        // Replaces the server's Cache-Control so responses can be cached for four weeks
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // As a network interceptor it runs only on responses fetched from the network, so
                // the rewritten header is what the cache stores.
                return chain.proceed(chain.request()).newBuilder().removeHeader("Cache-Control").header("Cache-Control", "max-age=2419200").build();
            }
        });

        return builder.build();
    }

    /**
     * Chooses how to read the body from the listener subtype, checked in the order bytes, stream,
     * string, reader. It returns null when the body or listener is null, when no subtype matches,
     * or when bytes() or string() throws. bytes and string consume the body, while byteStream and
     * charStream leave it open for the listener.
     */
    final Object readResponse(ResponseBody responseBody, IHttpListener listener) {
        Object value = null;
        if (responseBody != null && listener != null) {
            if (listener instanceof IHttpBytesListener) {
                try {
                    value = responseBody.bytes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (listener instanceof IHttpInputStreamListener) {
                value = responseBody.byteStream();
            } else if (listener instanceof IHttpStrListener) {
                try {
                    value = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (listener instanceof IHttpReaderListener) {
                value = responseBody.charStream();
            }
        }
        return value;
    }

    /**
     * execute synchronously with the default cache type
     */
    private Response execute(final Context context, String url, IHttpRequestParams params) {
        // Always merges parameters and the User-Agent, so the url passed in must not already carry
        // a query string.
        return executeRequest(context, url, params, cacheType, true);
    }

    /**
     * execute a GET request synchronously
     */
    final Response executeRequest(Context context, String url, IHttpRequestParams params, @CacheType int type, boolean mergeParams) {
        Response response = null;
        Request.Builder requestBuilder = new Request.Builder();

        // The cache type sets this request's Cache-Control; see applyCacheControl.
        applyCacheControl(context, requestBuilder, type);

        if (mergeParams) {
            String userAgent = getUserAgent(context);

            if (!TextUtils.isEmpty(userAgent)) {
                requestBuilder.header("User-Agent", escapeNonAscii(userAgent));
            }
            url = String.format("%s?%s", url, buildQuery(params));
        }

        try {
            // If building the URL throws, the method returns null without making a call.
            requestBuilder.url(ServerSetting.url(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        requestBuilder.get();

        Request request = requestBuilder.build();

        Call call;
        // Per-request timeouts get a derived client that shares the base client's cache and
        // connections.
        if (params instanceof HttpRequestParamsImplWithConfig) {
            HttpRequestParamsImplWithConfig timeConfig = (HttpRequestParamsImplWithConfig) params;
            call = createClient(timeConfig.getConnectTimeout(), timeConfig.getReadTimeout(), timeConfig.getWriteTimeout()).newCall(request);
        } else {
            call = client.newCall(request);
        }

        try {
            // An IOException leaves response null, which every caller treats as failure.
            response = call.execute();
            if (!response.isSuccessful()) {
                // A failed response is retried once with a fallback cache type
                if (type == 2) {
                    response.close();
                    // A type 2 request reads only the cache, and a cache miss comes back
                    // unsuccessful (OkHttp answers 504). It is retried as type 0, going to the
                    // network. A failed type 3 request is retried as type 1, from the cache. The
                    // retry passes mergeParams false because url already holds the query, so the
                    // retried request has no User-Agent header. Types 0 and 1 never retry, so
                    // there are at most two calls.
                    response = executeRequest(context, url, params, 0, false);
                } else if (type == 3) {
                    response.close();
                    response = executeRequest(context, url, params, 1, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * maxAge 300 s and maxStale 3600 s are set first. Types 0 and 3 then add noCache, and types 1
     * and 2 add onlyIfCached.
     */
    private void applyCacheControl(Context context, Request.Builder requestBuilder, @CacheType int cacheType) {
        CacheControl.Builder cachebuilder = new CacheControl.Builder();

        // 缓存的最大生命时长
        cachebuilder.maxAge(300, TimeUnit.SECONDS);
        // 缓存的最大使用时长
        cachebuilder.maxStale(3600, TimeUnit.SECONDS);
        // Without a network every type except 0 is treated as type 1
        if (!NetUtil.isNetworkAvailable(context) && cacheType != 0) {
            // For example, an offline type 3 request becomes type 1 and reads the cache instead of
            // failing on the network.
            cacheType = 1;
        }
        switch (cacheType) {
            case 0:
            case 3:
                cachebuilder.noCache();
                break;
            case 1:
            case 2:
                cachebuilder.onlyIfCached();
                break;
            default:
                // Any other type returns before cacheControl is set, so the request goes out with
                // no request-level directive.
                return;
        }
        requestBuilder.cacheControl(cachebuilder.build());
    }

    /**
     * 网络请求拦截器
     */
    private Interceptor networkInterceptor = new Interceptor() {
        @SuppressLint("MissingPermission")
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            Response response;
            // When connected, a cached copy is accepted while younger than 60 s, or stale within
            // the limit below. When offline, only the cache is used.
            if (NetUtil.isNetworkAvailable(appContext)) {
                CacheControl.Builder requestCacheControl =
                        new CacheControl.Builder();
                requestCacheControl.maxAge(60, TimeUnit.SECONDS);//设置为60s，可以为其他时长
                requestCacheControl.maxStale(2419200, TimeUnit.SECONDS);//缓存过期时间设置为历史：4周 2419200 seconds

                response = chain.proceed(request.newBuilder().cacheControl(requestCacheControl.build()).build()).newBuilder().build();
            } else {
                CacheControl.Builder requestCacheControl =
                        new CacheControl.Builder();
                requestCacheControl.maxStale(2419200, TimeUnit.SECONDS);//缓存过期时间设置为历史：4周 2419200 seconds
                requestCacheControl.onlyIfCached();

                response = chain.proceed(request.newBuilder().cacheControl(requestCacheControl.build()).build()).newBuilder().build();
            }

            return response;
        }
    };

    /**
     * @param context Context
     * @param url     String
     * @param params  IHttpRequestParams
     * @return String
     */
    public String postString(Context context, String url, IHttpRequestParams params) {
        // Returns "" rather than null on any failure, so an empty body and a failure look the same
        // to the caller.
        Response response = executePost(context, url, params);
        if (response != null && response.isSuccessful()) {
            try {
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            response.close();
        }

        return "";
    }

    /**
     * execute a form POST request synchronously
     *
     * @return the response, or null on failure
     */
    final Response executePost(Context context, String url, IHttpRequestParams params) {
        // Always merges common parameters and adds no cache directive or retry. The body is the
        // same encoded string that a GET would put in its query.
        Response response = null;
        Request.Builder requestBuilder = new Request.Builder();

        String userAgent = getUserAgent(context);

        if (!TextUtils.isEmpty(userAgent))
            requestBuilder.header("User-Agent", escapeNonAscii(userAgent));

        // Even with no request parameters, the body still holds the common ones, such as
        // device_id.
        requestBuilder.url(ServerSetting.url(url)).post(RequestBody.create(formMediaType, buildQuery(params)));

        Request request = requestBuilder.build();

        Call call;
        if (params instanceof HttpRequestParamsImplWithConfig) {
            HttpRequestParamsImplWithConfig timeConfig = (HttpRequestParamsImplWithConfig) params;
            call = createClient(timeConfig.getConnectTimeout(), timeConfig.getReadTimeout(), timeConfig.getWriteTimeout()).newCall(request);
        } else {
            call = client.newCall(request);
        }

        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Filled once in the constructor. mergeParams may return this map itself.
     */
    private Map<String, String> commonParams;

    private String buildQuery(IHttpRequestParams requestParams) {
        return encodeParams(mergeParams(requestParams));
    }

    /**
     * With no request params it returns commonParams itself. Otherwise it adds the common entries
     * into the caller's own map, skipping empty keys or values and keeping the request's value
     * when a key repeats. For example, request {device_id=x, q=1} keeps device_id=x.
     */
    private Map<String, String> mergeParams(IHttpRequestParams requestParams) {
        Map<String, String> params;
        if (requestParams == null || requestParams.getParams() == null
                || requestParams.getParams().size() == 0) {
            params = commonParams;
        } else {
            params = requestParams.getParams();
            Set<Map.Entry<String, String>> commonSet = commonParams.entrySet();
            for (Map.Entry<String, String> entry : commonSet) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey())
                        && !TextUtils.isEmpty(entry.getValue())) {
                    if (!params.containsKey(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return params;
    }

    /**
     * Only values are URL-encoded and keys are written as they are. For example, {q="a b"} gives
     * "q=a+b". A null or empty map gives "".
     */
    private String encodeParams(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            int index = 0;
            try {
                while (iterator.hasNext()) {
                    if (index > 0) {
                        sb.append("&");
                    }
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(String.format("%s=%s", entry.getKey(),
                            URLEncoder.encode(entry.getValue(), "utf-8")));
                    index++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

    /**
     * Keeps the User-Agent header ASCII, since OkHttp rejects header values outside printable
     * ASCII.
     */
    private String escapeNonAscii(String str) {
        char[] chars = str.toCharArray();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(chars[i]);

            if (unicodeBlock == Character.UnicodeBlock.BASIC_LATIN) {
                buffer.append(chars[i]);
            } else if (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // Fullwidth forms shift down to ASCII. For example, U+FF21 (65313) − 65248 = 65,
                // which is 'A'.
                buffer.append((char) (chars[i] - 65248));
            } else {
                String hexString = Integer.toHexString(0x10000 | chars[i]).substring(1);
                String s = "\\u" + hexString;
                s = s.toLowerCase();
                if (s.contains("ffff") && s.length() >= 10) {
                    s = s.replaceAll("ffff", "");
                }
                buffer.append(s);
            }
        }
        return buffer.toString();
    }

    @SuppressLint("MissingPermission")
    private String getUserAgent(Context context) {
        // The cached prefix plus the current network name, recomputed on every request, for
        // example "… WIFI".
        String net = NetUtil.getNetworkTypeName(context);
        return buildUserAgentInfo(context) + net;
    }

    /**
     * Empty means not yet built. After the first build it is reused for the life of the singleton.
     */
    private String userAgentInfo = "";

    /**
     * Each field is followed by one space, so the network name appended by getUserAgent comes
     * right after a space.
     */
    private String buildUserAgentInfo(Context context) {
        if (TextUtils.isEmpty(userAgentInfo)) {
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtil.getAppName(context)).append(" ");
            builder.append(AppUtil.getVersionName(context)).append(" ");
            builder.append(AppUtil.getVersionCode(context)).append(" ");
            builder.append(context.getPackageName()).append(" ");
            builder.append(AppUtil.getUserAgent(context)).append(" ");
            builder.append(DeviceId.getDeviceId(context)).append(" ");

            userAgentInfo = builder.toString();
        }

        return userAgentInfo;
    }

    // Posts a request and reports the result to the listener
    static class PostRunnable implements Runnable {
        Context context;
        String url;
        IHttpRequestParams params;
        IHttpListener listener;
        HttpManager manager;

        @Override
        public void run() {
            Response response = manager.executePost(context, url, params);
            if (response != null) {
                // The body is read even on unsuccessful responses. For stream and reader listeners
                // it stays open after run returns.
                Object data = manager.readResponse(response.body(), listener);
                if (response.isSuccessful() && data != null) {
                    listener.onSuccess(context, 0, 0, data);
                } else {
                    // -6 means no response or response.isSuccessful() false; -3 means
                    // response.isSuccessful() true but no data was read.
                    listener.onFail(context, 0, response.isSuccessful() ? -3 : -6, null);
                }
            } else {
                listener.onFail(context, 0, -6, null);
            }
            listener.onFinish(context, 0);
        }
    }
}
