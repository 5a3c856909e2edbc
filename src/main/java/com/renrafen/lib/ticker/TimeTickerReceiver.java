/*
 * Registers one receiver for the system's per-minute time tick on the application context and
 * forwards each tick to TimeTickerManager.performAll.
 */
package com.renrafen.lib.ticker;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeTickerReceiver extends BroadcastReceiver {
    private static boolean registered = false;

    /**
     * Double-checked on a static flag. If registerReceiver throws, the flag stays false and a
     * later call tries again. Returns whether a receiver is registered; a null context gives
     * false.
     */
    static boolean register(Context context) {
        if(!registered) {
            synchronized (TimeTickerReceiver.class) {
                if(registered) {
                    return registered;
                }
                if(context != null) {
                    if(!(context instanceof Application)) {
                        context = context.getApplicationContext();
                    }
                    try {
                        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                        context.registerReceiver(new TimeTickerReceiver(), filter);
                        registered = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return registered;
                }
                return false;
            }
        }
        return registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeTickerManager.getInstance(context).performAll();
    }
}
