/*
 * Sends named analytics events with string properties through the Facebook app-events logger, and
 * echoes each sent event to a debug log and to AutoTestManger. initialize must run first. It
 * either creates the logger, or, when the stored preference says the user refused data collection,
 * sets paused and leaves the logger null. sendEvent and updateUserProperties return early while
 * the logger is null. sendEvent also returns while paused, which onPause and onResume toggle.
 */
package com.renrafen.lib.statistical.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class FacebookEvent extends AbsEventAble {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final FacebookEvent instance = new FacebookEvent();
    private AppEventsLogger logger;

    public static final FacebookEvent getInstance() {
        return instance;
    }

    private FacebookEvent() {}

    public void initialize(Context context, String appId) {
        boolean isRefuse = StatisticalLibPreference.isUserRefusedDataCollection(context);
        // On refusal nothing is set up, so a later onResume clears paused but sendEvent still
        // drops events because logger stays null.
        if (isRefuse) {
            paused = true;
            return;
        } else {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            AppEventsLogger.activateApp(context);
            logger = AppEventsLogger.newLogger(context);
        }
    }

    public void updateUserProperties(Context context, Map<String, String> userProperties) {
        if (logger == null || userProperties == null) {
            return;
        }
        // Properties go out without a check of paused, and the empty callback ignores the
        // response.
        AppEventsLogger.updateUserProperties(toBundle(userProperties), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
            }
        });
    }

    @Override
    public void sendEvent(Context context, String name, String value, Map<String, String> properties) {
        if (paused || TextUtils.isEmpty(name) || logger == null) {
            return;
        }
        // A null map is swapped for an empty one so the value can still be added and the bundle
        // built.
        if (properties == null) properties = new HashMap<>();
        // A non-empty value is stored under the event name itself, so name "buy" with value "3"
        // adds buy=3. A map passed in by the caller is changed in place, and an existing key equal
        // to name is overwritten.
        if (!TextUtils.isEmpty(value)) {
            properties.put(name, value);
        }
        logger.logEvent(name, toBundle(properties));
        Log.d("lib_statistical_tag", "Facebook=" + "Name:" + name + " map:" + properties.toString());
        AutoTestManger.logEvent(context, "Facebook=" + "Name:" + name, properties);
    }

    @Override
    public void onPause(Context context) {
        paused = true;
    }

    @Override
    public void onResume(Context context) {
        paused = false;
    }

    /**
     * Copies every entry as a string extra, keeping null values as they are.
     */
    private Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
