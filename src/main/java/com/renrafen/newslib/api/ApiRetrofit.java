/*
 * Builds one Retrofit service whose base address is fixed when it is built, while an OkHttp
 * interceptor adds the token, region and language from the stored preferences to each request.
 * getInstance builds it lazily and resetAPiRetrofit replaces it, both under the class lock.
 * Callers that kept the old ApiService go on using the old base address.
 */
package com.renrafen.newslib.api;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.net.ServerSetting;
import com.renrafen.newslib.utils.NewsPreUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The news API client. Its base address is the one the location answer stored; until there is
 * one, the library's default address is asked. resetAPiRetrofit builds the client again after a
 * new location answer.
 */
public class ApiRetrofit {
    private static final String DEFAULT_BASE_URL = "https://open.isnssdk.com/";
    private static ApiRetrofit sApiRetrofit;
    private final ApiService mApiService;

    private ApiRetrofit(final Context context) {
        // The stored address, then the default address when it is empty, and then a trailing slash
        // is added, because Retrofit rejects a base URL that does not end in "/".
        String baseUrl = NewsPreUtils.getBaseRequestUrl(context);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The preferences are read on each request, so a new token or region
                        // reaches the next request without a rebuild; only a new base address
                        // needs resetAPiRetrofit.
                        HttpUrl url = request.url().newBuilder()
                                .addQueryParameter("access_token", NewsPreUtils.getToken(context))
                                .addQueryParameter("region", NewsPreUtils.getLocationRegion(context))
                                .addQueryParameter("language", NewsPreUtils.getLocationLanguage(context))
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build();
        // The base address goes through ServerSetting.url before Retrofit gets it. Gson parses the
        // bodies and the RxJava2 adapter returns Observables.
        mApiService = new Retrofit.Builder()
                .baseUrl(ServerSetting.url(baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiRetrofit getInstance(Context context) {
        if (sApiRetrofit == null) {
            sApiRetrofit = new ApiRetrofit(context.getApplicationContext());
        }
        return sApiRetrofit;
    }

    /**
     * Always builds a new client, even when an instance exists, so a base address stored since the
     * last build is picked up.
     */
    public static synchronized void resetAPiRetrofit(Context context) {
        sApiRetrofit = new ApiRetrofit(context.getApplicationContext());
    }

    public ApiService getApiService() {
        return mApiService;
    }
}
