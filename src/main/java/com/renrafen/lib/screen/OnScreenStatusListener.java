package com.renrafen.lib.screen;

import android.content.Context;

/**
 * Hears the screen go on and off.
 */
public interface OnScreenStatusListener {
    void onScreenOn(Context context);

    void onScreenOff(Context context);
}
