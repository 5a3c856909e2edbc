package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.view.View;

/**
 * What ImpressionTracker asks of one ad view: how much of it must be on screen, for how long, before it
 * counts as an impression.
 */
public interface ImpressionListener {
    int getVisiblePercent();

    int getVisibleDurationMs();

    void onVisible(View view);

    boolean isRepeatable();

    void onImpression();
}
