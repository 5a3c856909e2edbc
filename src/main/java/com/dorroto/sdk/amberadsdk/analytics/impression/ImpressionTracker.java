package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Checks a view every 100 ms on the main thread. When at least getVisiblePercent() of its area is on
 * screen, onVisible is called; once it has stayed so for getVisibleDurationMs(), onImpression is called.
 * A repeatable listener can count again after the view has left the screen; otherwise tracking stops.
 * Tracking also stops once the view is detached from its window.
 */
public class ImpressionTracker {
    private static final int CHECK_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImpressionTracker(Context context) {
    }

    public void track(final View view, final ImpressionListener listener) {
        handler.post(new Runnable() {
            private long visibleSince;
            private boolean counted;
            private boolean attached;

            @Override
            public void run() {
                if (ViewCompat.isAttachedToWindow(view)) {
                    attached = true;
                } else if (attached) {
                    return;
                }
                if (isVisible(view, listener.getVisiblePercent())) {
                    long now = SystemClock.uptimeMillis();
                    if (visibleSince == 0) {
                        visibleSince = now;
                        listener.onVisible(view);
                    } else if (!counted && now - visibleSince >= listener.getVisibleDurationMs()) {
                        counted = true;
                        listener.onImpression();
                        if (!listener.isRepeatable()) {
                            return;
                        }
                    }
                } else {
                    visibleSince = 0;
                    counted = false;
                }
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        });
    }

    private static boolean isVisible(View view, int minPercent) {
        Rect rect = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        if (view.getVisibility() != View.VISIBLE || view.getWindowVisibility() != View.VISIBLE
                || area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return (long) rect.width() * rect.height() * 100 >= minPercent * area;
    }
}
