/*
 * Handles a broadcast by asking NotificationUiService to deliver or start TimeTickerIntentService.
 * It uses the application context when LauncherApplication has one, and the receiver's context
 * otherwise.
 */
package com.renrafen.launcher.timetick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrafen.NotificationUiService;
import com.renrafen.launcher.LauncherApplication;

public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context applicationContext = LauncherApplication.getContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        if (context != null)
            NotificationUiService.deliverOrStart(context,new Intent(context, TimeTickerIntentService.class));
    }
}
