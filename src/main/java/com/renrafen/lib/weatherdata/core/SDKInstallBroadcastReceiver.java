package com.renrafen.lib.weatherdata.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that an app was removed: the app that held the main data may be gone, so the main app is
 * chosen again.
 */
public class SDKInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            SDKContext.resetMainApp();
        }
    }
}
