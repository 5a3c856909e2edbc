/*
 * Looks up cities by name over HTTP and reports the parsed list through IDatasResult. get runs the
 * lookup on a new thread and posts the callback to the main looper; getSync does both on the
 * caller's thread. Each lookup queries the Google geocoding URL first and, on failure, tries the
 * backup URL once. The reported code is -1 for success, 2 for bad data and 3 for an empty
 * response.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.interf.IDatasResult;
import com.dorroto.location.HttpUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CityDataSource {
    /**谷歌解析地址的接口*/
    private final static String SEARCH_BY_GOOGLE_URL
        = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    /**备用的解析地址的接口*/
    private final static String SEARCH_BY_AMBER_URL
            = "https://geo.weather-service.example/2/geo_translation.php?f=json&address=";

    // 过程
    // 1.通过google/备用接口搜索城市信息
    // 2.重新切换接口再搜索一次
    public static void get(Context context, String cityStr, Bundle extra, IDatasResult<CityData> result) {
        get(context, cityStr, true, true, extra, result, false);
    }

    public static void getSync(Context context, String cityStr, Bundle extra, IDatasResult<CityData> result) {
        get(context, cityStr, true, true, extra, result, true);
    }

    /**
     * retry allows one extra attempt on the other endpoint. Both public entry points start with
     * Google and retry true.
     */
    private static void get(final Context context, final String cityStr, final boolean isGoogle, final boolean retry
            , final Bundle extra, final IDatasResult<CityData> result, final boolean isSync) {
        if (isSync) {
            toGet(context, cityStr, isGoogle, retry, extra, result, isSync);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    toGet(context, cityStr, isGoogle, retry, extra, result, isSync);
                }
            }).start();
        }
    }
    
    private static void toGet(Context context, String cityStr, boolean isGoogle, boolean retry, Bundle extra
            , IDatasResult<CityData> result, boolean isSync) {
        // The two endpoints name the locale parameter differently (language vs lang); both get the
        // default locale, e.g. "en_US". cityStr must not be null, since trim() is called on it.
        String api = (isGoogle == true ? SEARCH_BY_GOOGLE_URL : SEARCH_BY_AMBER_URL)
                + URLEncoder.encode(cityStr.trim())
                + "&sensor=true&" + (isGoogle ? "language=" : "lang=")
                +  Locale.getDefault().toString();
        String json = HttpUtil.get(api);
        List<CityData> cityData = null;
        // -1 成功，2 数据错误，3 网络错误
        int resultCode = 2;
        // An empty response counts as a network error (3); the literal "__badrequest__" counts as
        // a data error (2).
        if (TextUtils.isEmpty(json) || json.equals("__badrequest__")) {
            resultCode = TextUtils.isEmpty(json) ? 3 : 2;
        } else {
            cityData = CityDataFactory.creatorDatas(context, json);
            // Only a null list fails, so an empty result list still reports success.
            resultCode = cityData != null ? -1 : 2;
        }
        if (resultCode == -1 || !retry) {
            onResultByUi(context, resultCode, cityData, extra, result, isSync);
        } else {
            // The recursive call flips the endpoint and clears retry, so at most two requests are
            // made. The second attempt's code is reported whatever it is.
            toGet(context, cityStr, !isGoogle, false, extra, result, isSync);
        }
    }
    
    private static void onResultByUi(final Context context, final int resultCode, final List<CityData> cityData
            , final Bundle extra, final IDatasResult<CityData> result, final boolean isSync) {
        // The callback is dropped when result is null or the context is a finishing Activity.
        if (result != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            if (isSync) {
                result.onResult(context, resultCode, cityData, extra);
            } else {
                // Posting to the main looper makes async callbacks run on the UI thread even
                // though the request ran on a worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(context, resultCode, cityData, extra);
                    }
                });
            }
        }
    }
}
