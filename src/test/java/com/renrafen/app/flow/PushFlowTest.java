/*
 * Drives the push flow through two entry points. A time-tick broadcast fetches messages from the
 * stub server and posts the notification on the Push channel. Back on the launcher shows the
 * message meant for the exit dialog. setUp pins the local clock to noon and points the
 * process-wide FlowManager at this test's database. tearDown restores the zone and deletes the
 * exit message so later tests find none. Services the app starts are replayed by hand, after the
 * push thread's looper and the main looper have been drained. A custom shadow lets one test make
 * starts of the flow service throw.
 */
package com.renrafen.app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.impl.FlowIntentService;
import com.renrafen.lib.flow.impl.FlowManagerImpl;
import com.renrafen.lib.flow.impl.channel.R;
import com.renrafen.lib.flow.mesage.FlowMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/** The app's push channels as the program's start registers them: the time tick and Back on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PushFlowTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // noon on the local clock: the notification channel shows no message at night
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Uses the same offset arithmetic as for a fixed local hour. For example, 15:00 UTC gives
        // 12 − 15 = −3, so GMT-3 reads noon.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // the manager outlives each test's application: it gets this one's database, as at a process start
        Field database = FlowManagerImpl.class.getDeclaredField("mFlowMessageDB");
        // The field is private, so it must be made accessible. Nulling it before init matters
        // because the singleton keeps its database from one test to the next.
        database.setAccessible(true);
        database.set(FlowManager.getInstance(), null);
        FlowManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // the manager keeps this database for the tests after: no exit message is left for their Back
        FlowManager.getInstance().deleteMessage(app, 2001);
    }

    @Test
    public void aTimeTickFetchesTheMessagesAndShowsTheNotificationChannelsOne() throws Exception {
        tick();

        assertEquals("A new theme is out", notificationTitle());
        assertTrue(FlowManager.getInstance().inHistory(app, 1001));
        // the exit dialog's message waits until the user leaves the home screen
        assertEquals("Before you go", FlowManager.getInstance().getNextMessage(app, "17002").getTitle());
    }

    @Test
    @Config(shadows = NoBackgroundServiceStart.class)
    public void whenAndroidRefusesToStartThePushServiceTheTickStillShowsTheMessage() throws Exception {
        tick();

        assertEquals("A new theme is out", notificationTitle());
    }

    @Test
    public void backOnTheHomeScreenShowsTheExitMessageWhoseButtonOpensItsStorePage() {
        // setup() takes the activity through create, start and resume, so Back reaches a launcher
        // that is showing.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Adds the exit message for channel 17002 directly, without a tick. Its id is the one
        // tearDown deletes.
        FlowManager.getInstance().addMessage(app, new FlowMessage.Builder().setChannelId("17002").setUniqueId("r2").setId(2001)
                .setTitle("Before you go").setDescription("Try the weather widget").setCallToAction("Install")
                .setLink("https://play.google.com/store/apps/details?id=com.renrafen.weather.widget").build());

        launcher.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Before you go", ((TextView) dialog.findViewById(R.id.tv_locker_push_title)).getText().toString());
        dialog.findViewById(R.id.tv_locker_push_todo).performClick();
        String page = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(page, page.startsWith("market://details?id=com.renrafen.weather.widget&referrer="));
        assertTrue(page, page.endsWith("utm_campaign%3Dpush_screen"));
        assertFalse(dialog.isShowing());
        assertTrue(FlowManager.getInstance().inHistory(app, 2001));

        // shown once: the next Back finds no message
        launcher.onBackPressed();
        assertNull(FlowManager.getInstance().getNextMessage(app, "17002"));
        // No new dialog was created: the latest dialog is still the first one, which is now
        // dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    /**
     * Broadcasting the tick, idling and then replaying the started services lets the work that the
     * receiver hands to services run on this thread.
     */
    private void tick() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    private String notificationTitle() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Other notifications may be posted as well. The title is read from the first one on
            // the Push channel, and null is returned when there is none.
            if (notification.getChannelId().equals("Push")) {
                return notification.extras.getString(Notification.EXTRA_TITLE);
            }
        }
        return null;
    }

    /** Android 8+ with the app in the background: a service start throws. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoBackgroundServiceStart extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Only the flow service is refused. Every other start goes through the normal shadow,
            // so the rest of the app keeps working.
            if (FlowIntentService.class.getName().equals(service.getComponent().getClassName())) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
            return super.startService(service);
        }
    }

    /** Runs each service the program started, as the system would (one instance a service), with what the push thread hands on. */
    private void runStartedServices() throws Exception {
        // onHandleIntent is protected in IntentService, so it is called by reflection. This runs
        // an IntentService's work synchronously on the test thread instead of on its worker
        // thread.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Map<String, ServiceController<Service>> running = new HashMap<>();
        Intent intent;
        while ((intent = nextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                running.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), intent).create());
            }
            Service service = running.get(name).get();
            // IntentService work goes straight to onHandleIntent. Other services receive
            // onStartCommand through their controller.
            if (service instanceof IntentService) {
                onHandleIntent.invoke(service, intent);
            } else {
                running.get(name).withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * First drains the looper of any HandlerThread named flow_request_thread, because work posted
     * there can start services. Then it drains the main looper, and only after both does it read
     * the next queued start.
     */
    private Intent nextStartedService() {
        // Live threads are scanned by name because the test holds no reference to the push thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "flow_request_thread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }
}
