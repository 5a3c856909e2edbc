package com.renrafen.newslib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renrafen.newslib.model.entity.News;

/**
 * Hears a tap on the news push, which opens the article in the app's news screen, and its removal.
 */
public class NewsPushReceiver extends BroadcastReceiver {
    /** The app's news screen; it opens the article of a push (news_push_form_extra 1). */
    private static final String NEWS_SCREEN = "com.renrafen.launcher.news.NewsActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        News news = new Gson().fromJson(intent.getStringExtra(NewsPushManager.EXTRA_NEWS), News.class);
        NewsPushListener listener = NewsPushManager.sNewsPushListener;
        if (NewsPushManager.ACTION_CLICK.equals(intent.getAction())) {
            if (listener != null) {
                listener.onNewsPushClick(news);
            }
            context.startActivity(new Intent().setClassName(context, NEWS_SCREEN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("news_push_form_extra", 1)
                    .putExtra("extra_news_url", news.article_url)
                    .putExtra("extra_news_title", news.title));
        } else if (NewsPushManager.ACTION_REMOVE.equals(intent.getAction()) && listener != null) {
            listener.onNewsPushRemove(news, NewsPushManager.REMOVE_BY_USER);
        }
    }
}
