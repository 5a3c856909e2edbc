/*
 * Robolectric tests of the screens reached from the settings hub: the desktop grid and icon size,
 * gestures, search, the clock widget style, the system cleaner, the notification toolbar, about,
 * and the hub's feedback, rating and app lock rows. Each test starts the Launcher and opens the
 * hub and the screen the way a user would through the SettingsHubTest helpers, acts on rows,
 * dialogs and seek bars, then checks the stored preferences, the intents and services started and,
 * where the Launcher has to follow, its rebuilt home screen. setUp registers the Notes app before
 * each test, so the app picker and the workspace have an app to show.
 */
package com.renrafen.launcher.settings;

import static com.renrafen.launcher.settings.SettingsHubTest.drag;
import static com.renrafen.launcher.settings.SettingsHubTest.idle;
import static com.renrafen.launcher.settings.SettingsHubTest.installApp;
import static com.renrafen.launcher.settings.SettingsHubTest.openHub;
import static com.renrafen.launcher.settings.SettingsHubTest.openRow;
import static com.renrafen.launcher.settings.SettingsHubTest.startLauncher;
import static com.renrafen.launcher.settings.SettingsHubTest.tapListItem;
import static com.renrafen.launcher.settings.SettingsHubTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrafen.NotificationUiService;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.power.LockDeviceReceiver;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.prefs.NotifyConfigPrefs;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.view.SearchEngineItemView;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.launcher.view.widget.ClockWeatherView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SettingsScreensTest {

    /**
     * The app the gesture test picks; its label "Notes" is what the double tap row is expected to
     * show afterwards.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApp(NOTES, "Notes");
    }

    /**
     * Reads the text on the right of a settings row, where the screens show the row's current
     * value.
     */
    private static CharSequence rightText(SettingsItemView row) {
        return ((TextView) row.findViewById(R.id.text_setting_item_right_desc)).getText();
    }

    @Test
    public void aDesktopGridPickedInTheDisplaySettingsLaysTheHomeScreenOut() {
        ActivityController<Launcher> launcher = startLauncher();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<DisplaySettingsActivity> display = openRow(hub.get(), R.id.siv_display, DisplaySettingsActivity.class);

        // The grid row opens a dialog list, and position 5, the sixth entry, is expected to be the
        // "5 × 6" choice.
        tapRow(display.get(), R.id.siv_display_desktop_grid);
        tapListItem(5);
        assertEquals("5 × 6", rightText(display.get().desktopGridItem).toString());
        // The settings screens are torn down and the Launcher resumed so it rebuilds with the new
        // grid; the result is read through Launcher.getInstance(), because the resumed Launcher
        // may be a new instance.
        display.pause().stop().destroy();
        hub.pause().stop().destroy();
        launcher.resume();
        idle();

        // countX follows the stored columns and countY the stored rows, so "5 × 6" means 5 rows of
        // 6 columns.
        CellLayout page = (CellLayout) Launcher.getInstance().getWorkspace().getPageView(0);
        assertEquals(6, page.getCountX());
        assertEquals(5, page.getCountY());
        assertEquals(5, LauncherPrefs.getWorkspaceRows(app));
        assertEquals(6, LauncherPrefs.getWorkspaceColumns(app));
    }

    @Test
    public void theIconSizeSliderIsKeptAndTheHomeScreensIconsFollowIt() {
        ActivityController<Launcher> launcher = startLauncher();
        // If page 0 is missing, before stays 0 and the end check becomes 0 ± 1; otherwise the
        // first child of page 0 is measured, the same slot checked at the end.
        int before = Launcher.getInstance().getWorkspace().getPageView(0) == null ? 0
                : ((BubbleTextView) ((CellLayout) Launcher.getInstance().getWorkspace().getPageView(0))
                .getShortcutsAndWidgets().getChildAt(0)).getIconSize();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<DisplaySettingsActivity> display = openRow(hub.get(), R.id.siv_display, DisplaySettingsActivity.class);
        ActivityController<IconSizeActivity> iconSize = openRow(display.get(), R.id.siv_display_icon_size, IconSizeActivity.class);
        // visible() attaches the window so the seek bar gets a real size; with a width of 0, every
        // coordinate drag computes would be 0.
        iconSize.visible();

        // Dragging to the right end sets the slider's maximum, which is stored as 1.3, an icon
        // size of 130 %.
        drag(iconSize.get().findViewById(R.id.setting_icon_size_seekview).findViewById(R.id.sb_setting_seekbar), 1f);
        assertEquals(1.3f, LauncherPrefs.getWorkspaceIconSizePercent(app), 0.001f);
        iconSize.pause().stop().destroy();
        display.pause().stop().destroy();
        hub.pause().stop().destroy();
        launcher.resume();
        idle();

        BubbleTextView notes = (BubbleTextView) ((CellLayout) Launcher.getInstance().getWorkspace().getPageView(0))
                .getShortcutsAndWidgets().getChildAt(0);
        // The tolerance of 1 allows for pixel rounding: a 144 px icon gives 144 × 1.3 = 187.2,
        // rounded to 187, so 186 to 188 passes.
        assertEquals(Math.round(before * 1.3f), notes.getIconSize(), 1);
    }

    @Test
    public void aGestureGetsAnAppKeptAsItsIntentUri() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<GestureSettingsActivity> gestures = openRow(hub.get(), R.id.siv_gestures, GestureSettingsActivity.class);

        tapRow(gestures.get(), R.id.siv_gesture_double_tap);
        // Position 4 of the double tap action list is expected to open the app picker, whose list
        // tapListItem then reads from the newest dialog.
        tapListItem(4);
        // the app picker: a header, then the apps
        tapListItem(1);

        // The app is stored as toUri(0) of an intent carrying only the component, so the stored
        // string must match that exact form.
        assertEquals(new Intent().setComponent(NOTES).toUri(0), LauncherPrefs.getIntentDoubleTap(app));
        assertEquals("Notes", rightText(gestures.get().doubleTapItem).toString());
    }

    private static boolean switchOf(SettingsItemView row) {
        return row.isSwitchChecked();
    }

    @Test
    public void searchSettingsChooseTheEngineAndSwitchHistoryAndTheSearchBar() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<SearchSettingsActivity> search = openRow(hub.get(), R.id.siv_search, SearchSettingsActivity.class);
        ViewGroup engines = search.get().findViewById(R.id.ll_search_setting_engine_group);
        SearchEngineManager manager = SearchEngineManager.getInstance(app);
        // The screen shows one item view for each engine the manager returns.
        assertEquals(manager.getEngines(app).size(), engines.getChildCount());

        SearchEngineItemView second = (SearchEngineItemView) engines.getChildAt(1);
        // Clicking the second engine's inner area is expected to make it the current engine and
        // move the check mark: shown on it, hidden on the first.
        second.findViewById(R.id.ll_setting_item_click).performClick();
        assertEquals(second.getSearchEngine().getId(), manager.getCurrentEngine(app).getId());
        assertTrue(second.findViewById(R.id.img_settings_item_right).isShown());
        assertFalse(engines.getChildAt(0).findViewById(R.id.img_settings_item_right).isShown());

        // The toggles are checked as flips of the value read before the tap, so the test holds
        // whatever the defaults are.
        boolean history = LauncherPrefs.isShowSearchHistory(app);
        tapRow(search.get(), R.id.siv_search_settings_show_history);
        assertEquals(!history, LauncherPrefs.isShowSearchHistory(app));
        boolean hidden = SearchManager.getInstance(app).isSearchBarHidden();
        tapRow(search.get(), R.id.siv_hide_search_bar);
        assertEquals(!hidden, SearchManager.getInstance(app).isSearchBarHidden());
        // The hide search bar row's switch must follow the new state.
        assertEquals(!hidden, switchOf(search.get().hideSearchBarItem));
    }

    @Test
    public void theClockWidgetStyleIsLockedWhileTheSkinBringsItsOwnWidget() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<ClockWidgetSettingsActivity> clock = openRow(hub.get(), R.id.siv_clock_widget, ClockWidgetSettingsActivity.class);
        // The clock screen opened from the hub row is expected to carry "settings_item" as its
        // extra_from.
        assertEquals("settings_item", clock.get().getIntent().getStringExtra("extra_from"));
        // this skin draws its own default widget: the two styles are shown, dimmed and fixed
        assertTrue(SkinLoader.getInstance(app).hadDefaultWidget());
        // Type 0 maps to the first radio button and any other type to the second.
        int type = ClockWeatherView.getDefaultWidgetType(app);
        RadioButton chosen = clock.get().findViewById(type == 0 ? R.id.rb_setting_clock_widget1 : R.id.rb_setting_clock_widget2);
        assertTrue(chosen.isChecked());
        assertFalse(chosen.isEnabled());

        // The card of the style not in use is clicked; the type must stay the same, yet
        // LauncherPrefs.isHandleToChangeWidgetType must read true afterwards.
        clock.get().findViewById(type == 0 ? R.id.card_clock_widget_2 : R.id.card_clock_widget_1).performClick();

        assertEquals(type, ClockWeatherView.getDefaultWidgetType(app));
        assertTrue(LauncherPrefs.isHandleToChangeWidgetType(app));
    }

    @Test
    public void turningTheHiboardOffIsKeptAndRestartsTheLauncher() {
        ActivityController<Launcher> launcher = startLauncher();
        Launcher first = Launcher.getInstance();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<SysClearSettingsActivity> sysClear = openRow(hub.get(), R.id.siv_sys_clear, SysClearSettingsActivity.class);
        // The value is read first so the test checks a flip whatever the default; the row's
        // confirmation dialog is then accepted with its positive button.
        boolean hiboard = LauncherPrefs.isUseHiboard(app);

        tapRow(sysClear.get(), R.id.siv_sys_clear_hiboard);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ask_dialog_pos).performClick();

        assertEquals(!hiboard, LauncherPrefs.isUseHiboard(app));
        // Confirming is expected to start the Launcher and finish the cleaner screen; after the
        // resume, Launcher.getInstance() must be a different object from first.
        assertEquals(Launcher.class.getName(), shadowOf(sysClear.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sysClear.get().isFinishing());
        launcher.resume();
        idle();
        assertNotSame(first, Launcher.getInstance());
    }

    @Test
    public void theNotificationToolbarIsSwitchedAndStyled() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<NotifyToolSettingsActivity> tool = openRow(hub.get(), R.id.siv_notify_tool, NotifyToolSettingsActivity.class);
        // The toolbar is on when the screen opens.
        assertTrue(LauncherPrefs.isUseNotifyTool(app));
        // the program's start showed the toolbar already
        shadowOf(app).clearStartedServices();

        // The first tap turns the toolbar off and stops NotificationUiService; the second turns it
        // back on and starts the service with COMMAND "show".
        tapRow(tool.get(), R.id.siv_notify_tool);
        assertFalse(LauncherPrefs.isUseNotifyTool(app));
        assertEquals(NotificationUiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tapRow(tool.get(), R.id.siv_notify_tool);
        assertTrue(LauncherPrefs.isUseNotifyTool(app));
        assertEquals("show", shadowOf(app).getNextStartedService().getStringExtra("COMMAND"));

        // Picking the black theme stores style 1 and sends the toolbar service an "update"
        // command.
        tool.get().findViewById(R.id.notify_theme_black).performClick();
        assertEquals(1, NotifyConfigPrefs.getNotifyStyle(app));
        assertEquals("update", shadowOf(app).getNextStartedService().getStringExtra("COMMAND"));
    }

    @Test
    public void aboutShowsTheVersionRestartsAndUninstallsAfterDroppingTheDeviceAdmin() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<AboutActivity> about = openRow(hub.get(), R.id.siv_about, AboutActivity.class);
        assertEquals("1.0", ((TextView) about.get().findViewById(R.id.text_about_version_name)).getText().toString());

        about.get().findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme is checked, so the test does not depend on the policy's address.
        assertEquals("https", policy.getData().getScheme());

        ComponentName admin = new ComponentName(app, LockDeviceReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Android refuses to uninstall an app while it is an active device admin, so the uninstall
        // flow is expected to drop LockDeviceReceiver as admin first.
        shadowOf(dpm).setActiveAdmin(admin);
        tapRow(about.get(), R.id.siv_about_uninstall);
        // The dialog's negative-button view is clicked; afterwards the admin must be inactive and
        // a DELETE intent for this package must have started.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ask_dialog_neg).performClick();
        assertFalse(dpm.isAdminActive(admin));
        Intent uninstall = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());

        // The restart row must start the Launcher and finish the About screen.
        Intent restart = tapRow(about.get(), R.id.siv_about_restart);
        assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
        assertTrue(about.get().isFinishing());
    }

    @Test
    public void feedbackMailsRatingAsksForStarsAndTheAppLockIsOfferedInTheStore() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());

        // Feedback is expected to open a SENDTO mail intent whose body starts with "Device:".
        Intent mail = tapRow(hub.get(), R.id.siv_feed_back);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device:"));

        tapRow(hub.get(), R.id.siv_rating);
        Dialog rating = ShadowDialog.getLatestDialog();
        View face = rating.findViewById(R.id.img_rating_face);
        // The star bar is reached as the sibling right after the face image in the same parent.
        View stars = ((ViewGroup) face.getParent()).getChildAt(((ViewGroup) face.getParent()).indexOfChild(face) + 1);
        // The positive button starts disabled, before any rating is given.
        assertFalse(rating.findViewById(R.id.text_ask_dialog_pos).isEnabled());
        long now = SystemClock.uptimeMillis();
        // A DOWN on the bar's last pixel on the right is expected to pick the top rating, which
        // enables the button and leads to the store page.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, stars.getHeight() / 2f, 0));
        rating.findViewById(R.id.text_ask_dialog_pos).performClick();
        Intent store = shadowOf(hub.get()).getNextStartedActivity();
        // The store link is compared only up to its first '&', so the parameters after the package
        // id are not checked; without any '&', indexOf gives -1 and substring throws.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString().substring(0, store.getDataString().indexOf('&')));

        tapRow(hub.get(), R.id.siv_app_lock);
        // Accepting the app lock dialog must open the store page of the app lock package.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ask_dialog_pos).performClick();
        assertTrue(shadowOf(hub.get()).getNextStartedActivity().getDataString().startsWith("market://details?id=com.renrafen.applock"));
    }
}
