/*
 * Drives FlowManager against the stub server and checks what reaches the notification shade. Setup
 * starts StubServer, moves the default time zone so the local clock reads noon, and replaces the
 * singleton with a fresh manager. That manager gets a default config, a no-op history compat and
 * the push notification channel, and is initialised last. Each test asks for a check and then
 * calls runFlowService. That helper idles the manager's handler thread and then runs every
 * FlowIntentService intent it started, synchronously on the test thread. tearDown restores the
 * zone saved at construction.
 */
package com.renrafen.lib.flow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.renrafen.app.flow.NoHistoryCompat;
import com.renrafen.app.flow.PushNotificationChannel;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.config.FlowConfig;
import com.renrafen.lib.flow.mesage.FlowMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {
    /**
     * The zone is captured once per test instance, before setUp changes it, so tearDown can put
     * back the real default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private NotificationManager notifications;
    private FlowManager manager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // noon on the local clock: the app's notification channel shows no message at night
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the current UTC hour. At 09:xx UTC it gives "GMT+3" and a local
        // 12:xx; at 00:xx it gives "GMT+12"; at 23:xx it gives "GMT-11". The %+d format always
        // writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // a fresh manager for each test's application, as at a program start
        Field instance = FlowManager.class.getDeclaredField("sFlowManager");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance below build a new manager bound to this
        // test's application.
        instance.set(null, null);
        manager = FlowManager.getInstance();
        // The setters chain on the manager, and init is called last, after the config, history
        // compat and channel are in place.
        manager.setFlowConfig(new FlowConfig.Builder().build())
                .setHistoryCompat(new NoHistoryCompat())
                .addFlowChannel(new PushNotificationChannel())
                .init(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aMessageFromTheServerShowsOnceAndItsTapOpensTheStorePage() throws Exception {
        manager.tryCheck(app);
        runFlowService();

        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A new theme is out", notification.extras.getString(Notification.EXTRA_TITLE));
        // The message the stub server returns has id 1001. Showing it records that id in the
        // manager's history.
        assertTrue(manager.inHistory(app, 1001));

        // Sending the PendingIntent mimics a tap on the notification. The main looper is then
        // idled so that the resulting activity start is recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        String jump = shadowOf(app).getNextStartedActivity().getDataString();
        // The referrer is URL-encoded inside the market link, which is why its campaign reads %3D
        // rather than =.
        assertTrue(jump, jump.startsWith("market://details?id=com.renrafen.theme.raindrops&referrer="));
        assertTrue(jump, jump.endsWith("utm_campaign%3Dpush_notification"));

        // the server sends the same message again: the history keeps it out
        manager.tryCheck(app);
        runFlowService();
        // After the repeated check, nothing is waiting on channel 17001, and the notification
        // count is unchanged.
        assertNull(manager.getNextMessage(app, "17001"));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aMessageOutOfItsTimeIsDroppedUnshown() throws Exception {
        // A time window of 1 to 100 has ended whether it is read as seconds or as milliseconds
        // since the epoch.
        manager.addMessage(app, new FlowMessage.Builder().setChannelId("17001").setUniqueId("r1").setId(7)
                .setTitle("Old").setStart(1).setEnd(100).build());

        manager.tryCheckShow(app, "17001");
        runFlowService();

        assertEquals(0, shadowOf(notifications).size());
        // The expired message is neither shown nor left queued for a later call.
        assertNull(manager.getNextMessage(app, "17001"));
    }

    /** Lets the manager's thread hand its checks to FlowIntentService, then runs the service on them. */
    private void runFlowService() {
        // The manager's worker is found by its thread name. Idling that thread's looper runs the
        // checks it has queued, which start the service.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "flow_request_thread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        Intent intent;
        // onHandleIntent is called directly, so each intent is handled before the loop continues.
        // Services started while an intent is handled are picked up by the next pass.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(FlowIntentService.class, intent).create().get().onHandleIntent(intent);
        }
    }
}
