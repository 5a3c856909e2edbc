/*
 * Delivers flow messages as system notifications. canShow throttles posting through a
 * TimeController, and onPrepareShow rejects expired messages and times of day that have no
 * matching channel. onShow repeats the day/night check, builds and posts the notification, and
 * records details on the callback info. Night runs from 21:00 to 07:59 local time, and each period
 * needs its own NotificationChannel26, which on Android 8.0 and later also becomes the system
 * channel. Taps and dismissals come back through FlowNotificationReceiver via broadcast
 * PendingIntents.
 */
package com.renrafen.lib.flow.impl.channel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.R;
import com.renrafen.lib.flow.callback.ICallbackInfo;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.impl.channel.controller.TimeController;
import com.renrafen.lib.flow.impl.channel.util.PushLibUtils;
import com.renrafen.lib.flow.mesage.FlowMessage;
import com.renrafen.lib.tools.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationFlowChannel extends IFlowChannel {

    private String channelId;
    private String downloadCampaign;
    private TimeController timeController;
    private boolean useSimpleLayout;

    /**
     * Channel settings for night and day posting. Either may be null, which blocks showing during
     * that period, and onShow fills empty fields into them in place.
     */
    private NotificationChannel26 dayChannel, nightChannel;

    /**
     * minInterval is in minutes and becomes the TimeController first-open window, e.g. 30 gives
     * 1,800,000 ms. Zero or less leaves the controller unset until canShow supplies a 10-minute
     * one.
     */
    public NotificationFlowChannel(String channelId, String downloadCampaign, int minInterval, NotificationChannel26 dayChannel,
                                   NotificationChannel26 nightChannel) {
        this.channelId = channelId;
        this.downloadCampaign = downloadCampaign;
        useSimpleLayout = true;
        if (minInterval > 0) {
            timeController = new TimeController(TimeUnit.MINUTES.toMillis(minInterval));
        }
        this.dayChannel = dayChannel;
        this.nightChannel = nightChannel;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getDownloadCampaign() {
        return downloadCampaign;
    }

    @Override
    public boolean isAutoShow() {
        return true;
    }

    @Override
    public boolean canShow(Context context, int showTimes, long lastShowTime) {
        // Created lazily with a 10-minute first-open window when the constructor got no positive
        // interval.
        if (timeController == null) {
            timeController = new TimeController(TimeUnit.MINUTES.toMillis(10));
        }
        // showTimes picks the back-off step, so with more shows the required gap grows from 3 to
        // 120 minutes.
        return timeController.canRequest(context, showTimes, lastShowTime);
    }

    @Override
    public boolean isAvailable(Context context, int showTimes, long lastShowTime) {
        return true;
    }

    @Override
    public boolean onPrepareShow(Context context, FlowMessage message, ICallbackInfo callbackInfo) {
        if (message == null || callbackInfo == null) {
            return false;
        }

        boolean hasIcon = message.getIcon() != null;
        boolean hasImg = message.getImageBitmap() != null;
        boolean enableNotification = NotificationManagerCompat.from(context).areNotificationsEnabled();

        // Recorded before any check so a rejected message still reports its icon, image and
        // permission state.
        callbackInfo.addExtra("has_icon", String.valueOf(hasIcon)).addExtra("has_big_img", String.valueOf(hasImg))
                .addExtra("has_permission", String.valueOf(enableNotification));

        // check time out
        if (message.isOutTime()) {
            // An expired message is deleted through FlowManager and reported with status -1.
            FlowManager.getInstance().deleteMessage(context, message);
            callbackInfo.changeStatusCode(-1).changeStatusMsg("time out");
            return false;
        }
        // check night
        if (isNightTime(context)) {
            // night show ?
            if (nightChannel == null) {
                callbackInfo.changeStatusCode(-2).changeStatusMsg("in night");
                return false;
            } else {
                return true;
            }
        } else {
            // day show ?
            if (dayChannel == null) {
                callbackInfo.changeStatusCode(-3).changeStatusMsg("not night");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean onShow(Context context, FlowMessage message, ICallbackInfo callbackInfo) {
        if (message == null || callbackInfo == null) {
            return false;
        }

        final boolean hasIcon = message.getIcon() != null;
        final boolean hasImg = message.getImageBitmap() != null;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean enableNotification = notificationManagerCompat.areNotificationsEnabled();
        Notification.Builder builder;

        boolean isNightTime;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // System channels are needed only when the device runs Android 8.0 or later and the app
        // targets it; a missing ApplicationInfo is treated as targeting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (applicationInfo == null || applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O)) {
            // Stays false on this path, so the default sound is always requested below; here the
            // day/night choice is made by picking the channel instead.
            isNightTime = false;

            // night show
            NotificationChannel26 chosenChannel;
            if (isNightTime(context)) {
                // night show ?
                if (nightChannel != null) {
                    chosenChannel = nightChannel;
                } else {
                    callbackInfo.changeStatusCode(-2).changeStatusMsg("in night");
                    return false;
                }
            } else {
                // day show ?
                if (dayChannel != null) {
                    chosenChannel = dayChannel;
                } else {
                    callbackInfo.changeStatusCode(-3).changeStatusMsg("not night");
                    return false;
                }
            }

            // Empty fields get defaults that are written back into the shared
            // NotificationChannel26, so later shows reuse them.
            if (TextUtils.isEmpty(chosenChannel.getId())) {
                // default value
                chosenChannel.setId("flow_chanel_push");
            }
            if (TextUtils.isEmpty(chosenChannel.getName())) {
                // default value
                chosenChannel.setName("Push");
            }

            // default value
            if (chosenChannel.getImportance() == -1) {
                // -1 is treated as unset importance and replaced with IMPORTANCE_HIGH.
                chosenChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }

            NotificationChannel notificationChannel = new NotificationChannel(chosenChannel.getId(), chosenChannel.getName(),
                    chosenChannel.getImportance());
            NotificationChannelGroup notificationChannelGroup = null;
            // A group is created only when both its id and its name are non-empty.
            if (!TextUtils.isEmpty(chosenChannel.getGroupId()) && !TextUtils.isEmpty(chosenChannel.getGroupName())) {
                notificationChannelGroup = new NotificationChannelGroup(chosenChannel.getGroupId(), chosenChannel.getGroupName());
                notificationChannel.setGroup(chosenChannel.getGroupId());
            }
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (notificationChannelGroup != null) {
                    notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                }
                // Creating a channel whose id already exists does not reset its importance or any
                // user settings, so calling this on every show is allowed.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new Notification.Builder(context, chosenChannel.getId());
        } else {
            builder = new Notification.Builder(context);
            // Before Android 8.0 the night check only decides, further down, whether the default
            // sound is used.
            isNightTime = isNightTime(context);
        }
        Notification notification;
        if (useSimpleLayout) {
            builder.setContentTitle(message.getTitle())
                    .setContentText(message.getDescription())
                    .setSmallIcon(R.drawable.lib_ic_push_icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX);
            if (hasIcon) {
                builder.setLargeIcon(message.getIconBitmap());
            }
            if (hasImg) {
                // A big image is shown expanded, with its corners rounded by PushLibUtils using
                // radius argument 40.
                builder.setStyle(new Notification.BigPictureStyle()
                        .bigPicture(PushLibUtils.getRoundedCornerBitmap(message.getImageBitmap(), 40)));
            }

            notification = builder.build();
        } else {
            RemoteViews smallContent = new RemoteViews(context.getPackageName(),
                    R.layout.lib_push_layout_notification_normal);
            RemoteViews bigContent = new RemoteViews(context.getPackageName(),
                    R.layout.lib_push_layout_notification_big_img);
            builder.setSmallIcon(R.drawable.lib_ic_push_icon)
                    .setTicker("new theme")
                    .setAutoCancel(true)
                    .setContent(smallContent)
                    .setPriority(Notification.PRIORITY_MAX);

            //通知栏大布局
            bigContent.setTextViewText(R.id.tv_notification_title, message.getTitle());
            smallContent.setTextViewText(R.id.tv_notification_title, message.getTitle());
            bigContent.setTextViewText(R.id.tv_notification_content, message.getDescription());
            smallContent.setTextViewText(R.id.tv_notification_content, message.getDescription());
            bigContent.setViewVisibility(R.id.tv_notification_more, View.GONE);
            bigContent.setImageViewResource(R.id.iv_notification_bg, R.drawable.lib_bg_push_notification);
            float maxWidth = context.getResources().getDisplayMetrics().widthPixels;

            notification = builder.build();
            // Set after build so the custom small layout replaces the standard content view.
            notification.contentView = smallContent;
            if (hasImg) {
                Bitmap srcBitmap = PushLibUtils.getRoundedCornerBitmap(message.getImageBitmap(), 40);
                bigContent.setImageViewBitmap(R.id.iv_notification_big_img, srcBitmap);
                // Crops a full-width strip from the top of the bitmap. Its height scales 64 dp by
                // the ratio of image width to screen width, e.g. width 1080 on a 1080-pixel screen
                // where 64 dp is 192 px gives 192 rows.
                final int realHeight = (int) (srcBitmap.getWidth() * ToolUtils.dpToPx(context, 64.0F) / maxWidth);
                Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), realHeight);
                smallContent.setImageViewBitmap(R.id.iv_notification_bg, scaledBitmap);
                notification.bigContentView = bigContent;
            } else {
                Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lib_notification_bg);
                final int realHeight = (int) (srcBitmap.getWidth() * ToolUtils.dpToPx(context, 64.0F) / maxWidth);
                Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), realHeight);
                smallContent.setImageViewBitmap(R.id.iv_notification_bg, scaledBitmap);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();
        final Intent clickIntent = new Intent(context, FlowNotificationReceiver.class);
        clickIntent.putExtra("CHANNEL_ID", message.getChannelId());
        clickIntent.putExtra("REQUEST_ID", message.getUniqueId());
        clickIntent.putExtra("LINK", message.getLink());
        clickIntent.putExtra("CAMPAIGN", getDownloadCampaign());
        clickIntent.putExtra("SHOW_TIME", currentTimeMillis);
        clickIntent.putExtra("HAS_PERMISSION", enableNotification);
        clickIntent.setAction("NOTIFICATION_CLICK");
        // The request code is the message id, so each message keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same message is posted again.
        notification.contentIntent = PendingIntent.getBroadcast(context, message.getId(), clickIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        final Intent cancelIntent = new Intent(context, FlowNotificationReceiver.class);
        cancelIntent.putExtra("CHANNEL_ID", message.getChannelId());
        cancelIntent.putExtra("REQUEST_ID", message.getUniqueId());
        cancelIntent.setAction("NOTIFICATION_CANCEL");
        // Uses the same request code as the click intent, but the different action makes it a
        // separate PendingIntent.
        notification.deleteIntent = PendingIntent.getBroadcast(context, message.getId(), cancelIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // On the path for versions before Android 8.0, this keeps night posts silent.
        if (!isNightTime) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }

        int notifyId = FlowManager.getInstance().getFlowConfig().getNotificationId();
        // Posting with an id that is still showing replaces that notification.
        notificationManagerCompat.notify(notifyId, notification);

        Date date = new Date();
        date.setTime(currentTimeMillis);
        // Records the show hour as two digits in the device time zone, the same format
        // FlowNotificationReceiver uses.
        String showTime = new SimpleDateFormat("HH", Locale.US).format(date);
        callbackInfo.addExtra("has_icon", String.valueOf(hasIcon)).addExtra("has_big_img", String.valueOf(hasImg))
                .addExtra("has_permission", String.valueOf(enableNotification))
                .addExtra("show_time", String.valueOf(showTime));
        return true;
    }


    /**
     * Night covers hours 0 through 7 and 21 through 23 of local time, e.g. 07:59 is night and
     * 08:00 is day.
     */
    protected boolean isNightTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour <= 7 || hour >= 21;
    }
}
