package com.renrafen.launcher.hiboard.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrafen.NotificationUiService;

/**
 * Hands each uninstalled package (not the removal that comes with an update) to
 * RubbishCollectService, which looks for the files it left behind.
 */
public class UninstallReceiver extends BroadcastReceiver {

    /**
     * Registered in code: the package broadcasts no longer reach receivers in the manifest.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new UninstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            NotificationUiService.deliverOrStart(context, new Intent(context, RubbishCollectService.class)
                    .putExtra("pkgs", new String[]{intent.getData().getSchemeSpecificPart()}));
        }
    }
}
