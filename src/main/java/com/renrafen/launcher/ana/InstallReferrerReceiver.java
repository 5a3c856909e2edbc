/*
 * Receives install referrer broadcasts, stores the referrer in launcher prefs and logs a
 * "referrer" analytics event that carries it.
 */
package com.renrafen.launcher.ana;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String refer = intent.getStringExtra("referrer");
            // An empty or missing referrer is stored as "default", but the event below carries the
            // raw extra, which may be null or empty.
            LauncherPrefs.setInstallReferrer(context, TextUtils.isEmpty(refer) ? "default" : refer);

            Map<String, String> params = new HashMap<>();
            params.put("full_refer", refer);
            AnalyticsEvents.logEvent("referrer", params);
        }
    }
}
