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
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.launcher.view.widget.ClockWeatherView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SettingsScreensTest {

    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApp(NOTES, "Notes");
    }

    private static CharSequence rightText(SettingsItemView row) {
        return ((TextView) row.findViewById(R.id.text_setting_item_right_desc)).getText();
    }

    @Test
    public void aDesktopGridPickedInTheDisplaySettingsLaysTheHomeScreenOut() {
        ActivityController<Launcher> launcher = startLauncher();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<DisplaySettingsActivity> display = openRow(hub.get(), R.id.siv_display, DisplaySettingsActivity.class);

        tapRow(display.get(), R.id.siv_display_desktop_grid);
        tapListItem(5);
        assertEquals("5 × 6", rightText(display.get().desktopGridItem).toString());
        display.pause().stop().destroy();
        hub.pause().stop().destroy();
        launcher.resume();
        idle();

        CellLayout page = (CellLayout) Launcher.getInstance().getWorkspace().getPageView(0);
        assertEquals(6, page.getCountX());
        assertEquals(5, page.getCountY());
        assertEquals(5, LauncherPrefs.getWorkspaceRows(app));
        assertEquals(6, LauncherPrefs.getWorkspaceColumns(app));
    }

    @Test
    public void theIconSizeSliderIsKeptAndTheHomeScreensIconsFollowIt() {
        ActivityController<Launcher> launcher = startLauncher();
        int before = Launcher.getInstance().getWorkspace().getPageView(0) == null ? 0
                : ((BubbleTextView) ((CellLayout) Launcher.getInstance().getWorkspace().getPageView(0))
                .getShortcutsAndWidgets().getChildAt(0)).getIconSize();
        ActivityController<LauncherSettingsActivity> hub = openHub(launcher);
        ActivityController<DisplaySettingsActivity> display = openRow(hub.get(), R.id.siv_display, DisplaySettingsActivity.class);
        ActivityController<IconSizeActivity> iconSize = openRow(display.get(), R.id.siv_display_icon_size, IconSizeActivity.class);
        iconSize.visible();

        drag(iconSize.get().findViewById(R.id.setting_icon_size_seekview).findViewById(R.id.sb_setting_seekbar), 1f);
        assertEquals(1.3f, LauncherPrefs.getWorkspaceIconSizePercent(app), 0.001f);
        iconSize.pause().stop().destroy();
        display.pause().stop().destroy();
        hub.pause().stop().destroy();
        launcher.resume();
        idle();

        BubbleTextView notes = (BubbleTextView) ((CellLayout) Launcher.getInstance().getWorkspace().getPageView(0))
                .getShortcutsAndWidgets().getChildAt(0);
        assertEquals(Math.round(before * 1.3f), notes.getIconSize(), 1);
    }

    @Test
    public void aGestureGetsAnAppKeptAsItsIntentUri() {
        ActivityController<LauncherSettingsActivity> hub = openHub(startLauncher());
        ActivityController<GestureSettingsActivity> gestures = openRow(hub.get(), R.id.siv_gestures, GestureSettingsActivity.class);

        tapRow(gestures.get(), R.id.siv_gesture_double_tap);
        tapListItem(4);
        // the app picker: a header, then the apps
        tapListItem(1);

        assertEquals(new Intent().setComponent(NOTES).toUri(0), LauncherPrefs.getIntentDoubleTap(app));
        assertEquals("Notes", rightText(gestures.get().doubleTapItem).toString());
    }
}
