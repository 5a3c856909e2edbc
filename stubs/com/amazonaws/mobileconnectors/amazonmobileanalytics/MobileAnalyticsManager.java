/*
 * Stand-in for Amazon Mobile Analytics (a tracking service, not rebuilt): its event client accepts events
 * and sends nothing.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class MobileAnalyticsManager {
    private final EventClient eventClient = new EventClient();

    public EventClient getEventClient() {
        return eventClient;
    }
}
