/*
 * Turns news push show, click and remove callbacks into analytics events. Each event carries the
 * same news_type and news_level parameters, derived from the News item; the remove reason is not
 * sent.
 */
package com.renrafen.app.newspush;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.push.NewsPushListener;

import java.util.HashMap;
import java.util.Map;

public class NewsPushReporter implements NewsPushListener {
    @Override
    public void onNewsPushShow(News news) {
        Map<String, String> params = new HashMap<>();
        params.put("news_type", getNewsType(news));
        params.put("news_level", getNewsLevel(news));
        AnalyticsEvents.logEvent("news_push_show", params);
    }

    @Override
    public void onNewsPushClick(News news) {
        Map<String, String> params = new HashMap<>();
        params.put("news_type", getNewsType(news));
        params.put("news_level", getNewsLevel(news));
        AnalyticsEvents.logEvent("news_push_click", params);
    }

    @Override
    public void onNewsPushRemove(News news, int removeReason) {
        Map<String, String> params = new HashMap<>();
        params.put("news_type", getNewsType(news));
        params.put("news_level", getNewsLevel(news));
        AnalyticsEvents.logEvent("news_push_remove", params);
    }

    /**
     * Video wins over gallery or GIF, e.g. a news item with both video and gallery reports "2"; a
     * null item reports the string "null".
     */
    private String getNewsType(News news) {
        if (news == null) {
            return "null";
        } else {
            if (news.has_video) {
                return "2";
            } else if (news.has_gallery || news.has_gif) {
                return "1";
            } else {
                return "0";
            }
        }
    }

    private String getNewsLevel(News news) {
        if (news == null) {
            return "null";
        }
        // Sent as text through String.valueOf, so the map never holds a null value for this key.
        return String.valueOf(news.important_level);
    }
}
