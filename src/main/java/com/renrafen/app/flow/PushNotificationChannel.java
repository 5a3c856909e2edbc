/*
 * Declares a notification flow channel with fixed ids, backed by a NotificationChannel26 whose
 * name and text strings are all "Push", at default importance.
 */
package com.renrafen.app.flow;

import android.support.v4.app.NotificationManagerCompat;

import com.renrafen.lib.flow.impl.channel.notification.NotificationChannel26;
import com.renrafen.lib.flow.impl.channel.notification.NotificationFlowChannel;

public class PushNotificationChannel extends NotificationFlowChannel {
    public PushNotificationChannel() {
        super("17001", "push_notification", 5, new NotificationChannel26("Push", "Push", NotificationManagerCompat.IMPORTANCE_DEFAULT, "Push", "Push"), null);

    }
}
