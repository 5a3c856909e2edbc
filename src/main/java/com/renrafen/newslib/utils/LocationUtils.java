/*
 * Asks a server for a language and region pair and a news base URL, then stores the answer in
 * NewsPreUtils. location posts the device language as a form field. OkHttp's asynchronous callback
 * parses the JSON reply, saves whichever fields are present, and reports through
 * ILocationListener. Each stage is also logged through AutoTestManger.logEvent.
 */
package com.renrafen.newslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.net.ServerSetting;
import com.renrafen.newslib.listener.ILocationListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LocationUtils {
    public static void location(final Context mContext, final ILocationListener locationListener) {
        Log.d("newslib", "begin_location: ");
        // A new client is built on every call, with 20-second connect and write timeouts; the read
        // timeout is left at OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        String deviceLanguage = RegionAndLanguageUtil.getInstance().getLanguage();
        bodyBuilder.add("language", deviceLanguage);
        AutoTestManger.logEvent(mContext, "本地语言" + "language=" + deviceLanguage);
        FormBody body = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(ServerSetting.url("https://f.loca.newsfeed.example/ipToutiao.php"))
                .post(body)
                .build();
        Call call = client.newCall(request);
        AutoTestManger.logEvent(mContext, "新闻开始定位");
        // OkHttp runs these callbacks on a worker thread, not the main thread, so listener code
        // must post any UI work itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                locationListener.onLocationFail();
                AutoTestManger.logEvent(mContext, "新闻定位失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An IOException while reading the body is reported through onLocationFail.
                String responseStr;
                try {
                    responseStr = response.body().string();
                } catch (IOException e) {
                    locationListener.onLocationFail();
                    return;
                }
                // Logged as success as soon as a body is read, even if it then turns out empty or
                // cannot be parsed.
                AutoTestManger.logEvent(mContext, "新闻定位成功");
                // An empty body is reported through onLocationFail.
                if (!TextUtils.isEmpty(responseStr)) {
                    Log.d("newslib", "location_success: ");
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        String languageRegion = object.optString("language_region");
                        AutoTestManger.logEvent(mContext, "新闻定位的语言和地区" + languageRegion);
                        String language = null;
                        String region = null;
                        // Expects a value such as "EN_US", which yields language "en" and region
                        // "us" after lowercasing below. A value without an underscore leaves both
                        // null. With more parts, such as "zh_Hant_TW", only the first two are
                        // used.
                        if (!TextUtils.isEmpty(languageRegion) && languageRegion.contains("_")) {
                            String[] langRegion = languageRegion.split("_");
                            if (langRegion != null && langRegion.length >= 2) {
                                language = langRegion[0];
                                region = langRegion[1];

                            }
                        }
                        // Each value is saved only when present, so an absent field keeps what was
                        // stored earlier.
                        String url = object.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            NewsPreUtils.saveBaseRequestUrl(mContext, url);
                            AutoTestManger.logEvent(mContext, "新闻服务器" + url);
                        }
                        if (!TextUtils.isEmpty(region)) {
                            NewsPreUtils.setLocationRegion(mContext, region.toLowerCase());
                        }
                        if (!TextUtils.isEmpty(language)) {
                            NewsPreUtils.setLocationLanguage(mContext, language.toLowerCase());
                        }
                        // Success is reported even when none of the three fields were present.
                        locationListener.onLocationSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        locationListener.onLocationFail();
                        AutoTestManger.logEvent(mContext, "新闻定位解析出错");
                    }
                } else {
                    locationListener.onLocationFail();
                }
            }
        });
    }
}
