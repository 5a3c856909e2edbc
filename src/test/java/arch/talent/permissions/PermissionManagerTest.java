package arch.talent.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.renrafen.launcher.common.BaseRxActivity;
import com.renrafen.launcher.config.PermissionRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final List<String> events = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted(int requestCode, List<String> granted, boolean allGranted) {
            events.add("granted " + granted + " " + allGranted);
        }

        @Override
        public void onDenied(int requestCode, List<String> denied, List<String> foreverDenied) {
            events.add("denied " + denied + " " + foreverDenied);
        }

        @Override
        public void onFinish(int result) {
            events.add("finish " + result);
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the program registers the app's own dialogs at start
        PermissionManager.getInstance().setRequestHandler(new PermissionRequester());
    }

    private Activity ask(String permission) {
        Activity activity = Robolectric.buildActivity(BaseRxActivity.class).setup().get();
        PermissionManager.getInstance().newBuilder(activity).setPermissions(permission)
                .setCallback(callback).build().execute();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void grantedRequestReachesOnGranted() {
        Activity activity = ask(Manifest.permission.READ_CONTACTS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(Arrays.asList("granted [android.permission.READ_CONTACTS] true", "finish 1"), events);
    }

    @Test
    public void foreverDeniedRequestShowsTheSettingsDialogThatOpensTheAppSettings() {
        Activity activity = ask(Manifest.permission.READ_CONTACTS);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(Collections.singletonList("denied [] [android.permission.READ_CONTACTS]"), events);

        ShadowDialog.getLatestDialog().findViewById(com.renrafen.launcher.lib.R.id.positiveButton).performClick();
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("finish 3", events.get(events.size() - 1));

        // granted on the settings screen, it comes back granted
        activity = ask(Manifest.permission.READ_CONTACTS);
        answer(activity, PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(com.renrafen.launcher.lib.R.id.positiveButton).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("finish 1", events.get(events.size() - 1));
    }

    @Test
    public void overlayPermissionOpensItsSettingsScreen() {
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlay, screen);

        Activity activity = ask(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowDialog.getLatestDialog().findViewById(com.renrafen.launcher.lib.R.id.positiveButton).performClick();
        Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("granted [android.permission.SYSTEM_ALERT_WINDOW] true", "finish 1"), events);
    }

    @Test
    public void doNotDisturbAccessCountsAsGrantedOnlyOnceItsSettingsScreenGaveIt() {
        assertFalse(PermissionManager.isGranted(app, Manifest.permission.ACCESS_NOTIFICATION_POLICY));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        assertTrue(PermissionManager.isGranted(app, Manifest.permission.ACCESS_NOTIFICATION_POLICY));
    }

    @Test
    public void callerWithoutActivityIsServedByTheHolderActivity() {
        PermissionManager.getInstance().newBuilder(app).setPermissions(Manifest.permission.READ_SMS)
                .setCallback(callback).build().execute();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionHolderActivity.class.getName(), started.getComponent().getClassName());

        Activity holder = Robolectric.buildActivity(PermissionHolderActivity.class, started).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        answer(holder, PackageManager.PERMISSION_GRANTED);

        assertEquals(Arrays.asList("granted [android.permission.READ_SMS] true", "finish 1"), events);
        assertTrue(holder.isFinishing());
    }
}
