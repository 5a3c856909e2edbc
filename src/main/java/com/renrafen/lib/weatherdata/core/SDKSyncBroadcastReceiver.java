/*
 * Handles sync broadcasts by starting the matching background sync on the `SDKContext` singleton:
 * weather units, SDK config or city weather data. This happens only in a process that is not the
 * main app, and only when its sync group is unset or equals the broadcast's `groupId` extra.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.utils.LogUtil;

public class SDKSyncBroadcastReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_SYNC_WEATHER_UNIT = "com.renrafen.lib.weatherdata.sync.WeatherUnit";
    public static final String INTENT_ACTION_SYNC_SDK_CONFIG = "com.renrafen.lib.weatherdata.sync.SDKConfigManager";

    public static final String INTENT_ACTION_SYNC_DATA = "com.renrafen.lib.weatherdata.sync.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogUtil.logText("sdk_sync", "SDKSyncBroadcastReceiver", "onReceive " + intent.getAction());
            // 只有副进程才会去接收 同步广播
            if (!SDKContentProvider.ContentProviderUriUtil.getInstance(context).isMainApp(context)) {
                // 需要判断是否属于同一组
                String groupId = SDKContext.getSDKSyncManager().getGroupId(context);
                String gId = intent.getStringExtra("groupId");

                // 未设置组或属于同一组时才同步
                if (TextUtils.isEmpty(groupId) || TextUtils.equals(groupId, gId)) {
                    if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_WEATHER_UNIT)) {
                        // `getInstance()` may create the singleton here, which also registers the
                        // auto-update ticker.
                        SDKContext.getInstance().syncWeatherUnitConfig();
                    } else if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_SDK_CONFIG)) {
                        SDKContext.getInstance().syncSDKUnitConfig();
                    } else if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_DATA)) {
                        SDKContext.getInstance().syncCityWeatherData();
                    }
                }
            }
        }
    }
}
