/*
 * Posts the top news item as a notification, fired through NewsPushManager.putNewsMessageNow, and
 * sends the notification's content intent. It checks that the registered listener hears a show and
 * then a click for the same article, and that the news screen is started with the article's title
 * and a push-origin extra.
 */
package com.renrafen.newslib.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrafen.newslib.MainLooperWait;
import com.renrafen.newslib.model.entity.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsPushManagerTest {
    /**
     * Records the listener's calls as short strings, in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void theTopNewsIsPostedAndATapOpensItInTheNewsScreen() throws Exception {
        // The push fetches its article from the stub server, so the server must be up before the
        // push is started.
        StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // The listener is set through a static setter, so it has to be registered before the push
        // is posted.
        NewsPushManager.setNewsPushListener(new NewsPushListener() {
            @Override
            public void onNewsPushShow(News news) {
                heard.add("show " + news.title);
            }

            @Override
            public void onNewsPushClick(News news) {
                heard.add("click " + news.title);
            }

            @Override
            public void onNewsPushRemove(News news, int removeReason) {
                // Only the reason is recorded, since removal is not expected in this test.
                heard.add("remove " + removeReason);
            }
        });
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        NewsPushManager.putNewsMessageNow(application);
        // The notification is posted after the server answers, which arrives on the main looper.
        MainLooperWait.until(() -> shadowOf(manager).size() == 1);

        // The notification is looked up by the manager's fixed id.
        Notification notification = shadowOf(manager).getNotification(NewsPushManager.NOTIFICATION_ID);
        assertEquals("River towns prepare for the spring floods", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent stands in for the user's tap on the notification.
        notification.contentIntent.send();
        // The click callback is delivered asynchronously as well, so the test waits for both
        // entries.
        MainLooperWait.until(() -> heard.size() == 2);
        // Show comes before click, and no remove is heard.
        assertEquals(Arrays.asList("show River towns prepare for the spring floods", "click River towns prepare for the spring floods"), heard);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals("com.renrafen.launcher.news.NewsActivity", opened.getComponent().getClassName());
        // The value 1 in this extra marks a launch from the push.
        assertEquals(1, opened.getIntExtra("news_push_form_extra", -1));
        // The title shown in the notification is passed on unchanged to the news screen.
        assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), opened.getStringExtra("extra_news_title"));
    }
}
