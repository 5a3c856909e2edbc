/*
 * Receives the button broadcasts from the tools notification and forwards them to the
 * application's notification presenter. Broadcasts with the package-specific action are dispatched
 * on their integer COMMAND extra, and any other broadcast just asks the presenter to refresh.
 */
package com.renrafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.shortcut.ShortcutContract;

public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Asks the notification service to redraw the panel with current status icons.
     */
    public static void requestUpdate(Context context) {
        NotificationUiService.sendCommand(context, "update");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        ShortcutContract.ShortcutCallback presenter = LauncherApplication.getNotificationPresenter();
        if (presenter == null) return;
        String action = intent.getAction();
        // The action must match the one NotificationUiService sets on its button intents. There,
        // COMMAND 1 comes from the cellular button and 3 from the light button; any other value,
        // including a missing extra read as -1, refreshes.
        boolean internalBroadcast = TextUtils.equals("com.renrafen.action." + context.getPackageName(), action);
        if (!internalBroadcast) {
            presenter.onRefresh();
            return;
        }
        int command = intent.getIntExtra("COMMAND", -1);
        switch (command) {
            case 1:
                presenter.onShortcutClick();
                break;
            case 3:
                presenter.onBrightnessClick();
                break;
            default:
                presenter.onRefresh();
                break;
        }
    }
}
