/*
 * Drives the launcher's overlays and gestures under Robolectric using real input. Touches are
 * dispatched to the drag layer or the workspace, clicks and long clicks are performed on views
 * found on screen, and the main looper is idled after each step so posted work runs. Views are
 * found by their shown text with texts and located with centerIn. Outcomes are read from started
 * intents, LauncherPrefs and view visibility. setUp installs two apps and marks the drawer guide
 * as already seen, so only the test that clears that flag meets the guide.
 */
package com.renrafen.launcher;

import static com.renrafen.launcher.LauncherTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.launcher.allapps.AppListData;
import com.renrafen.launcher.allapps.horizon.AllAppsHorizontalView;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.PrivacyPasswordActivity;
import com.renrafen.launcher.settings.PrivacySettingsActivity;
import com.renrafen.launcher.view.AppSearchBarView;
import com.renrafen.launcher.view.DrawerGuideView;
import com.renrafen.launcher.view.HideAppGuideView;
import com.renrafen.launcher.view.OneKeyBoostView;
import com.renrafen.launcher.view.patternlock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the Launcher over the workspace (drawer, drawer search, widgets panel, hidden
 * apps), drag and drop, the workspace gestures and page effects, each reached as the user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LauncherPanelsTest {

    /**
     * The two apps every test has installed. Tests find their icons by the labels Notes and Mail.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Inbox");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApp(app, NOTES, "Notes");
        installApp(app, MAIL, "Mail");
        LauncherPrefs.setDrawerGuideShown(app, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown text views under root with the text.
     */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // A view counts only if it is shown, meaning it and all its ancestors are visible and
        // attached, and its text equals the given text exactly. contentEquals works against any
        // CharSequence, including styled text.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        // Recurses depth first, so matches come back in child order. Callers use get(0) for the
        // first match and size() to count copies, such as an app that appears both in the recent
        // row and in the list.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * Dispatches a touch at (x, y) of the drag layer, as the window would.
     */
    static void touch(View dragLayer, int action, int[] point) {
        // Each call builds a one-pointer event at the current uptime and sends it through the drag
        // layer, so the layer's interceptors see it first. It then recycles the event and idles so
        // the reactions it posted run.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * The centre of the view, in the drag layer.
     */
    static int[] centerIn(View view, View dragLayer) {
        int[] location = new int[2];
        int[] layer = new int[2];
        view.getLocationInWindow(location);
        dragLayer.getLocationInWindow(layer);
        // The view's window coordinates minus the drag layer's give the view's offset inside the
        // layer, and half its size is added to reach the centre. For example, a 100×60 view at
        // (300, 500) in a layer at (0, 63) gives (350, 467).
        return new int[]{location[0] - layer[0] + view.getWidth() / 2, location[1] - layer[1] + view.getHeight() / 2};
    }

    /**
     * Long presses come from touches: the window is in touch mode.
     */
    static void enterTouchMode(Launcher launcher) {
        // Calls ViewRootImpl's hidden ensureTouchModeLocally(true) through reflection, since
        // neither the class nor the method is public API.
        ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void theFirstDrawerShowsTheGuideToItsAlphabetStripUntilTheStripIsTouched() {
        // the guide runs until it is dismissed: frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // Clears the seen flag that setUp set, so the guide appears on this first opening of the
        // drawer.
        LauncherPrefs.setDrawerGuideShown(app, false);
        Launcher launcher = LauncherTest.startLauncher();
        ViewGroup dragLayer = launcher.findViewById(R.id.drag_layer);
        launcher.findViewById(R.id.all_apps_button).performClick();
        // Moving the clock on by 100 ms lets the drawer open and the guide be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The guide is added as the drag layer's topmost child, which is why the last child is the
        // one checked.
        View guide = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        assertTrue(guide instanceof DrawerGuideView);
        // Five pixels from the right edge at mid height is where the alphabet strip lies. A down
        // and an up there dismiss the guide.
        int[] strip = {dragLayer.getWidth() - 5, dragLayer.getHeight() / 2};
        touch(dragLayer, MotionEvent.ACTION_DOWN, strip);
        touch(dragLayer, MotionEvent.ACTION_UP, strip);
        assertNull(guide.getParent());
        launcher.onBackPressed();
        // Reopens the drawer by another path; the guide must not be added a second time.
        launcher.showAppsView();
        assertFalse("it shows once", dragLayer.getChildAt(dragLayer.getChildCount() - 1) instanceof DrawerGuideView);
    }

    @Test
    public void typingInTheDrawerSearchFiltersTheAppsAndElseOffersTheStoreSearch() {
        Launcher launcher = LauncherTest.startLauncher();
        launcher.findViewById(R.id.all_apps_button).performClick();
        View drawer = launcher.findViewById(R.id.apps_view);
        View results = drawer.findViewById(R.id.search_app_content_container);
        // Typing is simulated by setting the search EditText's text. The idle after each change
        // lets the filtering run.
        TextView input = ((AppSearchBarView) drawer.findViewById(R.id.app_search_bar)).getEditText();

        // Matching ignores case: "no" begins "Notes" and does not occur in "Mail", so exactly one
        // result shows.
        input.setText("no");
        idle();
        assertTrue(results.isShown());
        assertEquals(1, texts(results, "Notes").size());
        assertTrue(texts(results, "Mail").isEmpty());

        input.setText("zzz");
        idle();
        assertTrue(texts(results, "Notes").isEmpty());
        // With no match, the results offer a store search. Clicking it must start a VIEW intent
        // whose data carries the query.
        texts(results, app.getString(R.string.no_result_search_in_gp)).get(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString(), search.getDataString().contains("search?q=zzz"));

        input.setText("");
        idle();
        assertFalse(results.isShown());

        // Presses Back with a query still typed. Idling one second lets the drawer finish closing
        // before it is reopened.
        input.setText("no");
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.showAppsView();
        assertFalse("the search closed with the drawer", results.isShown());
        // Mail, which the query "no" filtered out, is back in the full list.
        assertEquals(1, texts(drawer, "Mail").size());
    }

    @Test
    public void aDrawerIconDraggedToTheWorkspaceStaysThereAndTheDeleteTargetRemovesIt() {
        Launcher launcher = LauncherTest.startLauncher();
        enterTouchMode(launcher);
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageView(0);
        launcher.findViewById(R.id.all_apps_button).performClick();
        idle();
        TextView notes = texts(launcher.findViewById(R.id.apps_view), "Notes").get(0);

        // Sends a down at the icon's centre before the long click, as a finger would, so the drag
        // that the long click starts has a touch position to follow.
        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(notes, dragLayer));
        notes.performLongClick();
        idle();
        assertTrue(launcher.getDragController().isDragging());
        assertFalse(launcher.isAppsViewVisible());
        assertTrue(launcher.getDragBar().isShown());
        int[] lastCell = centerIn(page, dragLayer);
        // From the page's centre, adding half the page's size minus 10 px lands 10 px inside the
        // bottom-right corner, which is in the last cell. For example, a 1233×1500 page centred at
        // (616, 900) gives (1222, 1640).
        lastCell[0] += page.getWidth() / 2 - 10;
        lastCell[1] += page.getHeight() / 2 - 10;
        touch(dragLayer, MotionEvent.ACTION_MOVE, lastCell);
        touch(dragLayer, MotionEvent.ACTION_UP, lastCell);

        assertFalse(launcher.getDragController().isDragging());
        View dropped = null;
        for (BubbleTextView icon : LauncherTest.icons(page)) {
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) icon.getLayoutParams();
            // Cells are counted from 0, so the last cell has indices countX − 1 and countY − 1; in
            // a 4×5 grid that is (3, 4).
            if (lp.cellX == page.getCountX() - 1 && lp.cellY == page.getCountY() - 1) {
                dropped = icon;
            }
        }
        assertNotNull("the drop is in the cell under the finger", dropped);
        assertEquals("Notes", ((TextView) dropped).getText().toString());

        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(dropped, dragLayer));
        dropped.performLongClick();
        idle();
        // Dragging onto the delete target's label and releasing there removes the icon from the
        // page.
        int[] delete = centerIn(launcher.findViewById(R.id.delete_target_text), dragLayer);
        touch(dragLayer, MotionEvent.ACTION_MOVE, delete);
        touch(dragLayer, MotionEvent.ACTION_UP, delete);
        assertNull(dropped.getParent());
        // One Notes label is still on the page after the removal, so only the dragged copy was
        // removed.
        assertEquals(1, texts(page, "Notes").size());
        assertFalse(launcher.getDragBar().isShown());
    }

    @Test
    public void aLongPressOnAnEmptyCellOpensTheWidgetsPanelWhoseItemsAndWidgetsGoOnTheWorkspace() {
        // Registers an installed widget provider with a label, so the panel's system list has
        // "Sticky note" to offer.
        AppWidgetProviderInfo note = new AppWidgetProviderInfo();
        note.provider = new ComponentName("com.example.notes", "com.example.notes.NoteWidget");
        note.minWidth = note.minHeight = 100;
        note.providerInfo = new ActivityInfo();
        note.providerInfo.packageName = note.provider.getPackageName();
        note.providerInfo.name = note.provider.getClassName();
        note.providerInfo.nonLocalizedLabel = "Sticky note";
        note.providerInfo.applicationInfo = new ApplicationInfo();
        note.providerInfo.applicationInfo.packageName = note.provider.getPackageName();
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(note);
        ComponentName noteList = new ComponentName("com.example.notes", "com.example.notes.NoteListShortcut");
        installApp(app, noteList, "Note list");
        // An activity that answers ACTION_CREATE_SHORTCUT is listed in the panel as a shortcut
        // whose content its own app supplies.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(noteList, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        Launcher launcher = LauncherTest.startLauncher();
        enterTouchMode(launcher);
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageView(0);
        int[] lastCell = centerIn(page, dragLayer);
        lastCell[0] += page.getWidth() / 2 - 10;
        lastCell[1] += page.getHeight() / 2 - 10;

        touch(dragLayer, MotionEvent.ACTION_DOWN, lastCell);
        // Holding the down for the long-press timeout plus a 100 ms margin makes the workspace
        // treat it as a long press on the empty last cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(dragLayer, MotionEvent.ACTION_UP, lastCell);
        assertTrue(launcher.isWidgetsViewVisible());
        View panel = launcher.findViewById(R.id.widgets_view);
        // Each built-in item's label must appear exactly once in the panel. The label is used as
        // the assertion message, so a failure names the missing item.
        for (int label : new int[]{R.string.more_to_explore, R.string.wallpaper_picker_label, R.string.flashlight,
                R.string.weather_title, R.string.news_activity_label, R.string.h5_games_label}) {
            assertEquals(app.getString(label), 1, texts(panel, app.getString(label)).size());
        }

        ((View) texts(panel, "Boost").get(0).getParent()).performClick();
        idle();
        assertTrue(hasChild(page, OneKeyBoostView.class));

        // Switches the panel to its list of system widgets and shortcuts.
        panel.findViewById(R.id.btn_open_sys_widget).performClick();
        idle();
        View widgetCell = (View) texts(panel, "Sticky note").get(0).getParent();
        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(widgetCell, dragLayer));
        widgetCell.performLongClick();
        idle();
        assertFalse(launcher.isWidgetsViewVisible());
        touch(dragLayer, MotionEvent.ACTION_MOVE, lastCell);
        touch(dragLayer, MotionEvent.ACTION_UP, lastCell);
        // Dropping a widget first asks for permission to bind it. Answering the bind request with
        // RESULT_OK lets the widget's host view be placed on the page.
        Intent bind = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        assertEquals(note.provider, bind.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        shadowOf(launcher).receiveResult(bind, Activity.RESULT_OK, null);
        idle();
        assertTrue(hasChild(page, AppWidgetHostView.class));

        launcher.showWidgetsView();
        panel.findViewById(R.id.btn_open_sys_widget).performClick();
        idle();
        View shortcutCell = (View) texts(panel, "Note list").get(0).getParent();
        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(shortcutCell, dragLayer));
        shortcutCell.performLongClick();
        touch(dragLayer, MotionEvent.ACTION_MOVE, lastCell);
        touch(dragLayer, MotionEvent.ACTION_UP, lastCell);
        Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("the shortcut is asked of its app", Intent.ACTION_CREATE_SHORTCUT, create.getAction());
        // The shortcut's app is asked for the shortcut's content. Answering with a name and a
        // target intent places an icon labelled Groceries.
        shadowOf(launcher).receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Groceries")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setComponent(NOTES)));
        idle();
        assertEquals(1, texts(page, "Groceries").size());
    }

    /**
     * A swipe of two fingers, side by side, from fromY to toY over the middle of the view.
     */
    static void twoFingerSwipe(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The first finger goes down alone, then the second joins as pointer index 1, which is
        // packed into the pointer-index bits of the action.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, x, fromY));
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, fromY));
        for (int step = 1; step <= 5; step++) {
            // Five moves at equal fifths of the way. For example, with fromY 700 and toY 300 the y
            // values are 620, 540, 460, 380 and 300.
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, x, fromY + (toY - fromY) * step / 5));
        }
        // The second finger lifts first, then ACTION_UP for the remaining finger ends the gesture,
        // in the same order the system sends them.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, toY));
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, x, toY));
        idle();
    }

    private static MotionEvent twoFingers(long downTime, int action, int count, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer i sits i × 100 px to the right of pointer 0, at the same y, so the fingers
            // are side by side.
            coords[i].x = x + i * 100;
            coords[i].y = y;
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aTwoFingerSwipeOpensTheHiddenAppsAndTheAppsHiddenThereLeaveTheDrawer() {
        // Maps the two-finger swipe up to opening the hidden apps before the launcher starts and
        // reads its settings.
        LauncherPrefs.setIntentSwipeUp2(app, "open_hidden_app");
        Launcher launcher = LauncherTest.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        View hideApps = launcher.findViewById(R.id.hide_apps_view);
        View picker = hideApps.findViewById(R.id.fl_add_apps);
        View drawer = launcher.findViewById(R.id.apps_view);

        // Moving from 70% to 30% of the height makes the swipe go upward.
        twoFingerSwipe(workspace, workspace.getHeight() * 0.7f, workspace.getHeight() * 0.3f);
        assertTrue(hideApps.isShown());
        hideApps.findViewById(R.id.btn_add_apps).performClick();
        idle();
        // Choosing Notes in the picker hides it: afterwards it is listed among the hidden apps and
        // is missing from both the workspace and the drawer.
        texts(picker, "Notes").get(0).performClick();
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("Back closes the picker first", picker.isShown());
        assertEquals(1, texts(hideApps, "Notes").size());

        launcher.onBackPressed();
        assertTrue("off the home screen too", texts(workspace, "Notes").isEmpty());
        launcher.showAppsView();
        idle();
        assertTrue(texts(drawer, "Notes").isEmpty());
        assertEquals(1, texts(drawer, "Mail").size());

        launcher.showHideApps();
        hideApps.findViewById(R.id.btn_add_apps).performClick();
        idle();
        // Choosing Notes again and confirming with the done button unhides it, returning it to the
        // workspace and the drawer.
        texts(picker, "Notes").get(0).performClick();
        picker.findViewById(R.id.hide_apps_setting_done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(hideApps, "Notes").isEmpty());
        assertEquals("back on the home screen", 1, texts(workspace, "Notes").size());
        launcher.showAppsView();
        idle();
        assertEquals(1, texts(drawer, "Notes").size());
    }

    @Test
    public void leavingTheHiddenAppsShowsTheGuideToTheirGestureUntilTheGestureOpensThem() {
        Launcher launcher = LauncherTest.startLauncher();
        ViewGroup dragLayer = launcher.findViewById(R.id.drag_layer);
        launcher.showHideApps();
        assertEquals("the first free gesture opens them", "open_hidden_app", LauncherPrefs.getIntentSwipeUp2(app));
        launcher.onBackPressed();
        // Leaving the hidden apps adds the guide on top of the drag layer. Performing the gesture
        // it teaches removes the guide, and the next Back does not add it again.
        View guide = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        assertTrue(guide instanceof HideAppGuideView);

        twoFingerSwipe(dragLayer, dragLayer.getHeight() * 0.7f, dragLayer.getHeight() * 0.3f);
        assertTrue(launcher.findViewById(R.id.hide_apps_view).isShown());
        assertNull(guide.getParent());
        launcher.onBackPressed();
        assertFalse(dragLayer.getChildAt(dragLayer.getChildCount() - 1) instanceof HideAppGuideView);
    }

    /**
     * Draws the pattern (dots numbered 0 to 8 row by row) on the lock view.
     */
    private static void drawPattern(PatternLockView lock, int... dots) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits in column d % 3 and row d / 3, and the +0.5 aims at the cell's centre.
            // For example, on a 900 px square view dot 5 is at (750, 450).
            float x = lock.getWidth() * (dots[i] % 3 + 0.5f) / 3;
            float y = lock.getHeight() * (dots[i] / 3 + 0.5f) / 3;
            // All points share one down time and step the event time by 1 ms. The first point is a
            // down and the rest are moves.
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Moves the clock on by one second after each pattern so any delayed reaction to it runs
        // before the next pattern is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The next intent started for the Launcher, the others before it skipped; null when none.
     */
    private Intent nextLauncherIntent() {
        // Reads and discards started intents until one targets the Launcher component. Each read
        // removes an intent from the queue, so skipped intents are gone for later reads.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, Launcher.class).equals(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Starts the activity the intent names.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theHiddenAppsSettingsSetAndChangeAPatternThatIsCheckedBeforeTheHiddenAppsOpen() {
        // Keeps the controller so a later intent can be delivered to this same launcher instance
        // through newIntent.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        launcher.showHideApps();
        launcher.findViewById(R.id.iv_hide_apps_settings).performClick();
        PrivacySettingsActivity settings = start(PrivacySettingsActivity.class, shadowOf(app).getNextStartedActivity());

        settings.findViewById(R.id.siv_allow_hide_app_password).findViewById(R.id.ll_setting_item_click).performClick();
        ShadowActivity.IntentForResult setPattern = shadowOf(settings).getNextStartedActivityForResult();
        PrivacyPasswordActivity lock = start(PrivacyPasswordActivity.class, setPattern.intent);
        PatternLockView pattern = lock.findViewById(R.id.plv_privacy_pwd_pattern_password);
        // A new pattern is drawn twice, the second drawing confirming the first, after which the
        // lock finishes with RESULT_OK.
        drawPattern(pattern, 0, 1, 2, 5);
        drawPattern(pattern, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Robolectric does not route results between activities, so the lock's OK is handed to the
        // settings screen by hand.
        shadowOf(settings).receiveResult(setPattern.intent, Activity.RESULT_OK, null);

        settings.findViewById(R.id.siv_privacy_settings_reset_pwd).findViewById(R.id.ll_setting_item_click).performClick();
        lock = start(PrivacyPasswordActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        pattern = lock.findViewById(R.id.plv_privacy_pwd_pattern_password);
        // Changing the pattern takes the old pattern first, then the new one twice.
        drawPattern(pattern, 0, 1, 2, 5);
        drawPattern(pattern, 6, 7, 8, 5);
        drawPattern(pattern, 6, 7, 8, 5);
        assertEquals("changed after the old one was drawn", Activity.RESULT_OK, shadowOf(lock).getResultCode());

        settings.findViewById(R.id.siv_privacy_settings_use_hide_apps).findViewById(R.id.ll_setting_item_click).performClick();
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        // This read also empties the started-activity queue, so the later read finds only what is
        // started after the check.
        assertNull("nothing opens before the check", nextLauncherIntent());
        lock = start(PrivacyPasswordActivity.class, verify.intent);
        pattern = lock.findViewById(R.id.plv_privacy_pwd_pattern_password);
        drawPattern(pattern, 0, 1, 2, 5);
        assertFalse("the old pattern is refused", lock.isFinishing());
        drawPattern(pattern, 6, 7, 8, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Closes the hidden apps before the settings screen receives the OK. Their showing
        // afterwards can then only come from the intent the settings screen sends in response.
        launcher.onBackPressed();
        shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_OK, null);

        // Delivers the Launcher intent that the settings screen started, through newIntent, which
        // opens the hidden apps.
        controller.newIntent(nextLauncherIntent());
        View hideApps = launcher.findViewById(R.id.hide_apps_view);
        assertTrue(hideApps.isShown());

        // the gesture, too, asks for the pattern first
        launcher.onBackPressed();
        Workspace workspace = launcher.getWorkspace();
        // The upward two-finger swipe, assigned to the hidden apps when showHideApps first ran,
        // now starts the lock for a result instead of opening them.
        twoFingerSwipe(workspace, workspace.getHeight() * 0.7f, workspace.getHeight() * 0.3f);
        assertFalse(hideApps.isShown());
        verify = shadowOf(launcher).getNextStartedActivityForResult();
        lock = start(PrivacyPasswordActivity.class, verify.intent);
        pattern = lock.findViewById(R.id.plv_privacy_pwd_pattern_password);
        drawPattern(pattern, 0, 1, 2, 5);
        assertFalse("a wrong pattern is refused", lock.isFinishing());
        assertFalse(hideApps.isShown());
        drawPattern(pattern, 6, 7, 8, 5);
        // Passes on the lock's own result code, so the hidden apps open only if the lock reported
        // success.
        shadowOf(launcher).receiveResult(verify.intent, shadowOf(lock).getResultCode(), null);
        assertTrue(hideApps.isShown());
    }

    @Test
    public void theEffectChosenInTheWidgetsPanelTransformsThePagesWhileTheyScroll() {
        // Installs twenty extra apps so the workspace has a page 1 for the scroll to reach.
        for (int i = 0; i < 20; i++) {
            installApp(app, new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
        }
        Launcher launcher = LauncherTest.startLauncher();
        launcher.showWidgetsView();
        RecyclerView effects = launcher.findViewById(R.id.rv_effect_panel);
        // Measures and lays out the effects list by hand at 4000 px wide so the RecyclerView
        // creates its item views; without this, getChildAt(2) could be null.
        effects.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        effects.layout(0, 0, 4000, effects.getMeasuredHeight());
        effects.getChildAt(2).performClick(); // "Zoom in"
        assertEquals(1, LauncherPrefs.getWorkspaceEffect(app));
        launcher.onBackPressed();
        Workspace workspace = launcher.getWorkspace();
        View firstPage = workspace.getPageView(0);
        assertEquals(1f, firstPage.getScaleX(), 0.001f);

        long down = SystemClock.uptimeMillis();
        float y = workspace.getHeight() / 2f;
        // Drags from 80% to 40% of the width in five steps of 8%, 20 ms apart, moving towards the
        // next page. On a 1000 px workspace x goes 800, 720, 640, 560, 480, and the up lands at
        // 400.
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, workspace.getWidth() * 0.8f, y, 0));
        for (int step = 1; step <= 5; step++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    workspace.getWidth() * (0.8f - 0.08f * step), y, 0));
        }
        // Checked before the up, while the page is still between positions and the effect is being
        // applied.
        assertTrue("zoomed while half way", firstPage.getScaleX() < 0.99f);
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, workspace.getWidth() * 0.4f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the scroller's position, so the current page and the page
        // transforms reflect where the scroll settled.
        workspace.computeScroll();
        assertEquals(1, workspace.getCurrentPage());
        assertEquals("the page in full view is as it was", 1f, workspace.getPageView(1).getScaleX(), 0.001f);
    }

    @Test
    public void theWorkspaceGesturesRunWhatTheGestureSettingsChose() {
        // The double tap is stored as an intent URI for Notes and the two-finger swipe down as the
        // lock-screen action. The one-finger swipe up is left unset.
        LauncherPrefs.setIntentDoubleTap(app, new Intent().setComponent(NOTES).toUri(0));
        LauncherPrefs.setIntentSwipeDown2(app, "lock_screen");
        Launcher launcher = LauncherTest.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        float x = workspace.getWidth() / 2f;
        float y = workspace.getHeight() * 0.8f;

        long down = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 600 px upward drag within 60 ms makes a one-finger swipe up.
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - 600, 0));
        idle();
        assertTrue("a swipe up opens the drawer", launcher.isAppsViewVisible());
        launcher.onBackPressed();

        // Two 50 ms taps with 100 ms of clock between their starts count as a double tap.
        for (int tap = 0; tap < 2; tap++) {
            long time = SystemClock.uptimeMillis();
            workspace.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            workspace.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());

        // Moving from 30% to 70% of the height makes the two-finger swipe go downward.
        twoFingerSwipe(workspace, workspace.getHeight() * 0.3f, workspace.getHeight() * 0.7f);
        assertEquals("the lock needs the device admin first", DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Items live in the page's ShortcutAndWidgetContainer rather than directly in the CellLayout,
     * so its children are searched. Only direct children are checked.
     */
    private static boolean hasChild(CellLayout page, Class<?> type) {
        ShortcutAndWidgetContainer items = page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (type.isInstance(items.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAllAppsButtonOpensTheDrawerWhoseMenuSwitchesItsLayoutAndClearsTheRecentApps() {
        // Turns on the recent-apps row so a launched app appears twice in the drawer.
        LauncherPrefs.setSaveRecentApp(app, true);
        Launcher launcher = LauncherTest.startLauncher();
        View drawer = launcher.findViewById(R.id.apps_view);

        launcher.findViewById(R.id.all_apps_button).performClick();
        idle();
        assertTrue(launcher.isAppsViewVisible());
        assertEquals(1, texts(drawer, "Notes").size());

        drawer.findViewById(R.id.all_apps_more_menu).performClick();
        // The more menu opens as a PopupWindow. The test keeps this window and clicks its content
        // again after later opens of the menu.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.all_apps_menu_ori_hori).performClick();
        idle();
        assertTrue(((com.renrafen.launcher.allapps.AllAppsContainerView) drawer).getDrawerView() instanceof AllAppsHorizontalView);
        assertEquals(1, LauncherPrefs.getDrawerOrientation(app));

        texts(drawer, "Mail").get(0).performClick();
        idle();
        assertEquals(MAIL, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("a recent app and in the list", 2, texts(drawer, "Mail").size());

        drawer.findViewById(R.id.all_apps_more_menu).performClick();
        menu.getContentView().findViewById(R.id.all_apps_menu_clear_recent).performClick();
        idle();
        assertEquals(1, texts(drawer, "Mail").size());

        // Sets install times on the package manager's stored info so Notes, at 2000, counts as
        // newer than Mail at 1000; sorting by install time must put it first.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(NOTES.getPackageName()).firstInstallTime = 2000L;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(MAIL.getPackageName()).firstInstallTime = 1000L;
        drawer.findViewById(R.id.all_apps_more_menu).performClick();
        menu.getContentView().findViewById(R.id.all_apps_menu_sort_install_time).performClick();
        idle();
        // In the horizontal layout, earlier means further left, so the labels' window x positions
        // are compared.
        assertTrue("the latest installed first", left(texts(drawer, "Notes").get(0)) < left(texts(drawer, "Mail").get(0)));
        assertEquals(AppListData.SORT_INSTALL_TIME, LauncherPrefs.getAllAppSortType(app));

        launcher.onBackPressed();
        assertFalse(launcher.isAppsViewVisible());
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }
}
