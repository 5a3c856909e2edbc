/*
 * Thin wrapper that sends events through the shared statistical manager tagged with Umeng's flags;
 * logEvent is the case with no params.
 */
package com.renrafen.launcher.ana;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.Map;

public class UmengStatistics {
    public static void logEvent(Context context,String event) {
        logEventWithParams(context,event,null);
    }
    public static void logEventWithParams(Context context,String event, Map<String,String> params) {
        // Null or empty params fall back to the send overload that takes no map.
        if(params != null && !params.isEmpty()) {
            StatisticalManager.getInstance().send(context, UmengEvent.getInstance().getFlags(), event, params);
        } else {
            StatisticalManager.getInstance().send(context, UmengEvent.getInstance().getFlags(), event);
        }
    }
}
