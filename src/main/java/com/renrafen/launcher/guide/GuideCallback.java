/*
 * Hooks that DefaultGuideManager.showGuide calls to report status, decide, show a guide, and key
 * its stored time.
 */
package com.renrafen.launcher.guide;

import android.content.Context;

public interface GuideCallback {
    void onStatus(boolean hasRecord, boolean isDefault);
    boolean shouldShow(Context context, long lastTime, long globalLastTime);
    void show(Context context);
    String getKey();
}
