/*
 * Builds the device and app parameters attached to every analytics event. getCommonParams fills a
 * static map on its first call and returns that same map afterward, so values such as network
 * type, locale and first-open time keep whatever they held at first use. AdSdk.init therefore has
 * to set firstOpenTime before the first call. The two version helpers read package info for the
 * running package.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.net.NetUtil;
import com.dorroto.sdk.amberadsdk.AdSdk;

import java.util.HashMap;
import java.util.Locale;

/**
 * 通用参数服务
 */
public class CommonParams {
    private static HashMap<String, String> cachedParams;

    /**
     * 获取版本号(内部版本号)
     *
     * @param context 上下文
     * @return 当前版本号
     */
    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for package info without extra fields; only versionCode and versionName
            // are read from it.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(info.versionCode);
    }

    /**
     * 获取版本号(外部版本号)
     *
     * @param context 上下文
     * @return 当前版本号描述
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(info.versionName);
    }

    public static HashMap<String, String> getCommonParams(Context context) {
        // Callers get the cached map itself, not a copy; the reporters in this package only copy
        // from it with putAll.
        if (cachedParams == null) {
            cachedParams = new HashMap<>();
            //product key
            cachedParams.put("ad_app_pkg", context.getPackageName());
            cachedParams.put("ad_app_code", CommonParams.getVersionCode(context));
            cachedParams.put("ad_app_ver", CommonParams.getVersionName(context));
            cachedParams.put("ad_app_cc", Locale.getDefault().getCountry());
            cachedParams.put("first_open_time", String.valueOf(AdSdk.INSTANCE.firstOpenTime));
            cachedParams.put("ad_app_new_uid", DeviceId.getDeviceId(context));
            // basic params
            cachedParams.put("ad_app_lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
            cachedParams.put("ad_app_brand", Build.BRAND);
            cachedParams.put("ad_app_net_status", NetUtil.getNetworkTypeName(context));
            cachedParams.put("ad_app_model", Build.MODEL);
            cachedParams.put("ad_app_os", Build.VERSION.RELEASE);
            cachedParams.put("ad_app_os_i", String.valueOf(Build.VERSION.SDK_INT));

            // On a first run, before any id is stored, this becomes the placeholder First. It
            // stays First in this cache even after the async lookup saves the real id.
            cachedParams.put("ad_app_uid", DeviceIdUtils.getDeviceId(context));
        }
        return cachedParams;
    }
}
