package com.renrafen.launcher.assistant.view;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Started right after a notification-access or overlay request opens the system settings screen:
 * it shows PermissionDialogActivity's "find the app and switch it on" hint over that screen, then
 * stops.
 */
public class DialogService extends Service {
    private final Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A moment later, so the hint opens above the settings screen and not below it.
        handler.postDelayed(() -> {
            Intent dialogIntent = new Intent(this, PermissionDialogActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
            stopSelf(startId);
        }, 500);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
