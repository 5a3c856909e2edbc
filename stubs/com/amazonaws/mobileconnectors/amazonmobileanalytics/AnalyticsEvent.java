/*
 * Stand-in for Amazon Mobile Analytics' event: attributes are accepted, and nothing is sent.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsEvent {
    AnalyticsEvent() {
    }

    public void addAttribute(String name, String value) {
    }
}
