/*
 * Sends named events with string properties to Firebase Analytics, and echoes each one to a debug
 * log and to AutoTestManger. The first getInstance call builds the shared instance. Its
 * constructor checks the stored refusal preference and, only without refusal, gets the static
 * analytics object and turns collection on. sendEvent drops events while paused or while analytics
 * is null. onPause and onResume flip both paused and the SDK's collection flag.
 */
package com.renrafen.lib.statistical.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseEvent extends AbsEventAble {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FirebaseEvent instance;
    /**
     * Static and set only by the constructor, so a refused start leaves it null.
     */
    private static FirebaseAnalytics analytics;

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * stored one.
     */
    public static FirebaseEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseEvent.class) {
                if (instance == null) {
                    instance = new FirebaseEvent(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public FirebaseEvent(Context context) {
        boolean isRefuse = StatisticalLibPreference.isUserRefusedDataCollection(context);
        if (isRefuse) {
            paused = true;
            return;
        }else {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(100L);
        }
    }

    @Override
    public void sendEvent(Context context, String name, String value, Map<String, String> properties) {
        if (paused || TextUtils.isEmpty(name) || analytics == null) {
            return;
        }
        if (properties == null) properties = new HashMap<>();
        // A non-empty value is added under the event name, so name "open" with value "1" adds
        // open=1, changing a caller's map in place.
        if (!TextUtils.isEmpty(value)) {
            properties.put(name, value);
        }
        analytics.logEvent(name, toBundle(properties));
        Log.d("lib_statistical_tag", "Firebase=" + "Name:" + name + " map:" + properties.toString());
        AutoTestManger.logEvent(context, "Firebase=" + "Name:" + name, properties);
    }

    @Override
    public void onPause(Context context) {
        paused = true;
        // With collection refused only paused changes here, and sendEvent keeps dropping events
        // because analytics is null.
        if (analytics != null) {
            analytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onResume(Context context) {
        paused = false;
        if (analytics != null) {
            analytics.setAnalyticsCollectionEnabled(true);
        }
    }

    /**
     * Copies every entry as a string extra for logEvent.
     */
    private Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
