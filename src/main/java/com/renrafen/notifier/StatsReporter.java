package com.renrafen.notifier;

import com.renrafen.launcher.event.AnalyticsEvents;

import java.util.Collections;

/**
 * The badge screens' analytics, sent on through the launcher's own events.
 */
public class StatsReporter {

    public static void trackEvent(String event) {
        AnalyticsEvents.logEvent(event);
    }

    public static void trackEventWithParam(String event, String paramName, String paramValue) {
        AnalyticsEvents.logEvent(event, Collections.singletonMap(paramName, paramValue));
    }
}
