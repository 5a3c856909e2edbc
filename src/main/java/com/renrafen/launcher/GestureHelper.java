package com.renrafen.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrafen.launcher.prefs.LauncherPrefs;

/**
 * Finds a two-finger swipe on a view that handles its touches itself. From the second finger on
 * the gesture belongs to the helper; when one finger is lifted, a swipe longer than a few touch
 * slops runs, through the Launcher, what the gesture settings chose for its direction.
 */
public class GestureHelper {

    private static final int MIN_SWIPE_SLOPS = 4;

    private final View view;
    private boolean active;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    public GestureHelper(View view) {
        this.view = view;
    }

    /**
     * Returns true for the events of a two-finger gesture, which the view must not handle.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = false;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!active && ev.getPointerCount() == 2) {
                    active = true;
                    startX = lastX = (ev.getX(0) + ev.getX(1)) / 2;
                    startY = lastY = (ev.getY(0) + ev.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && ev.getPointerCount() >= 2) {
                    lastX = (ev.getX(0) + ev.getX(1)) / 2;
                    lastY = (ev.getY(0) + ev.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (active && ev.getPointerCount() == 2) {
                    performSwipe(lastX - startX, lastY - startY);
                    startX = lastX;
                    startY = lastY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasActive = active;
                active = false;
                return wasActive;
        }
        return active;
    }

    public boolean isActive() {
        return active;
    }

    private void performSwipe(float dx, float dy) {
        Context context = view.getContext();
        float minDistance = MIN_SWIPE_SLOPS * ViewConfiguration.get(context).getScaledTouchSlop();
        if (!(context instanceof Launcher) || Math.max(Math.abs(dx), Math.abs(dy)) < minDistance) {
            return;
        }
        String action;
        if (Math.abs(dx) > Math.abs(dy)) {
            action = dx > 0 ? LauncherPrefs.getIntentSwipeRight2(context) : LauncherPrefs.getIntentSwipeLeft2(context);
        } else {
            action = dy > 0 ? LauncherPrefs.getIntentSwipeDown2(context) : LauncherPrefs.getIntentSwipeUp2(context);
        }
        ((Launcher) context).performGestureAction(action);
    }
}
