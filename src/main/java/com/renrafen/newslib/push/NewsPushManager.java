/*
 * Loads news through NewsManager and posts the first item as a notification whose tap and removal
 * come back as broadcasts to NewsPushReceiver. The News goes into both PendingIntents as Gson
 * JSON, and the receiver rebuilds it from there. The listener sits in a static field that the
 * receiver also reads. It must be set before a push is posted for onNewsPushShow to reach it.
 */
package com.renrafen.newslib.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.renrafen.newslib.NewsManager;
import com.renrafen.newslib.R;
import com.renrafen.newslib.listener.IGetNewsListener;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.utils.ListUtils;

import java.util.List;

/**
 * Posts the top news as a notification. A tap opens it in the app's news screen; the
 * NewsPushListener the app sets hears each push shown, tapped or removed.
 */
public class NewsPushManager {
    /**
     * Posting under one fixed id replaces any earlier push, so at most one news push is shown.
     */
    public static final int NOTIFICATION_ID = 9530;
    /** The user swiped the push away. */
    public static final int REMOVE_BY_USER = 1;
    /**
     * Tell NewsPushReceiver whether its broadcast came from a tap or a removal.
     */
    static final String ACTION_CLICK = "com.renrafen.newslib.push.CLICK";
    static final String ACTION_REMOVE = "com.renrafen.newslib.push.REMOVE";
    static final String EXTRA_NEWS = "news";
    private static final String CHANNEL_ID = "news_push";

    /**
     * Package-visible so NewsPushReceiver reads the same listener; null means no one hears push
     * events.
     */
    static NewsPushListener sNewsPushListener;

    public static void setNewsPushListener(NewsPushListener listener) {
        sNewsPushListener = listener;
    }

    /**
     * Uses the application context, so the callback keeps no reference to a passed-in activity. An
     * empty list or a failed load posts nothing.
     */
    public static void putNewsMessageNow(Context context) {
        final Context appContext = context.getApplicationContext();
        NewsManager.getNews(appContext, new IGetNewsListener() {
            @Override
            public void onGetNewsSuccess(List<News> news) {
                if (!ListUtils.isEmpty(news)) {
                    showNotification(appContext, news.get(0));
                }
            }

            @Override
            public void onGetNewsError() {
            }
        });
    }

    private static void showNotification(Context context, News news) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one again with the same id does not add a
        // second, so this runs on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.news_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The whole News is serialized so the receiver gets title and article_url back without
        // another request.
        String newsJson = new Gson().toJson(news);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_news_push)
                .setContentTitle(news.title)
                .setContentText(news.source)
                .setAutoCancel(true)
                .setContentIntent(broadcast(context, ACTION_CLICK, newsJson))
                .setDeleteIntent(broadcast(context, ACTION_REMOVE, newsJson))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        if (sNewsPushListener != null) {
            sNewsPushListener.onNewsPushShow(news);
        }
    }

    /**
     * Intents that differ only in extras share one PendingIntent, but the two actions keep tap and
     * remove apart; FLAG_UPDATE_CURRENT puts the newest news JSON into each.
     */
    private static PendingIntent broadcast(Context context, String action, String newsJson) {
        Intent intent = new Intent(context, NewsPushReceiver.class).setAction(action).putExtra(EXTRA_NEWS, newsJson);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
