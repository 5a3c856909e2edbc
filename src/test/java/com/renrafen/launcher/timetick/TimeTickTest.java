/*
 * Follows one minute tick from the system broadcast to the set-as-default notification, while
 * another app also answers the home intent. After the Launcher is set up, the tick starts
 * NotificationUiService, and that service's start command in turn starts TimeTickerIntentService.
 * The test runs each hop by hand, because Robolectric only records started services. The intent
 * service's work both refreshes the store, seen as its last update time leaving zero, and posts
 * notification 10201. That notification's content intent must open the Launcher with the
 * set-as-default action.
 */
package com.renrafen.launcher.timetick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.renrafen.NotificationUiService;
import com.renrafen.launcher.Launcher;
import com.renrafen.lib.store.base.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;


import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TimeTickTest {

    @Test
    public void eachMinutesTickChecksTheStoreAndOffersTheSetAsDefaultNotificationWhileAnotherHomeIsTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // the first tick ran 4 hours ago: the notification waits 3 hours after it
        ReflectionHelpers.setStaticField(TimeTickerIntentService.class, "lastPromptTime", System.currentTimeMillis() - 4 * 3600 * 1000L);
        // Stands for a second home app that resolves MAIN with CATEGORY_HOME. This is the
        // condition the notification is expected under.
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.example.home";
        otherHome.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        Robolectric.buildActivity(Launcher.class).setup();
        // Runs the main-looper work queued by the Launcher's setup before the queue of started
        // services is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one recorded service start. Emptying the queue here makes the next one
        // read the tick's own.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // the tick reaches the work through the toolbar service
        Intent deliver = shadowOf(app).getNextStartedService();
        assertEquals(NotificationUiService.class.getName(), deliver.getComponent().getClassName());
        ServiceController<NotificationUiService> toolbar = Robolectric.buildService(NotificationUiService.class, deliver).create();
        // Drops any services started by create() so the one read after startCommand is the
        // command's.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        toolbar.startCommand(0, 1);
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(TimeTickerIntentService.class.getName(), work.getComponent().getClassName());
        TimeTickerIntentService service = Robolectric.buildIntentService(TimeTickerIntentService.class, work).create().get();
        // Called directly so the work runs on the test thread instead of the worker thread an
        // IntentService would use.
        service.onHandleIntent(work);
        // the store's update check runs too
        for (int i = 0; i < 500 && (long) ReflectionHelpers.getField(StoreManager.getInstance(app), "lastUpdateTime") == 0; i++) {
            // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper
            // each time so results posted back from background work are delivered. The assertion
            // after the loop catches a timeout.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(0L, (long) ReflectionHelpers.getField(StoreManager.getInstance(app), "lastUpdateTime"));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10201);
        assertNotNull(notification);
        // Firing the PendingIntent is recorded by Robolectric as an activity started on the
        // application, which is read back next.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.renrafen.launcher.action.SET_AS_DEFAULT", opened.getAction());
    }
}
