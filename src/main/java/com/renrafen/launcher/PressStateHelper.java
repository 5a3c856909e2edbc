package com.renrafen.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Finds a long press on a view that handles its touches itself: startPressCheck on the first touch,
 * cancelPress when the finger moves away or is lifted; a press held for the long-press time
 * performs the view's long click.
 */
public class PressStateHelper {

    private final View view;
    private boolean hasPerformedPress;
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private final Runnable pendingCheck = new Runnable() {
        @Override
        public void run() {
            if (view.getParent() != null && view.hasWindowFocus() && !hasPerformedPress) {
                if (view.performLongClick()) {
                    view.setPressed(false);
                    hasPerformedPress = true;
                }
            }
        }
    };

    public PressStateHelper(View view) {
        this.view = view;
    }

    public void startPressCheck() {
        hasPerformedPress = false;
        view.postDelayed(pendingCheck, longPressTimeout);
    }

    public void setLongPressTimeout(int timeout) {
        longPressTimeout = timeout;
    }

    public void cancelPress() {
        hasPerformedPress = false;
        view.removeCallbacks(pendingCheck);
    }

    public boolean hasPerformedPress() {
        return hasPerformedPress;
    }
}
