/*
 * Builds a single Notification with NotificationCompat from options gathered in a nested builder,
 * then posts it. The private constructor reads the builder's fields once. It always sets icon,
 * auto-cancel, number and timeout, and applies every other option only when it is non-null or
 * non-empty. It then keeps the built Notification together with the builder's context. show() uses
 * that context to choose how to post: a Service context promotes the service to the foreground,
 * and any other context posts through NotificationManagerCompat.
 */
package com.braronor.lib.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Notification帮助类
 */
public class NotificationWrapper {
    private Notification notification;
    /**
     * Kept from the builder so show() can choose between a foreground start and a normal post.
     */
    private Context context;

    private NotificationWrapper(Builder builder) {
        this.context=builder.context;
        // On API 26 and later the system shows the notification only if a channel with this id has
        // been registered, for example with ChannelHelper.createChannel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(builder.context, builder.channelId)
                .setSmallIcon(builder.smallIcon)
                .setAutoCancel(builder.autoCancel)
                .setNumber(builder.number)
                .setTimeoutAfter(builder.timeoutAfter);
        if (!TextUtils.isEmpty(builder.contentText)) {
            notificationBuilder.setContentText(builder.contentText);
        }
        if (!TextUtils.isEmpty(builder.contentTitle)) {
            notificationBuilder.setContentTitle(builder.contentTitle);
        }
        if (builder.customContentView != null) {
            notificationBuilder.setCustomContentView(builder.customContentView);
        }
        if (builder.customBigContentView != null) {
            notificationBuilder.setCustomBigContentView(builder.customBigContentView);
        }
        if (builder.customHeadsUpContentView != null) {
            notificationBuilder.setCustomHeadsUpContentView(builder.customHeadsUpContentView);
        }
        // tickerView is used only together with a non-empty ticker text; on its own it is ignored.
        if (!TextUtils.isEmpty(builder.ticker)) {
            if (null!= builder.tickerView) {
                notificationBuilder.setTicker(builder.ticker, builder.tickerView);
            } else {
                notificationBuilder.setTicker(builder.ticker);
            }
        }
        if (null != builder.contentIntent) {
            notificationBuilder.setContentIntent(builder.contentIntent);
        }
        if (null != builder.deleteIntent) {
            notificationBuilder.setDeleteIntent(builder.deleteIntent);
        }
        // Actions are added in list order; a null or empty list adds none.
        if (null != builder.actions && !builder.actions.isEmpty()) {
            for (NotificationCompat.Action action : builder.actions) {
                notificationBuilder.addAction(action);
            }
        }

        if (null != builder.largeIcon) {
            notificationBuilder.setLargeIcon(builder.largeIcon);
        }

        if (null != builder.style) {
            notificationBuilder.setStyle(builder.style);
        }
        // The Notification is built once here, so later changes to the Builder do not affect a
        // wrapper that is already built.
        notification = notificationBuilder.build();
    }

    /**
     * Posting again with the same notificationId replaces the notification already shown. For a
     * Service the id becomes the foreground notification id, and the notification appears through
     * startForeground alone, without NotificationManagerCompat.
     */
    public  void show( int notificationId ) {
        if( context instanceof  Service){
            ((Service) context).startForeground(notificationId, notification);
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.notify(notificationId, notification);
        }

    }

    public static class Builder {
        Context context;
        String contentText;
        String contentTitle;
        int smallIcon;
        int number=0;
        String channelId;
        PendingIntent contentIntent;
        boolean autoCancel;
        RemoteViews customContentView;
        RemoteViews customBigContentView;
        RemoteViews customHeadsUpContentView;
        List<NotificationCompat.Action> actions;
        PendingIntent deleteIntent;
        long timeoutAfter;
        String ticker;
        RemoteViews tickerView;
        Bitmap largeIcon;
        NotificationCompat.Style style;

        /**
         * The constructor needs this context for NotificationCompat.Builder, and it decides which
         * path show() takes, so passing a Service here changes how the notification is posted.
         */
        public Builder(Context context) {
            this.context = context;
        }


        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }


        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * When true, tapping the notification removes it.
         */
        public Builder setAutoCancel( boolean autoCancel ){
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setCustomContentView(RemoteViews customContentView){
            this.customContentView = customContentView;
            return this;
        }

        public Builder setSmallIcon(int smallIcon){
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setChannelId( String channelId){
            this.channelId = channelId;
            return this;
        }

        public Builder setContentIntent( PendingIntent contentIntent){
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setNumber( int number ){
            this.number = number;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon){
            this.largeIcon = largeIcon;
            return this;
        }

        public NotificationWrapper build() {
            return new NotificationWrapper(this);
        }
    }
}
