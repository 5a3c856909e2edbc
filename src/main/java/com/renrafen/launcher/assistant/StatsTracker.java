/*
 * Fans each analytics event out to the Umeng, Firebase and Facebook statistics wrappers. All
 * methods are static and share one Context, which setContext must supply before any event is
 * tracked. The single-parameter form wraps its pair in a map and delegates to
 * trackEventWithParams.
 */
package com.renrafen.launcher.assistant;

import android.content.Context;

import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;

import java.util.HashMap;
import java.util.Map;

public class StatsTracker {

    private static Context context;
    public static void setContext(Context context){
        StatsTracker.context=context;
    }

    public static void trackEvent(String eventName) {
        logDebug("统计事件：" + eventName);
        UmengStatistics.logEvent(context,eventName);
        FirebaseStatistics.getInstance(context).logEvent(eventName);
        FacebookStatistics.logEvent(context,eventName);
    }

    /**
     * The debug line is written here; trackEventWithParams itself writes none, so callers passing
     * their own map get no log.
     */
    public static void trackEventWithParam(String eventName, String paramName, String paramValue) {
        logDebug("统计事件：" + eventName + ", " + paramName + " : " + paramValue);
        HashMap<String, String> params = new HashMap<>();
        params.put(paramName, paramValue);
        trackEventWithParams(eventName, params);
    }

    public static void trackEventWithParams(String eventName, Map<String, String> params) {
        UmengStatistics.logEventWithParams(context,eventName,params);
        FacebookStatistics.logEventWithParams(context,eventName,params);
        FirebaseStatistics.getInstance(context).logEventWithParams(eventName,params);
    }

    /**
     * Browse events go only to the Umeng wrapper, not to all three.
     */
    public static void trackMessageBrowse() {
        logDebug("统计事件：" + "msga_message_browse");
        UmengStatistics.logEvent(context,"msga_message_browse");
    }

    public static void trackClickType(String clickType){
        StatsTracker.trackEventWithParam("msga_type_click","type",clickType);
    }

    /**
     * Debug output goes through AssistantConfig.logWarning.
     */
    public static void logDebug(String msg){
        AssistantConfig.logWarning(msg);
    }

}
