/*
 * Exercises NotificationUiService, the service behind the toolbar notification, the way the system
 * would. Service starts queued by the app are replayed into one service instance. The posted
 * notification's RemoteViews are inflated into a spare frame so their labels can be read and their
 * buttons clicked. The first test walks the brightness button through a denied and then a granted
 * write-settings app-op, and checks the activity the cellular button starts. The second checks
 * that deliverOrStart, in a context where a plain start throws, sends the work through one
 * foreground start that carries the work intent as an extra.
 */
package com.renrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.timetick.TimeTickerIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationToolbarTest {

    /**
     * Runs the toolbar service with the commands the program started it with, in their order.
     */
    public static ServiceController<NotificationUiService> runToolbarCommands(Application app, ServiceController<NotificationUiService> service) {
        Intent intent;
        // Drains the app's queue of started-service intents. Intents for other services are
        // consumed and dropped, so a later call sees only what was started after this one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (NotificationUiService.class.getName().equals(intent.getComponent().getClassName())) {
                // The first matching intent creates the service. Later intents, and calls that
                // pass in an existing controller, reuse that instance, so service state carries
                // over between commands.
                if (service == null) {
                    service = Robolectric.buildService(NotificationUiService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        assertNotNull("the toolbar service was started", service);
        return service;
    }

    /**
     * The toolbar as the notification shade shows it.
     */
    public static View toolbar(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FrameLayout shade = new FrameLayout(app);
        // Looks up the notification posted under id 9528 and applies its content RemoteViews to a
        // new FrameLayout, which gives real views to read and click. Each call inflates the views
        // again, so views from an earlier call keep their old text.
        return shadowOf(manager).getNotification(9528).contentView.apply(app, shade);
    }

    private static void allowWriteSettings(Application app, int mode) {
        // Sets the write-settings app-op for this app's uid. MODE_ERRORED denies it and
        // MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void theToolbarShowsAtStartAndItsBrightnessAndDataButtonsWork() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is SCREEN_BRIGHTNESS_MODE_MANUAL. A brightness of 128 on the 0 to 255 scale is
        // the 50% that the label must show.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        allowWriteSettings(app, AppOpsManager.MODE_ERRORED);
        ServiceController<NotificationUiService> service = runToolbarCommands(app, null);
        View toolbar = toolbar(app);
        assertEquals("50%", ((TextView) toolbar.findViewById(R.id.tv_light)).getText().toString());

        // without the right to write the settings, a tap asks for it and changes nothing
        toolbar.findViewById(R.id.ll_action_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        allowWriteSettings(app, AppOpsManager.MODE_ALLOWED);
        toolbar.findViewById(R.id.ll_action_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission granted, a tap raises the brightness from 50% to 80%, which is
        // stored as 204 (0.8 × 255).
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // Replays whatever command the tap queued for the service, then inflates the notification
        // again, because the views fetched earlier still hold the old label.
        runToolbarCommands(app, service);
        toolbar = toolbar(app);
        assertEquals("80%", ((TextView) toolbar.findViewById(R.id.tv_light)).getText().toString());

        // 80 % -> 100 % -> auto
        toolbar.findViewById(R.id.ll_action_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runToolbarCommands(app, service);
        toolbar(app).findViewById(R.id.ll_action_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runToolbarCommands(app, service);
        assertEquals(app.getString(R.string.auto), ((TextView) toolbar(app).findViewById(R.id.tv_light)).getText().toString());

        // Empties the started-activity queue so the next read returns what the cellular button
        // starts. Otherwise it could return the permission request from the first brightness tap.
        shadowOf(app).clearNextStartedActivities();
        toolbar(app).findViewById(R.id.ll_action_cellular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith("DataUsageSummaryActivity"));
    }

    @Test
    public void workStartedFromTheBackgroundReachesTheToolbarServiceStartedInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> inForeground = new ArrayList<>();
        // from Android 8.0 a plain start is refused while the app is in the background
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service);
            }

            @Override
            public ComponentName startForegroundService(Intent service) {
                inForeground.add(service);
                return service.getComponent();
            }
        };
        Intent work = new Intent(app, TimeTickerIntentService.class);
        NotificationUiService.deliverOrStart(background, work);
        assertEquals(1, inForeground.size());
        // The single foreground start carries the work intent under extra_target_intent, so the
        // work is handed on inside it rather than started directly.
        assertEquals(work.getComponent(), inForeground.get(0).<Intent>getParcelableExtra("extra_target_intent").getComponent());
    }
}
