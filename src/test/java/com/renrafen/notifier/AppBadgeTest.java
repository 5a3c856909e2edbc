/*
 * Drives the launcher and its badge settings screens under Robolectric to check three flows.
 * First, turning an app's badge on through the notification-access screen, after which a posted
 * notification's number appears on that app's home-screen icon and is drawn there. Second, the
 * missed-call count read from the call log showing on the dialer's icon once READ_CALL_LOG is
 * granted. Third, the dialer icon's star, which a tap clears before its dialog starts the dialer.
 * The BadgeManager and NotifierConfig singletons and BadgeManager.phonePackage outlive a test, so
 * they are reset in setUp or restored in a finally block.
 */
package com.renrafen.notifier;

import static com.renrafen.launcher.LauncherTest.installApp;
import static com.renrafen.launcher.settings.SettingsHubTest.idle;
import static com.renrafen.launcher.settings.SettingsHubTest.openHub;
import static com.renrafen.launcher.settings.SettingsHubTest.openRow;
import static com.renrafen.launcher.settings.SettingsHubTest.startLauncher;
import static com.renrafen.launcher.settings.SettingsHubTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.ShortcutAndWidgetContainer;
import com.renrafen.launcher.assistant.NotificationListener;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.AppBadgeSettingsActivity;
import com.renrafen.launcher.settings.LauncherSettingsActivity;
import com.renrafen.launcher.view.SettingsItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppBadgeTest {

    private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");
    private static final ComponentName DIALER = new ComponentName("com.example.dialer", "com.example.dialer.Dial");

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the notifier's singletons live as long as the process: each test starts with none
        for (Class<?> type : new Class<?>[]{BadgeManager.class, NotifierConfig.class}) {
            // getDeclaredField throws NoSuchFieldException if either class no longer declares a
            // field named instance, which fails every test here. set with a null receiver works
            // only because the field is static.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        installApp(app, WHATSAPP, "WhatsApp");
        // no notification access yet (the support library keeps the last list it read until the setting changes)
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * Returns the first icon on workspace page 0 whose text equals the label, or null when there
     * is none. A caller that dereferences the result therefore fails when the icon is on another
     * page. The method needs a running Launcher for Launcher.getInstance, and it casts every child
     * of the page to BubbleTextView.
     */
    private static BubbleTextView icon(String label) {
        CellLayout page = (CellLayout) Launcher.getInstance().getWorkspace().getPageView(0);
        ShortcutAndWidgetContainer icons = page.getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            BubbleTextView icon = (BubbleTextView) icons.getChildAt(i);
            if (label.contentEquals(icon.getText())) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Each call uses the same package, id 1, null tag, uid 10001 and current user. Every result
     * therefore has the same StatusBarNotification key, so a fresh object passed to
     * onNotificationRemoved matches one posted earlier. setNumber carries the count the badge is
     * expected to show.
     */
    private static StatusBarNotification notification(String packageName, int number) {
        Notification notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(R.drawable.ic_app).setContentTitle("Ann").setContentText("Hi").setNumber(number).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * The colour the drawn home screen shows left of the middle of the icon's badge, where its
     * red dot lies (the count is in the middle).
     */
    private static int badgeColor(ActivityController<Launcher> launcher, BubbleTextView icon) {
        View screen = launcher.get().getWindow().getDecorView();
        // The whole decor view is drawn into the bitmap, which yields real pixels only under the
        // native graphics mode the calling test requests.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] location = new int[2];
        icon.getLocationInWindow(location);
        float radius = icon.getIconSize() / 8f;
        // Example with an icon size of 160 px: the radius is 20. x is the icon's centre + 80 - 42,
        // that is, centre + 38. y is the icon's top + top padding + 20.
        return bitmap.getPixel((int) (location[0] + icon.getWidth() / 2f + icon.getIconSize() / 2f - 2.1f * radius),
                (int) (location[1] + icon.getPaddingTop() + radius));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBadgeSwitchedOnShowsTheAppsUnreadCountOnItsIcon() {
        ActivityController<Launcher> launcher = startLauncher();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<AppBadgeSettingsActivity> badges = openRow(hub.get(), R.id.siv_app_badge, AppBadgeSettingsActivity.class);
        SettingsItemView whatsapp = badges.get().findViewById(R.id.siv_notifier_settings_whatsapp);
        assertTrue(whatsapp.isShown());

        // notification access is asked for first, in the system's screen
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "NotificationAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), screen);
        tapRow(badges.get(), R.id.siv_notifier_settings_whatsapp);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
        idle();
        Intent access = shadowOf(badges.get()).peekNextStartedActivityForResult().intent;
        // The listener's flattened component is written into the setting before the result is
        // delivered. The setting therefore already lists it when the screen handles RESULT_OK, and
        // the switch and stored flag are asserted after that.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        shadowOf(badges.get()).receiveResult(access, Activity.RESULT_OK, null);
        idle();
        assertTrue(whatsapp.isSwitchChecked());
        assertTrue(NotifierConfig.getInstance(app).isAppBadgeEnabled("com.whatsapp"));
        // Both settings screens are torn down and the launcher resumed, and idle then runs the
        // pending work before any icon is read.
        badges.pause().stop().destroy();
        hub.pause().stop().destroy();
        launcher.resume();
        idle();

        // The service is created directly and its callbacks are called by hand, so posting runs
        // the app's own listener code without any system notification manager.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(notification("com.whatsapp", 3));
        idle();
        assertEquals(3, icon("WhatsApp").getBadgeCount());
        assertEquals("the badge is drawn on the icon", 0xFFE53935, badgeColor(launcher, icon("WhatsApp")));
        listener.onNotificationRemoved(notification("com.whatsapp", 3));
        idle();
        assertEquals(0, icon("WhatsApp").getBadgeCount());

        // switched off, the badge goes at once and later notifications give none
        listener.onNotificationPosted(notification("com.whatsapp", 1));
        idle();
        assertEquals(1, icon("WhatsApp").getBadgeCount());
        // A fresh hub and badge screen are opened from the running launcher. This second tap on
        // the row is expected to switch the badge off with no dialog answered.
        badges = openRow(openHub(launcher).get(), R.id.siv_app_badge, AppBadgeSettingsActivity.class);
        tapRow(badges.get(), R.id.siv_notifier_settings_whatsapp);
        assertEquals(0, icon("WhatsApp").getBadgeCount());
        listener.onNotificationPosted(notification("com.whatsapp", 1));
        idle();
        assertEquals(0, icon("WhatsApp").getBadgeCount());
    }

    /**
     * getCount returns the number passed in, and close does nothing. The badge the test expects
     * equals that count.
     */
    private static final class MissedCalls extends BaseCursor {
        private final int count;

        MissedCalls(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void missedCallsShowOnTheDialersIconOnceTheCallLogMayBeRead() {
        // phonePackage is static and lives for the whole process. It is saved, pointed at DIALER's
        // package, whose icon the test then expects to be badged, and restored in finally even
        // when an assertion fails.
        String phonePackage = BadgeManager.phonePackage;
        BadgeManager.phonePackage = DIALER.getPackageName();
        try {
            installApp(app, DIALER, "Phone");
            // The shadow content resolver returns this cursor for queries on the call log URI, so
            // the missed-call lookup sees a count of 2.
            shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new MissedCalls(2));
            ActivityController<Launcher> launcher = startLauncher();
            ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
            ActivityController<AppBadgeSettingsActivity> badges = openRow(hub.get(), R.id.siv_app_badge, AppBadgeSettingsActivity.class);

            tapRow(badges.get(), R.id.siv_notifier_settings_phone);
            // The grant is simulated in two steps. The permission is first granted on the shadow
            // application, so a later permission check passes. Then onRequestPermissionsResult is
            // called with the request code of the activity's last permission request.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
            badges.get().onRequestPermissionsResult(shadowOf(badges.get()).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            assertTrue(NotifierConfig.getInstance(app).isMissedCallsEnabled());
            badges.pause().stop().destroy();
            hub.pause().stop().destroy();
            launcher.resume();
            idle();

            assertEquals(2, icon("Phone").getBadgeCount());
        } finally {
            BadgeManager.phonePackage = phonePackage;
        }
    }

    @Test
    public void theDialersStarOpensTheCompanionOfferOnceThenTheDialer() {
        String phonePackage = BadgeManager.phonePackage;
        BadgeManager.phonePackage = DIALER.getPackageName();
        try {
            installApp(app, DIALER, "Phone");
            startLauncher();
            BubbleTextView phone = icon("Phone");
            // Only the icon installed under phonePackage is expected to carry the star; WhatsApp's
            // icon is not.
            assertTrue(phone.isNeedDrawStar());
            assertFalse(icon("WhatsApp").isNeedDrawStar());

            phone.performClick();
            // A single tap both clears the star and sets the stored isDialerNeedShow flag to
            // false. The dialog opened by that tap then starts the DIALER component.
            assertFalse(phone.isNeedDrawStar());
            assertFalse(LauncherPrefs.isDialerNeedShow(app));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_now).performClick();
            assertEquals(DIALER, shadowOf(app).getNextStartedActivity().getComponent());
        } finally {
            BadgeManager.phonePackage = phonePackage;
        }
    }
}
