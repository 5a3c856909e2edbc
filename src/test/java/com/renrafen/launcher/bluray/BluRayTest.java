/*
 * Tests the blue light filter, which draws two overlay windows over the screen: a blue tint and a
 * dim layer. openAndEnable walks the first visit from the settings hub through the enable screen,
 * the one-time guide and the overlay permission, and returns the activity with the filter on. The
 * tests check that chosen intensity and dim levels are saved and reapplied, that on and off hours
 * form a window that may cross midnight, that the timer and a pause add and remove the overlays,
 * and that the toolbar switch toggles the filter. Tests that depend on the time move the default
 * time zone so the local hour is 12, and restore it in finally.
 */
package com.renrafen.launcher.bluray;

import static com.renrafen.launcher.settings.SettingsHubTest.idle;
import static com.renrafen.launcher.settings.SettingsHubTest.openHub;
import static com.renrafen.launcher.settings.SettingsHubTest.startLauncher;
import static com.renrafen.launcher.settings.SettingsHubTest.tapRow;
import static com.renrafen.module.h5game.H5GameTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.settings.LauncherSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class BluRayTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lists the filter's overlay windows currently attached through the shadow window manager. The
     * tests expect the tint at index 0 and the dim layer at index 1.
     */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof BluRayView) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * The overlay's background must be a ColorDrawable, otherwise the cast throws.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * From the hub: the first visit asks to enable the filter, shows the guide once, then asks
     * for the overlay permission (granted in the system screen).
     */
    private ActivityController<BluRayActivity> openAndEnable() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        Intent intent = tapRow(hub.get(), R.id.siv_bluray);
        // On a first visit, setting up the filter screen immediately starts the enable screen for
        // a result.
        ActivityController<BluRayActivity> bluRay = Robolectric.buildActivity(BluRayActivity.class, intent).setup();
        Intent enableIntent = shadowOf(bluRay.get()).getNextStartedActivityForResult().intent;
        Activity enable = Robolectric.buildActivity(BluRayEnableActivity.class, enableIntent).setup().get();
        enable.findViewById(R.id.blu_ray_open_btn).performClick();
        // The enable screen's own result code and data are handed back, as the system would do
        // when that screen finishes.
        shadowOf(bluRay.get()).receiveResult(enableIntent, shadowOf(enable).getResultCode(), shadowOf(enable).getResultIntent());

        Intent guideIntent = shadowOf(bluRay.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluRayGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(BluRayGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.iv_close).performClick();
        assertTrue(BluRayPrefs.isBlueGuideShown(app));

        // The overlay settings intent carries this app's package: data and is registered here so
        // that it resolves to an activity.
        Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlaySettings, screen);
        // Closing the guide is answered with RESULT_CANCELED. After that, the activity shows the
        // dialog that asks for overlay permission.
        shadowOf(bluRay.get()).receiveResult(guideIntent, Activity.RESULT_CANCELED, null);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The request is only peeked. The permission is granted before RESULT_OK arrives, so the
        // code that runs on return already sees it.
        Intent opened = shadowOf(bluRay.get()).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(bluRay.get()).receiveResult(opened, Activity.RESULT_OK, null);
        idle();
        return bluRay;
    }

    @Test
    public void theFilterIsEnabledWithTheOverlayPermissionAndItsLevelsComeBackAsSet() {
        ActivityController<BluRayActivity> bluRay = openAndEnable();
        assertTrue(BluRayOverlayManager.isBlueOn(app));
        assertEquals("a tint and a dim window", 2, overlays().size());
        bluRay.resume();
        assertTrue(((android.widget.CompoundButton) bluRay.get().findViewById(R.id.blue_filter_status)).isChecked());

        SeekBar intensity = bluRay.get().findViewById(R.id.intensity_bar);
        SeekBar dimmer = bluRay.get().findViewById(R.id.dimmer_bar);
        setByUser(intensity, 50);
        setByUser(dimmer, 100);
        // Intensity 50 is expected as tint alpha (0.2 + 0.5 × 0.4) × 255 = 102, meaning the tint
        // runs from 0.2 to 0.6 with 50 at the middle. Dimmer 100 is expected as dim alpha 0.8 ×
        // 255 = 204.
        assertEquals(BluRayColors.getBlueColor((int) ((0.2 + 0.5 * 0.4) * 255)), color(overlays().get(0)));
        assertEquals(BluRayColors.getDimColor((int) (0.8 * 255)), color(overlays().get(1)));
        bluRay.pause().stop().destroy();

        // A new activity started without an intent reads the saved levels back. Hiding and then
        // showing the overlay reapplies them, giving the same two colors.
        ActivityController<BluRayActivity> again = Robolectric.buildActivity(BluRayActivity.class).setup();
        assertEquals(50, ((SeekBar) again.get().findViewById(R.id.intensity_bar)).getProgress());
        assertEquals(100, ((SeekBar) again.get().findViewById(R.id.dimmer_bar)).getProgress());
        BluRayOverlayManager.getInstance(app).hideOverlay();
        BluRayOverlayManager.getInstance(app).showOverlay();
        assertEquals(BluRayColors.getBlueColor((int) ((0.2 + 0.5 * 0.4) * 255)), color(overlays().get(0)));
        assertEquals(BluRayColors.getDimColor((int) (0.8 * 255)), color(overlays().get(1)));

        // A tap on the switch turns the filter off and removes both windows.
        again.get().findViewById(R.id.blue_filter_status).performClick();
        assertFalse(BluRayOverlayManager.isBlueOn(app));
        assertEquals(0, overlays().size());
    }

    /**
     * A drag of the bar by the user: its listener sees the change and the end of the touch.
     */
    private static void setByUser(SeekBar bar, int progress) {
        // setProgress on its own reports the change as not coming from the user. Calling the touch
        // start and stop around it mirrors a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Runs with the local time at 12:xx.
     */
    private static TimeZone atNoon() {
        // Returns the old default so the caller can restore it in finally. At 15:xx UTC the offset
        // is 12 − 15 = −3, which gives GMT-03:00 and a local time of 12:xx; at 00:xx UTC the zone
        // is GMT+12:00. The %+03d format always writes the sign and two digits, and offsets stay
        // between −11 and +12.
        TimeZone saved = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
        return saved;
    }

    /**
     * Sets the timer's on and off times to whole hours, with zero minutes.
     */
    private void window(int onHour, int offHour) {
        BluRayPrefs.setTimerOnHour(app, onHour);
        BluRayPrefs.setTimerOnMinute(app, 0);
        BluRayPrefs.setTimerOffHour(app, offHour);
        BluRayPrefs.setTimerOffMinute(app, 0);
    }

    @Test
    public void theTimerWindowMayOrMayNotCrossMidnight() {
        TimeZone saved = atNoon();
        try {
            // With the local time at 12:xx, 08–18 contains it and 13–18 starts after it. 20–06
            // crosses midnight and covers only evening and night. 11–06 crosses midnight from
            // 11:00 onward, so it contains noon.
            window(8, 18);
            assertTrue(BluRayTimeUtils.isInTimerWindow(app));
            window(13, 18);
            assertFalse(BluRayTimeUtils.isInTimerWindow(app));
            window(20, 6);
            assertFalse(BluRayTimeUtils.isInTimerWindow(app));
            window(11, 6);
            assertTrue(BluRayTimeUtils.isInTimerWindow(app));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void theTimerSetInItsWindowTurnsTheFilterOnAndAPauseTakesItAwayForAMinute() throws Exception {
        TimeZone saved = atNoon();
        try {
            ActivityController<BluRayActivity> bluRay = openAndEnable();
            bluRay.resume();
            // openAndEnable left the filter on. This tap turns it off, so the timer alone has to
            // bring it back.
            bluRay.get().findViewById(R.id.blue_filter_status).performClick();
            assertEquals(0, overlays().size());

            bluRay.get().findViewById(R.id.timer_on_bg_layout).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // updateTime sets the picker's time, and the positive button stores it as the on time.
            // The off time is set the same way to 18:30.
            picker.updateTime(8, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            bluRay.get().findViewById(R.id.timer_off_bg_layout).performClick();
            picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(18, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            assertTrue(BluRayPrefs.isTimerOn(app));
            assertEquals(18, BluRayPrefs.getTimerOffHour(app));
            assertEquals(30, BluRayPrefs.getTimerOffMinute(app));
            assertTrue("12:00 is inside 08:00-18:30", BluRayOverlayManager.isBlueOn(app));
            assertEquals(2, overlays().size());

            // A pause removes both overlays at once and records pause_service as the dimmer
            // status.
            bluRay.get().findViewById(R.id.pause_layout).performClick();
            assertEquals(0, overlays().size());
            assertEquals("pause_service", BluRayPrefs.getScreenDimmerStatus(app));
            // The test sleeps on the wall clock instead of only advancing the looper. The pause
            // countdown, which starts at a minute, must then read 00:5x.
            Thread.sleep(1500);
            idle();
            assertTrue(((TextView) bluRay.get().findViewById(R.id.tv_pause)).getText().toString().startsWith("00:5"));
            // Hiding the overlay leaves no filter window attached when the test ends.
            BluRayOverlayManager.getInstance(app).hideOverlay();
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void eachMinutesTickShowsTheTimersFilterInItsWindowAndTakesItAwayAfter() {
        TimeZone saved = atNoon();
        try {
            ShadowSettings.setCanDrawOverlays(true);
            BluRayPrefs.setTimerOn(app, true);
            window(8, 18);
            // With the timer on, a minute tick inside the 08–18 window brings up both overlays.
            // After the window changes to 08–11, which ended before 12:xx, the next tick removes
            // them.
            tick(app);
            assertEquals(2, overlays().size());
            window(8, 11);
            tick(app);
            assertEquals(0, overlays().size());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void theToolbarsBlueLightButtonSwitchesTheFilterOverTheScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        // Builds the intent the toolbar button sends: this activity with the com.request.blue
        // action. Starting it twice with the same intent turns the filter on and then off.
        Intent button = new Intent(app, BluraySwitchActivity.class).setAction("com.request.blue");

        BluraySwitchActivity on = Robolectric.buildActivity(BluraySwitchActivity.class, button).setup().get();
        // Five seconds of looper time let the switch finish before the overlays are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(BluRayOverlayManager.isBlueOn(app));
        assertEquals(2, overlays().size());
        on.findViewById(R.id.iv_close_btn).performClick();
        assertTrue(on.isFinishing());

        BluraySwitchActivity off = Robolectric.buildActivity(BluraySwitchActivity.class, button).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(BluRayOverlayManager.isBlueOn(app));
        assertEquals(0, overlays().size());
        // Turning the filter off shows the turn-off success message in the screen's tip text.
        assertEquals(app.getString(R.string.bluray_turnoff_success),
                ((TextView) off.findViewById(R.id.bluray_switch_tip)).getText().toString());
    }
}
