/*
 * Stand-in for the page tracker the app reports page views and events to (a tracking service, not
 * rebuilt): every call is accepted and nothing is sent.
 */
package com.stats.tracker;

import android.content.Context;

import java.util.Map;

public final class PageTracker {
    private PageTracker() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void logEvent(Context context, String event) {
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
    }
}
