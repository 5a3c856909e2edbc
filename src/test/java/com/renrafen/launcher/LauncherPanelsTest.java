package com.renrafen.launcher;

import static com.renrafen.launcher.LauncherTest.findIcon;
import static com.renrafen.launcher.LauncherTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.launcher.allapps.horizon.AllAppsHorizontalView;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.AppSearchBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the Launcher over the workspace (drawer, drawer search, widgets panel, hidden
 * apps), drag and drop, the workspace gestures and page effects, each reached as the user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LauncherPanelsTest {

    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Inbox");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApp(app, NOTES, "Notes");
        installApp(app, MAIL, "Mail");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown text views under root with the text.
     */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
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
        return new int[]{location[0] - layer[0] + view.getWidth() / 2, location[1] - layer[1] + view.getHeight() / 2};
    }

    /**
     * Long presses come from touches: the window is in touch mode.
     */
    static void enterTouchMode(Launcher launcher) {
        ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void typingInTheDrawerSearchFiltersTheAppsAndElseOffersTheStoreSearch() {
        Launcher launcher = LauncherTest.startLauncher();
        launcher.findViewById(R.id.all_apps_button).performClick();
        View drawer = launcher.findViewById(R.id.apps_view);
        View results = drawer.findViewById(R.id.search_app_content_container);
        TextView input = ((AppSearchBarView) drawer.findViewById(R.id.app_search_bar)).getEditText();

        input.setText("no");
        idle();
        assertTrue(results.isShown());
        assertEquals(1, texts(results, "Notes").size());
        assertTrue(texts(results, "Mail").isEmpty());

        input.setText("zzz");
        idle();
        assertTrue(texts(results, "Notes").isEmpty());
        texts(results, app.getString(R.string.no_result_search_in_gp)).get(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString(), search.getDataString().contains("search?q=zzz"));

        input.setText("");
        idle();
        assertFalse(results.isShown());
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

        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(notes, dragLayer));
        notes.performLongClick();
        idle();
        assertTrue(launcher.getDragController().isDragging());
        assertFalse(launcher.isAppsViewVisible());
        assertTrue(launcher.getDragBar().isShown());
        int[] lastCell = centerIn(page, dragLayer);
        lastCell[0] += page.getWidth() / 2 - 10;
        lastCell[1] += page.getHeight() / 2 - 10;
        touch(dragLayer, MotionEvent.ACTION_MOVE, lastCell);
        touch(dragLayer, MotionEvent.ACTION_UP, lastCell);

        assertFalse(launcher.getDragController().isDragging());
        View dropped = null;
        for (BubbleTextView icon : LauncherTest.icons(page)) {
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) icon.getLayoutParams();
            if (lp.cellX == page.getCountX() - 1 && lp.cellY == page.getCountY() - 1) {
                dropped = icon;
            }
        }
        assertNotNull("the drop is in the cell under the finger", dropped);
        assertEquals("Notes", ((TextView) dropped).getText().toString());

        touch(dragLayer, MotionEvent.ACTION_DOWN, centerIn(dropped, dragLayer));
        dropped.performLongClick();
        idle();
        int[] delete = centerIn(launcher.findViewById(R.id.delete_target_text), dragLayer);
        touch(dragLayer, MotionEvent.ACTION_MOVE, delete);
        touch(dragLayer, MotionEvent.ACTION_UP, delete);
        assertNull(dropped.getParent());
        assertEquals(1, texts(page, "Notes").size());
        assertFalse(launcher.getDragBar().isShown());
    }

    @Test
    public void theAllAppsButtonOpensTheDrawerWhoseMenuSwitchesItsLayoutAndClearsTheRecentApps() {
        LauncherPrefs.setSaveRecentApp(app, true);
        Launcher launcher = LauncherTest.startLauncher();
        View drawer = launcher.findViewById(R.id.apps_view);

        launcher.findViewById(R.id.all_apps_button).performClick();
        idle();
        assertTrue(launcher.isAppsViewVisible());
        assertEquals(1, texts(drawer, "Notes").size());

        drawer.findViewById(R.id.all_apps_more_menu).performClick();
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

        launcher.onBackPressed();
        assertFalse(launcher.isAppsViewVisible());
    }
}
