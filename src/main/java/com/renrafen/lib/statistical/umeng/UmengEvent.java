/*
 * Forwards analytics events to the Umeng MobclickAgent SDK through one eagerly created instance,
 * gated by the inherited paused flag. start either starts the SDK or, when the user has refused
 * data collection, only sets paused. onPause and onResume flip that flag without calling the SDK,
 * and sendEvent does nothing while the flag is set.
 */
package com.renrafen.lib.statistical.umeng;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengEvent extends AbsEventAble {

    private static final UmengEvent INSTANCE = new UmengEvent();

    public static final UmengEvent getInstance(){
        return INSTANCE;
    }

    private UmengEvent(){}


    public void start(Context context, String channelId, String appKey) {
        // 检查是否同意EU政策，拒绝的话就停止打点.
        if (StatisticalLibPreference.isUserRefusedDataCollection(context)) {
            paused = true;
        }else {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channelId, MobclickAgent.EScenarioType.E_UM_NORMAL));
        }
    }

    @Override
    public void sendEvent(Context context, String eventName, String eventDesc, Map<String, String> params) {
        // Events with an empty name are dropped too. The four branches pick the MobclickAgent
        // overload according to whether a description and a non-empty map were given.
        if (!paused && !TextUtils.isEmpty(eventName)) {
            if (TextUtils.isEmpty(eventDesc)) {
                if (params != null && !params.isEmpty()) {
                    MobclickAgent.onEvent(context, eventName, params);
                    Log.d("lib_statistical_tag", "Umeng=Name:" + eventName + " map:" + params.toString());
                    AutoTestManger.logEvent(context, "Umeng=Name:" + eventName, params);
                } else {
                    MobclickAgent.onEvent(context, eventName);
                    Log.d("lib_statistical_tag", "Umeng=Name:" + eventName);
                    AutoTestManger.logEvent(context, "Umeng=Name:" + eventName);
                }
            } else {
                if (params != null && !params.isEmpty()) {
                    // The description goes into the caller's own map, keyed by the event name, so
                    // the caller sees the change. For name "click", description "home" and params
                    // {a=1}, the map {a=1, click=home} is sent.
                    params.put(eventName, eventDesc);
                    MobclickAgent.onEvent(context, eventName, params);
                    Log.d("lib_statistical_tag", "Umeng=Name:" + eventName + " map:" + params.toString());
                    AutoTestManger.logEvent(context, "Umeng=Name:" + eventName, params);
                } else {
                    MobclickAgent.onEvent(context, eventName, eventDesc);
                    Log.d("lib_statistical_tag", "Umeng=Name:" + eventName + " value:" + eventDesc);
                    AutoTestManger.logEvent(context, "Umeng=Name:" + eventName + " value:" + eventDesc);
                }
            }
        }
    }


    @Override
    public void onPause(Context context) {
        // Only the local flag changes; events sent while paused are discarded, not queued.
        paused = true;
    }

    @Override
    public void onResume(Context context) {
        paused = false;
    }
}
