/*
 * Robolectric tests that drive the launcher activity on a simulated 411x731dp xxhdpi screen and
 * check what it shows and starts. Each test registers fake apps with the shadowed package manager
 * through installApp, starts Launcher, and idles the main looper so work posted during startup has
 * run before it asserts. The tests then inspect pages with icons, findIcon or cells, or act on the
 * launcher with broadcasts, clicks, swipes or new intents. The only state the tests share is the
 * application field and the first-open preference, both set in setUp before each test. Apps
 * installed before startLauncher are present when the launcher starts, while later changes need a
 * package broadcast.
 */
package com.renrafen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LauncherTest {

    /**
     * The first test expects this dialer component in the hotseat, not on a workspace page.
     */
    private static final ComponentName PHONE = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");

    /**
     * Package name the skin test installs as a bare package; the colour it expects after the
     * switch comes from the Skin class in this package.
     */
    private static final String TEST_SKIN = "com.renrafen.launcher.skin.testskin";

    /**
     * Set again in setUp before every test, so each test's fake installs go to that test's
     * application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // past the first start, which opens the first-run screens
        LauncherPrefs.setFirstOpenTime(app, 1L);
    }

    /**
     * Installs an app whose activity the launcher lists (main action, launcher category).
     */
    public static void installApp(Application app, ComponentName component, String label) {
        // The shadow package manager needs both the activity record and a MAIN/LAUNCHER filter;
        // without the filter a query for launcher activities would not return this component.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = component.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Removes the filter as well as the package so the component stops resolving; the launcher is
     * not told, so callers send ACTION_PACKAGE_REMOVED themselves when they need it.
     */
    static void uninstallApp(Application app, ComponentName component) {
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(component);
        shadowOf(app.getPackageManager()).removePackage(component.getPackageName());
    }

    /**
     * setup() takes the activity through create, start and resume; idling then runs the tasks the
     * activity posted to the main looper during startup.
     */
    static Launcher startLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /**
     * Keeps only BubbleTextView children in container order, so widgets and custom views are
     * skipped.
     */
    static List<BubbleTextView> icons(CellLayout layout) {
        List<BubbleTextView> icons = new ArrayList<>();
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BubbleTextView) {
                icons.add((BubbleTextView) container.getChildAt(i));
            }
        }
        return icons;
    }

    /**
     * Returns the first icon whose text equals the label, or null if none matches; callers that
     * click the result directly rely on it being present.
     */
    static BubbleTextView findIcon(CellLayout layout, String label) {
        for (BubbleTextView icon : icons(layout)) {
            if (label.contentEquals(icon.getText())) {
                return icon;
            }
        }
        return null;
    }

    @Test
    public void homeScreenShowsInstalledAppsAndATapStartsOne() {
        installApp(app, PHONE, "Phone");
        installApp(app, NOTES, "Notes");

        Launcher launcher = startLauncher();

        CellLayout hotseat = launcher.findViewById(R.id.hotseat).findViewById(R.id.layout);
        BubbleTextView phone = findIcon(hotseat, "Phone");
        assertNotNull("the phone app is in the hotseat", phone);
        BubbleTextView notes = findIcon((CellLayout) launcher.getWorkspace().getPageView(0), "Notes");
        assertNotNull("the notes app is on the first page", notes);
        // Index 1 of the compound drawables is the top one, the icon drawn above the label.
        assertNotNull(notes.getCompoundDrawables()[1]);
        // A width above zero shows the icon has been laid out, not just added.
        assertTrue(notes.isShown() && notes.getWidth() > 0);

        notes.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NOTES, started.getComponent());
    }

    @Test
    public void gridComesFromTheDeviceProfileAndASwipeTurnsThePage() {
        // With 4 rows and 5 columns a page has 20 cells, so the 20 apps below exactly fill the
        // first page.
        LauncherPrefs.setWorkspaceRows(app, 4);
        LauncherPrefs.setWorkspaceColumns(app, 5);
        for (int i = 0; i < 20; i++) {
            installApp(app, new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
        }

        Launcher launcher = startLauncher();
        Workspace workspace = launcher.getWorkspace();
        CellLayout firstPage = (CellLayout) workspace.getPageView(0);
        assertEquals(5, firstPage.getCountX());
        assertEquals(4, firstPage.getCountY());
        assertEquals(20, icons(firstPage).size());
        assertEquals(2, workspace.getPageCount());
        PageIndicator indicator = launcher.findViewById(R.id.page_indicator);
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        // Moves from 80% to 20% of the width in 100 ms, a fast leftward fling that should turn to
        // page 1 and move the indicator's selection.
        swipe(workspace, 0.8f, 0.2f, 100);

        assertEquals(1, workspace.getCurrentPage());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertTrue(!indicator.getChildAt(0).isSelected());
    }

    @Test
    public void installedAndRemovedPackagesAddAndRemoveTheirIcons() {
        Launcher launcher = startLauncher();
        CellLayout firstPage = (CellLayout) launcher.getWorkspace().getPageView(0);

        // Installed after startup, so the icon can only appear through the launcher's handling of
        // the broadcast below.
        installApp(app, NOTES, "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findIcon(firstPage, "Notes"));
        assertTrue("the store hears of the package", shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> LauncherModel.ACTION_SKIN_PKG_UPDATE.equals(i.getAction())));

        uninstallApp(app, NOTES);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findIcon(firstPage, "Notes"));
    }

    @Test
    public void anAppsShortcutRequestPutsItsShortcutOnTheHomeScreen() {
        installApp(app, NOTES, "Notes");
        Launcher launcher = startLauncher();
        // Legacy shortcut request with a name and a target intent; the new icon's label is the
        // given name, not the app's label.
        app.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Groceries")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setComponent(NOTES)));
        shadowOf(Looper.getMainLooper()).idle();

        findIcon((CellLayout) launcher.getWorkspace().getPageView(0), "Groceries").performClick();
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void theFirstStartKeepsTheInstalledVersionThatTheFeaturesCheck() {
        // The version code is expected as given; the feature check must then pass for a first
        // start recorded this way.
        assertEquals(197, LauncherPrefs.getFirstVersionCode(app));
        assertTrue(LauncherFeature.HandleWidgetChange.isVersionSatisfied(app));
    }

    @Test
    public void theSearchBarsVoiceButtonStartsTheVoiceSearch() {
        ResolveInfo voice = new ResolveInfo();
        voice.activityInfo = new ActivityInfo();
        voice.activityInfo.packageName = "com.example.voice";
        voice.activityInfo.name = "com.example.voice.VoiceSearch";
        // Registers a resolver for ACTION_WEB_SEARCH so the search bar has an activity to target
        // with its voice button.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), voice);
        Launcher launcher = startLauncher();

        View button = launcher.getSearchBar().findViewById(R.id.global_search_voice);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOnAnAppThatIsGoneSaysSoAndStartsNothing() {
        installApp(app, NOTES, "Notes");
        Launcher launcher = startLauncher();
        BubbleTextView notes = findIcon((CellLayout) launcher.getWorkspace().getPageView(0), "Notes");
        uninstallApp(app, NOTES);
        // With activity checking on, a start that resolves to no activity throws
        // ActivityNotFoundException, so the launcher must handle the failure itself and show the
        // toast.
        shadowOf(app).checkActivities(true);

        notes.performClick();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each item of the pages with its page and cell, as "label page x,y" (a view's class for an
     * item without a label), sorted.
     */
    static List<String> cells(Workspace workspace) {
        List<String> cells = new ArrayList<>();
        for (int page = 0; page < workspace.getPageCount(); page++) {
            ShortcutAndWidgetContainer container = ((CellLayout) workspace.getPageView(page)).getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                View item = container.getChildAt(i);
                // The cast assumes every child on a page carries CellLayoutParams.
                CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) item.getLayoutParams();
                cells.add((item instanceof BubbleTextView ? ((BubbleTextView) item).getText() : item.getClass().getSimpleName())
                        + " " + page + " " + lp.cellX + "," + lp.cellY);
            }
        }
        Collections.sort(cells);
        return cells;
    }

    @Test
    public void aShortDragStaysOnThePageAndAGridChangeKeepsTheItemsThatStillFitInTheirCells() {
        for (int i = 0; i < 20; i++) {
            installApp(app, new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
        }
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Workspace workspace = controller.get().getWorkspace();
        assertEquals(2, workspace.getPageCount());
        // A slow drag over 10% of the width in one second, expected to leave the workspace on page
        // 0.
        swipe(workspace, 0.6f, 0.5f, 1000);
        assertEquals(0, workspace.getCurrentPage());
        List<String> before = cells(workspace);
        // a card four cells wide, wider than the new grid
        controller.get().getModel().addItemsToWorkspace(app, new ArrayList<>(Collections.singletonList(CustomItemFactory.createItemInfo("clock_weather"))));

        LauncherPrefs.setWorkspaceColumns(app, 3);
        // Setting configChanged and then pausing and resuming makes the launcher apply the new
        // column count.
        DeviceProfileHolder.getInstance().configChanged = true;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Read again through the static instance, because the rebuild can replace the workspace
        // the test held before.
        workspace = Launcher.getInstance().getWorkspace();
        assertEquals(3, ((CellLayout) workspace.getPageView(0)).getCountX());
        List<String> after = cells(workspace);
        // Exactly one more item than before: the card added above.
        assertEquals(before.size() + 1, after.size());
        for (String cell : before) {
            // The pattern matches entries whose column is 0 to 2. "App 1 0 1,0" must still be
            // present unchanged, while "App 4 0 4,0" no longer fits three columns and must not
            // reappear at the same cell.
            assertEquals("kept where it still fits: " + cell, cell.matches(".* [0-2],\\d"), after.contains(cell));
        }
        for (String cell : after) {
            // Every item after the change, the four-wide card included, must lie in columns 0 to 2
            // and in a one-digit row.
            assertTrue("within the new grid: " + cell, cell.matches(".* [0-2],\\d"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThemeAppliedThroughTheLauncherRedrawsTheIconsInItsSkin() {
        installApp(app, NOTES, "Notes");
        PackageInfo skinPackage = new PackageInfo();
        skinPackage.packageName = TEST_SKIN;
        skinPackage.applicationInfo = new ApplicationInfo();
        skinPackage.applicationInfo.packageName = TEST_SKIN;
        shadowOf(app.getPackageManager()).installPackage(skinPackage);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        app.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Groceries")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setComponent(NOTES)));
        // A shortcut and a custom item are placed before the skin change so the test can check
        // that the switch keeps them in their cells.
        controller.get().getModel().addItemsToWorkspace(app, new ArrayList<>(Collections.singletonList(CustomItemFactory.createItemInfo("one_key_boost"))));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> placed = cells(controller.get().getWorkspace());
        assertTrue(placed.toString(), placed.toString().contains("Groceries") && placed.toString().contains("OneKeyBoostView"));
        BubbleTextView notes = findIcon((CellLayout) controller.get().getWorkspace().getPageView(0), "Notes");
        // Before the switch, the icon's centre must differ from the skin's colour, or the later
        // equality check would prove nothing.
        assertNotEquals(com.renrafen.launcher.skin.testskin.Skin.COLOR, iconColor(notes));

        // The skin switch arrives as a new intent to the running activity, with the skin package
        // in an extra.
        controller.newIntent(new Intent(app, Launcher.class).setAction("com.renrafen.launcher.action.CHANGE_SKIN")
                .putExtra("launcher_skin_pkg_extra", TEST_SKIN));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("what was placed stays in its cells", placed, cells(Launcher.getInstance().getWorkspace()));
        notes = findIcon((CellLayout) Launcher.getInstance().getWorkspace().getPageView(0), "Notes");
        assertEquals(com.renrafen.launcher.skin.testskin.Skin.COLOR, iconColor(notes));
        // The chosen skin is also kept in preferences, not only applied to the views.
        assertEquals(TEST_SKIN, LauncherPrefs.getSkinPkgName(app));
    }

    /**
     * Samples the centre pixel of the top drawable, which must be a BitmapDrawable or the cast
     * fails.
     */
    private static int iconColor(BubbleTextView icon) {
        Bitmap bitmap = ((BitmapDrawable) icon.getCompoundDrawables()[1]).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void swipe(View view, float fromFraction, float toFraction, long duration) {
        // Every event shares this down time; event times are set explicitly so the velocity the
        // view sees depends on duration, not on real elapsed time.
        long downTime = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float fromX = view.getWidth() * fromFraction;
        float toX = view.getWidth() * toFraction;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps. For 0.8 to 0.2 over 100 ms, each step moves 6% of the width, and
            // step 3 is stamped at 3 * 100 / 10 = 30 ms after the down event.
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * duration / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + duration, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs whatever the gesture posted to the main looper before the caller asserts the
        // current page.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
