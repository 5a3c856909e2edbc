/*
 * Stand-in for Facebook app events (a tracking service, not rebuilt): every call is accepted and nothing is
 * sent, so the user-properties callback is never called.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userId) {
    }

    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
