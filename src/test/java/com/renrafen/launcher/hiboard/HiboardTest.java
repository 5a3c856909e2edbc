/*
 * Robolectric tests that drive the hiboard panel end to end: a workspace swipe past the first page
 * brings the panel in and removes the first-run guide, the ball and buttons then start their
 * result screens, and turning the panel on in the system cleaner settings adds it to the Launcher
 * after a pause and resume. Each test writes the hiboard preferences before building the Launcher.
 * The package-visible helpers startLauncher, find and swipe build the activity, search the view
 * tree and feed synthetic touch events.
 */
package com.renrafen.launcher.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.hiboard.guide.HiboardGuideView;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.SysClearSettingsActivity;
import com.renrafen.launcher.view.SettingsItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The qualifiers fix the screen at 411 × 731 dp at xxhdpi, so the width that swipe takes its
 * fractions of and the layout behind the visibility checks are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HiboardTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ActivityManager shadow hands this MemoryInfo to the code under test; 1L << 30 is 1
        // GB available of 4L << 30, 4 GB total, and the ball text checked in the first test
        // depends on these figures.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static Launcher startLauncher() {
        // setup() runs create, start, post-create, resume and visible; idling the main looper
        // afterwards runs the messages the Launcher posted during start-up, so views bound later
        // already exist when a test searches for them.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and children
     * are visited in index order, so the first match wins; null means nothing in the subtree
     * matches, which the first test uses to show the guide view was removed.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends one DOWN, ten evenly spaced MOVEs and one UP along the vertical middle; the fractions
     * are of the view's width, so 0.2f to 0.8f on a 1000 px view runs from 200 to 800 px in 60 px
     * steps.
     */
    static void swipe(View view, float fromFraction, float toFraction) {
        long downTime = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float fromX = view.getWidth() * fromFraction;
        float toX = view.getWidth() * toFraction;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // At step 10 x equals toX exactly, so the UP repeats the position of the last MOVE.
            float x = fromX + (toX - fromX) * step / 10;
            // Event times grow by 100 ms per step, so the whole drag spans one second of event
            // time instead of arriving at a single instant.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 1000, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void aScrollPastTheFirstPageOpensTheHiboardWithItsBallAndButtons() {
        // The hiboard is enabled and the guide marked unseen, which is why the guide is expected
        // on page 0 at start and the shown flag is expected true after the scroll.
        LauncherPrefs.setUseHiboard(app, true);
        LauncherPrefs.setHiboardGuideShown(app, false);
        Launcher launcher = startLauncher();
        HiboardView hiboard = find(launcher.getWindow().getDecorView(), HiboardView.class);
        CellLayout firstPage = (CellLayout) launcher.getWorkspace().getPageView(0);
        HiboardGuideView guide = find(firstPage, HiboardGuideView.class);
        assertTrue("the guide shows on the first page", guide.isShown() && guide.getWidth() > 0);
        assertFalse(hiboard.isShown());

        // idleFor(5 s) advances the paused main looper's clock, so the page scroll and any delayed
        // or animated work finish before the state is checked.
        swipe(launcher.getWorkspace(), 0.2f, 0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(hiboard.isShown());
        // A translation X of 0 means the panel ended fully slid into place, not part way.
        assertEquals(0f, hiboard.getTranslationX(), 0f);
        assertNull("the guide leaves when the scroll ends", find(firstPage, HiboardGuideView.class));
        assertTrue(LauncherPrefs.isHiboardGuideShown(app));
        // 3 of 4 GB in use: the ball fills to 75 % and asks for a boost
        assertEquals(app.getString(R.string.hiboard_out_ball_text_need),
                ((TextView) hiboard.findViewById(R.id.text_hiboard_desc)).getText().toString());

        // performClick runs the listener at once, and getNextStartedActivity pops the oldest
        // recorded start, so each check sees the start made by the click just before it.
        hiboard.findViewById(R.id.hiboard_ball_view).performClick();
        assertEquals(HiboardBoostResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        hiboard.findViewById(R.id.btn_hiboard_battery).performClick();
        assertEquals(HiboardBatteryResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        hiboard.findViewById(R.id.btn_hiboard_cpu_cooler).performClick();
        assertEquals(HiboardCpuResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back while the panel is open is expected to close it; one second of looper time lets the
        // closing run.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(hiboard.isShown());
    }

    @Test
    public void theSystemCleanerSettingsSwitchPutsTheHiboardBesideTheWorkspace() {
        // Starting with the hiboard off shows the panel is absent at first, so its later presence
        // can only come from the settings switch.
        LauncherPrefs.setUseHiboard(app, false);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        assertNull(find(home.get().getWindow().getDecorView(), HiboardView.class));

        // Checking the switch opens a confirmation dialog, and the preference is expected to be
        // stored only after its positive button is clicked.
        SysClearSettingsActivity settings = Robolectric.buildActivity(SysClearSettingsActivity.class).setup().get();
        ((SettingsItemView) settings.findViewById(R.id.siv_sys_clear_hiboard)).setSwitchChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ask_dialog_pos).performClick();
        // Pausing and resuming the first controller lets the Launcher react to the changed
        // preference; the final check goes through Launcher.getInstance(), because the Launcher
        // shown after the resume may be a different instance from home.get().
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LauncherPrefs.isUseHiboard(app));
        assertNotNull(find(Launcher.getInstance().getWindow().getDecorView(), HiboardView.class));
    }
}
