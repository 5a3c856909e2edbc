/*
 * Sends launcher analytics events to three backends at once, Firebase, Facebook and the shared
 * StatisticalManager with the Umeng flags, and then writes each event to logcat under
 * Launcher_Event. The overloads without a context use the application context. The named helpers
 * build fixed event names and parameters and then call those overloads.
 */
package com.renrafen.launcher.event;

import android.content.Context;
import android.util.Log;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {
    public static void logEvent(String event) {
        logEvent(LauncherApplication.getContext(), event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        logEvent(LauncherApplication.getContext(), event, params);
    }

    /**
     * Each backend gets the same event name. An exception thrown by any backend stops the
     * remaining sends and the log line.
     */
    public static void logEvent(Context context, String event) {
        FirebaseStatistics.getInstance(context).logEvent(event);
        FacebookStatistics.logEvent(context, event);
        StatisticalManager.getInstance().send(context, UmengEvent.getInstance().getFlags(), event);

        Log.i("Launcher_Event", "onEvent: " + event);
    }

    /**
     * params must not be null, because its entries are walked for logging after the sends. Each
     * key and value pair gets its own log line.
     */
    public static void logEvent(Context context, String event, Map<String, String> params) {
        FirebaseStatistics.getInstance(context).logEventWithParams(event, params);
        FacebookStatistics.logEventWithParams(context, event, params);
        StatisticalManager.getInstance().send(context, UmengEvent.getInstance().getFlags(), event, params);

        Log.i("Launcher_Event", "onEvent: " + event);
        for (Map.Entry<String,String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Log.i("Launcher_Event", "onEvent: key = " + key +"; value = " + value);
        }
    }

    public static void logRemoveQsbDialogShow() {
        logEvent("remove_qsb_dialog_show");
        logDebug("send event remove_qsb_dialog_show");
    }

    public static void logRemoveQsbDialogRemove() {
        logEvent("remove_qsb_dialog_remove");
        logDebug("send event remove_qsb_dialog_remove");
    }

    public static void logQsbSwitch(boolean on) {
        // true becomes action=on and false becomes action=off, in the single-entry map sent as
        // qsb_switch.
        String action = on ? "on" : "off";
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        logEvent("qsb_switch", params);
        logDebug("send event qsb_switch : " + action);
    }

    static void logDebug(String message) {
        Log.d("launcher_dev", message);
    }
}
