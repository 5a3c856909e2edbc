/*
 * Shared helpers and one test for the settings hub. The helpers start the Launcher, open the hub
 * with the menu key, tap rows and dialog list items, register a launchable app with the package
 * manager and drag seek bars, idling the main looper wherever the next step needs posted work
 * done; SettingsScreensTest imports them statically. The test walks the hub's rows and checks the
 * screen each one starts.
 */
package com.renrafen.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SettingsHubTest {

    /**
     * The Launcher as the program starts it, its menu key pressed: the hub it opens.
     */
    public static ActivityController<LauncherSettingsActivity> openHub(ActivityController<Launcher> launcher) {
        // The menu key is expected to make the Launcher start the hub; its recorded intent is
        // replayed into a new controller after the Launcher is paused, as it would be under
        // another activity, and the controller is returned already through setup().
        launcher.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause();
        return Robolectric.buildActivity(LauncherSettingsActivity.class, intent).setup();
    }

    public static ActivityController<Launcher> startLauncher() {
        // Keeps the controller instead of the activity, so tests can pause and resume this
        // Launcher later.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return launcher;
    }

    /**
     * Taps a settings row (its click area, whose parent is the row) and returns what it started.
     */
    public static Intent tapRow(Activity activity, int rowId) {
        // findViewById on the row searches only its subtree, so the inner click area is found
        // inside the right row even when every row uses the same inner id.
        activity.findViewById(rowId).findViewById(R.id.ll_setting_item_click).performClick();
        idle();
        // Null when the tap started no activity, as happens for rows that only toggle a setting.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the screen of a hub row as the hub starts it.
     */
    public static <T extends Activity> ActivityController<T> openRow(Activity from, int rowId, Class<T> screen) {
        Intent intent = tapRow(from, rowId);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Taps the item at the position of the list (the first RecyclerView) in the latest dialog.
     */
    public static void tapListItem(int position) {
        // The dialog's list has not been laid out in the test environment, so it is measured 1000
        // px wide and up to 6000 px tall and laid out; only then does RecyclerView have view
        // holders, and findViewHolderForAdapterPosition gives null for a position outside the
        // laid-out area.
        RecyclerView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Same pre-order search as in HiboardTest, narrowed to RecyclerView; null when the dialog has
     * no list, in which case tapListItem throws.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * idle() runs every message due now on the paused main looper without moving its clock, so
     * delayed work needs idleFor instead.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers an exported activity with a MAIN and LAUNCHER filter, and gives the label to both
     * the activity and its application, so app lists and pickers can show it under that label.
     */
    static void installApp(ComponentName component, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = component.getPackageName();
        activity.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Drags a seek bar from its middle to the given fraction of its width, as a finger does.
     */
    static void drag(View seekBar, float toFraction) {
        // Starts at the horizontal middle, sends five MOVEs 20 ms apart and the UP at 120 ms; with
        // toFraction 1f on a 600 px bar the finger goes from 300 to 360, 420, 480, 540 and 600 px.
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        float from = seekBar.getWidth() / 2f;
        float to = seekBar.getWidth() * toFraction;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 5; step++) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, from + (to - from) * step / 5, y, 0));
        }
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    @Test
    public void theLaunchersMenuOpensTheHubWhoseRowsOpenTheirScreens() {
        ActivityController<LauncherSettingsActivity> hubController = openHub(startLauncher());
        LauncherSettingsActivity hub = hubController.get();
        // The hub opened by the menu key is expected to carry "menu_panel" as its extra_from.
        assertEquals("menu_panel", hub.getIntent().getStringExtra("extra_from"));

        // LinkedHashMap keeps the rows in the order listed, so they are checked and tapped in that
        // order on every run.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(R.id.siv_display, DisplaySettingsActivity.class.getName());
        screens.put(R.id.siv_gestures, GestureSettingsActivity.class.getName());
        screens.put(R.id.siv_search, SearchSettingsActivity.class.getName());
        screens.put(R.id.siv_privacy_password, PrivacySettingsActivity.class.getName());
        screens.put(R.id.siv_app_badge, AppBadgeSettingsActivity.class.getName());
        screens.put(R.id.message_assistant, MessageAssistantActivity.class.getName());
        screens.put(R.id.siv_notify_tool, NotifyToolSettingsActivity.class.getName());
        screens.put(R.id.siv_clock_widget, ClockWidgetSettingsActivity.class.getName());
        screens.put(R.id.siv_sys_clear, SysClearSettingsActivity.class.getName());
        screens.put(R.id.siv_bluray, "com.renrafen.launcher.bluray.BluRayActivity");
        screens.put(R.id.siv_weather, ComingSoonActivity.class.getName());
        screens.put(R.id.siv_about, AboutActivity.class.getName());
        for (Map.Entry<Integer, String> row : screens.entrySet()) {
            // this skin's configuration turns the clock-weather card off, and its row with it
            assertEquals(row.getKey() != R.id.siv_clock_widget, hub.findViewById(row.getKey()).isShown());
            // Every row is tapped, the hidden clock widget row too: performClick does not check
            // visibility, so even that row must still start its screen.
            assertEquals(row.getValue(), tapRow(hub, row.getKey()).getComponent().getClassName());
        }
        // the only home activity here is the Launcher: it is the default, and the offer to make it so is hidden
        assertEquals(View.GONE, hub.findViewById(R.id.siv_set_default_launcher).getVisibility());
        // ComingSoonActivity is also built without any intent from the hub and must get through
        // setup().
        Robolectric.buildActivity(ComingSoonActivity.class).setup();
    }
}
