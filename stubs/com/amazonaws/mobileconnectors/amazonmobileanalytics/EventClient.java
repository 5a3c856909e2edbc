/*
 * Stand-in for Amazon Mobile Analytics' event client: events are made and recorded, and nothing is sent.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {
    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent();
    }

    public void recordEvent(AnalyticsEvent event) {
    }

    public void submitEvents() {
    }
}
