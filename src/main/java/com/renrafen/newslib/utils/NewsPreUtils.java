/*
 * Keeps the news module's settings in one private SharedPreferences file, news_config. Generic put
 * and get pairs accept any key. The named accessors cover the token, its lifetime and fetch time,
 * the location results that LocationUtils writes, and the ad ids. Every write uses commit(), which
 * blocks the calling thread until the value is on disk, and its result is ignored. String keys
 * that were never set read as "", so callers test for emptiness rather than null.
 */
package com.renrafen.newslib.utils;

import android.content.Context;

public class NewsPreUtils {
    /**
     * Every accessor uses this file name, so changing it makes earlier saved values unreachable.
     */
    public static final String CONFIG_FILE_NAME = "news_config";
    /**
     * 密钥
     */
    public static final String TOKEN = "token";
    /**
     * 有效期(单位s)
     */
    public static final String TOKEN_EXPIRES_IN = "expires_in";
    /**
     * 最后获取token的时间
     */
    public static final String LAST_TOKEN_TIME = "last_token_time";
    /**
     * 定位1的请求baseUrl
     */
    public static final String REQUEST_BASE_URL = "request_base_url";
    /**
     * 定位2的请求地区
     */
    public static final String LOCATION_REGION = "location_region";
    /**
     * 定位3的地区对应的语言
     */
    public static final String LOCATION_LANGUAGE = "location_language";


    /**
     * 广告接入id
     */
    public static final String AD_APPID = "ad_appid";
    /**
     * 广告id
     */
    public static final String AD_UNITID = "ad_unitid";

    /**
     * A key must be read with the same type it was written with, because SharedPreferences throws
     * ClassCastException on a type mismatch.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }


    public static String getToken(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(TOKEN, token).commit();
    }

    public static int getTokenExpiresIn(Context context) {
        // With nothing stored, the lifetime defaults to 15 * 24 * 60 * 60 = 1,296,000 seconds,
        // which is 15 days.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getInt(TOKEN_EXPIRES_IN, 15 * 24 * 60 * 60);
    }

    public static void saveTokenExpiresIn(Context context, int expiresIn) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(TOKEN_EXPIRES_IN, expiresIn).commit();
    }

    public static long getLastTokenTime(Context context) {
        // Reads 0 when never saved, and also after resetLocationInfo.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getLong(LAST_TOKEN_TIME, 0);
    }

    public static void saveLastTokenTime(Context context, long lastTokenTime) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(LAST_TOKEN_TIME, lastTokenTime).commit();
    }

    /**
     * Reads "" until LocationUtils saves a non-empty URL, and again after a reset.
     */
    public static String getBaseRequestUrl(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(REQUEST_BASE_URL, "");
    }

    public static void saveBaseRequestUrl(Context context, String baseRequestUrl) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(REQUEST_BASE_URL, baseRequestUrl).commit();
    }

    /**
     * LocationUtils stores the region already lowercased, for example "us".
     */
    public static String getLocationRegion(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(LOCATION_REGION, "");
    }

    public static void setLocationRegion(Context context, String locationRegion) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(LOCATION_REGION, locationRegion).commit();
    }

    /**
     * LocationUtils stores the language already lowercased, for example "en".
     */
    public static String getLocationLanguage(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(LOCATION_LANGUAGE, "");
    }

    public static void setLocationLanguage(Context context, String locationLanguage) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(LOCATION_LANGUAGE, locationLanguage).commit();
    }

    /**
     * The ad ids read "" when unset and are not cleared by resetLocationInfo.
     */
    public static String getAdAppid(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(AD_APPID, "");
    }

    public static void setAdAppid(Context context, String adAppid) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(AD_APPID, adAppid).commit();
    }

    public static String getAdUnitid(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(AD_UNITID, "");
    }

    public static void setAdUnitid(Context context, String adUnitid) {
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(AD_UNITID, adUnitid).commit();
    }


    /**
     * Clears the location results and the token data in six separate commits. Writing 0 for the
     * lifetime means getTokenExpiresIn then returns 0, not the 15-day default, because the key now
     * exists. Ad ids and keys written through the generic methods are kept.
     */
    public static void resetLocationInfo(Context mContext) {
        NewsPreUtils.saveBaseRequestUrl(mContext, "");
        NewsPreUtils.setLocationRegion(mContext, "");
        NewsPreUtils.setLocationLanguage(mContext, "");
        NewsPreUtils.saveToken(mContext, "");
        NewsPreUtils.saveTokenExpiresIn(mContext, 0);
        NewsPreUtils.saveLastTokenTime(mContext, 0);
    }
}
