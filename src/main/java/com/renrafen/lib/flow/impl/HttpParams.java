/*
 * Builds the parameters sent with a flow request: advertising id, referrer, locale, app version
 * and package, device id, screen size, build info, first-open time and network type, followed by
 * every extra pair from the FlowConfig. Everything is read once in the constructor, so a new
 * instance is needed to pick up a changed locale, screen or network.
 */
package com.renrafen.lib.flow.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.flow.config.FlowConfig;
import com.renrafen.lib.net.NetUtil;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;

import java.util.Locale;
import java.util.Map;

public class HttpParams extends HttpRequestParamsImpl {


    @SuppressLint("MissingPermission")
    public HttpParams(Context context, FlowConfig config, String gaid) {
        put("appid", gaid);
        put("referrer", config.getReferrer());
        // 语言
        put("lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        put("appver", config.getAppVersionCode());    // app版本号
        put("spkg", context.getPackageName());       // 包名

        put("cc", Locale.getDefault().getCountry());
        put("uid", DeviceId.getDeviceId(context));

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Stays 0 by 0 when no WindowManager is returned, so "sw" and "sh" are then sent as 0.
        Point size = new Point(0, 0);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(size);
        }
        put("sw", size.x);
        put("sh", size.y);       // 屏幕宽高

        put("brand", Build.BRAND);
        put("model", Build.MODEL);
        put("os_ver", Build.VERSION.RELEASE);
        put("os_vcode", Build.VERSION.SDK_INT);
        put("ftime", config.getFirstOpenTime());

        put("network", NetUtil.getNetworkTypeName(context));

        // Extras are put after all built-in keys, so the config can add any further request
        // fields.
        Map<String, String> extra = config.getExtra();
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
