package com.renrafen.launcher.bubble.raindrops.waterdrops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Refreshes the skin widget's time and weather on every minute tick. ACTION_TIME_TICK reaches only
 * receivers registered at runtime, hence register().
 */
public class TimeTickerReceiver extends BroadcastReceiver {

    private final SkinWidgetDefault widget;

    public TimeTickerReceiver(SkinWidgetDefault widget) {
        this.widget = widget;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        widget.refreshData();
    }
}
