/*
 * Registers, at run time on the application context, a receiver for the screen on and off
 * broadcasts. On each broadcast it calls the matching method of every listener that
 * ScreenStatusManager holds. Each call to register adds another receiver, so registering twice
 * delivers every event twice.
 */
package com.renrafen.lib.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the screen on and off broadcasts to ScreenStatusManager's listeners. These broadcasts reach only
 * a receiver registered at run time.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(new ScreenReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copies the listeners first, so a listener that adds or removes itself during the loop
        // does not disturb the iteration.
        List<OnScreenStatusListener> listeners = new ArrayList<>(ScreenStatusManager.getInstance(context).getListeners());
        for (OnScreenStatusListener listener : listeners) {
            // Any other action reaches no listener.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn(context);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff(context);
            }
        }
    }
}
