/*
 * Handles taps and dismissals of the notifications posted by NotificationFlowChannel, reading the
 * extras that onShow put on each PendingIntent. A tap launches the jump intent built from the link
 * and campaign, then reports an action (status 11) and a completion (status -1) to the channel
 * found by CHANNEL_ID. A dismissal reports a cancel (status 10) and a completion. When no channel
 * is registered under that id, nothing is reported, though a tap still launches the jump.
 */
package com.renrafen.lib.flow.impl.channel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.callback.CallbackInfo;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.impl.channel.util.PushLibUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FlowNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored, and any action other than the two below falls
        // through the switch unhandled.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            case "NOTIFICATION_CLICK":
                onNotificationClick(context, intent);
                break;
            case "NOTIFICATION_CANCEL":
                onNotificationCancel(context, intent);
                break;
        }
    }

    private void onNotificationCancel(Context context, Intent intent) {
        String channelId = intent.getStringExtra("CHANNEL_ID");
        String requestId = intent.getStringExtra("REQUEST_ID");
        IFlowChannel flowChannel = FlowManager.getInstance().getFlowChannel(channelId);
        if (flowChannel != null) {
            // Notification permission is read now, at dismissal time, and sent in both callbacks.
            boolean hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled();
            CallbackInfo.Builder builder = new CallbackInfo.Builder(channelId, requestId, 10)
                    .setStatusMsg("user cancel push").setHasPermission(hasPermission);
            flowChannel.onCancel(builder.build());
            flowChannel.onComplete(new CallbackInfo.Builder(channelId, requestId, -1)
                    .setStatusMsg("user cancel push").setHasPermission(hasPermission).build());
        }
    }

    private void onNotificationClick(Context context, Intent intent) {
        // get info
        String link = intent.getStringExtra("LINK");
        String downloadCampaign = intent.getStringExtra("CAMPAIGN");

        Intent jumpIntent = PushLibUtils.getJumpIntent(context, link, downloadCampaign);
        boolean hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled();
        boolean jumpResult = true;
        // A failed launch is caught so the callbacks below still run, with jump_success set to
        // false.
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            jumpResult = false;
            e.printStackTrace();
        }
        String channelId = intent.getStringExtra("CHANNEL_ID");
        String requestId = intent.getStringExtra("REQUEST_ID");
        IFlowChannel flowChannel = FlowManager.getInstance().getFlowChannel(channelId);
        if (flowChannel != null) {
            // permission
            boolean usefulPermission = PushLibUtils.hasPermissions(context, PushLibUtils.getPermissions(context));
            // Both times are reduced to a two-digit hour of day (00 to 23) in the device time
            // zone, and Locale.US keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat("HH", Locale.US);
            Date date = new Date();
            // SHOW_TIME holds the post time in milliseconds; if it is missing, the default 0
            // yields the hour of epoch zero in the local zone.
            date.setTime(intent.getLongExtra("SHOW_TIME", 0));
            String showTime = format.format(date);
            date.setTime(System.currentTimeMillis());
            String actionTime = format.format(date);
            CallbackInfo.Builder builder = new CallbackInfo.Builder(channelId, requestId, 11)
                    .setStatusMsg("user action push")
                    .setHasPermission(hasPermission)
                    .setUsefulPermission(usefulPermission)
                    .setPermissionState(PushLibUtils.getPermissionState(context))
                    .setActionTime(actionTime)
                    .setShowTime(showTime)
                    .addExtra("jump_success", String.valueOf(jumpResult));

            flowChannel.onAction(builder.build());
            // The completion carries only the ids and status -1, without the details sent with the
            // action.
            flowChannel.onComplete(new CallbackInfo.Builder(channelId, requestId, -1).build());
        }

    }
}
