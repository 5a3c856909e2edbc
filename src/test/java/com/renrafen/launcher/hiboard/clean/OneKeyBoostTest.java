/*
 * Robolectric tests of the one-key boost card: a tap kills the cached background processes through
 * a shadowed ActivityManager, the card's ring then shows the memory in use, and a screen reports
 * the amount freed. The shared tapBoostCard places and binds the card, clicks it and polls until
 * both a started activity and two kills are recorded, then returns that activity's intent, from
 * which each test builds the screen. Which screen opens depends on the home setup: the ad result
 * screen when no other home activity is registered, a toast guide when one is.
 */
package com.renrafen.launcher.hiboard.clean;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemInfo;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.OneKeyBoostAnimView;
import com.renrafen.launcher.view.OneKeyBoostView;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The shadow stands in for ActivityManager in every test of this class, and its static killed list
 * collects the package names of the processes it is asked to kill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryManagerTest.ShadowMemoryActivityManager.class)
public class OneKeyBoostTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MemoryManager.getInstance(app) hands out one shared object; zeroing its lastRunTime
        // field keeps any value left by an earlier test from carrying over.
        ReflectionHelpers.setField(MemoryManager.getInstance(app), "lastRunTime", 0L);
        // killed is static and so outlives each test; clearing it keeps the exact list comparison
        // in tapBoostCard valid.
        MemoryManagerTest.ShadowMemoryActivityManager.killed.clear();
        // The two cached processes hold 150 × 1024 KB and 50 × 1024 KB, that is 150 MB and 50 MB,
        // so a boost that kills both frees the 200.0 MB the result texts show.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // each pid holds as many KB as its number
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game", 150 * 1024, IMPORTANCE_CACHED),
                process("com.example.mail", 50 * 1024, IMPORTANCE_CACHED)));
        // 3 GB available of 4 GB means 1 GB, or 25 %, in use, which is the ring progress
        // tapBoostCard expects after the boost.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30;
        memory.totalMem = 4L << 30;
        shadowOf(am).setMemoryInfo(memory);
    }

    /**
     * Puts the card on the workspace as the widgets panel does and the Launcher binds it, taps it
     * and returns the screen the boost opened.
     */
    private Intent tapBoostCard(Launcher launcher) throws InterruptedException {
        // The info is created from its type key, stored through the model, and the view made for
        // it is added to the workspace; idling the looper lets the work these calls post finish
        // before the click.
        CustomItemInfo card = CustomItemFactory.createItemInfo("one_key_boost");
        launcher.getModel().addItemsToWorkspace(launcher, new ArrayList<>(Collections.singletonList(card)));
        OneKeyBoostView cardView = (OneKeyBoostView) CustomItemFactory.createItemView(launcher, card);
        launcher.getWorkspace().addInScreen(cardView, card);
        shadowOf(Looper.getMainLooper()).idle();

        cardView.performClick();
        // Polls for up to 200 rounds, each a 10 ms real sleep plus 100 ms of main-looper time: the
        // sleep gives the cleaner's thread time to run, the idle runs what it posts back, and only
        // the first started activity is kept.
        Intent screen = null;
        // the screen and the kills (on the cleaner's thread) end in either order
        for (int i = 0; i < 200 && (screen == null || MemoryManagerTest.ShadowMemoryActivityManager.killed.size() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (screen == null) {
                screen = shadowOf(app).getNextStartedActivity();
            }
        }
        // Both cached processes must be killed, game before mail; the list comparison fails on a
        // wrong order as well as on a missing or extra kill.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), MemoryManagerTest.ShadowMemoryActivityManager.killed);
        assertEquals("the ring shows the memory in use after the boost", 25,
                ((OneKeyBoostAnimView) cardView.findViewById(R.id.one_key_boost_anim_view)).getProgress());
        return screen;
    }

    @Test
    public void aTapOnTheBoostCardFreesMemoryAndTheResultScreenShowsTheFreedAmount() throws Exception {
        // With the Launcher as the only home activity, the tap is expected to open
        // OneKeyBoostResultAdActivity; building it from the captured intent hands it whatever data
        // the boost put there.
        Intent result = tapBoostCard(Robolectric.buildActivity(Launcher.class).setup().get());

        assertEquals(OneKeyBoostResultAdActivity.class.getName(), result.getComponent().getClassName());
        OneKeyBoostResultAdActivity screen = Robolectric.buildActivity(OneKeyBoostResultAdActivity.class, result).setup().get();
        // 150 MB plus 50 MB gives the " 200.0 MB!" that follows the localized prefix.
        assertEquals(app.getString(R.string.memory_freed_up) + " 200.0 MB!",
                ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void whileAnotherHomeIsTheDefaultTheBoostToastGuidesToSetThisOne() throws Exception {
        // A second activity answering MAIN with CATEGORY_HOME means the Launcher is no longer the
        // only home, which is expected to turn the tap's result into the toast guide screen.
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.example.home";
        otherHome.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent toast = tapBoostCard(launcher);

        assertEquals(OneKeyBoostToastGuideActivity.class.getName(), toast.getComponent().getClassName());
        OneKeyBoostToastGuideActivity screen = Robolectric.buildActivity(OneKeyBoostToastGuideActivity.class, toast).setup().get();
        // One second of looper time lets the guide fill in its text, which is checked only for
        // containing the freed amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) screen.findViewById(R.id.tv_opt_tips)).getText().toString().contains("200.0 MB!"));
        // The OK row is expected to start an intent with CATEGORY_HOME, so the user can choose a
        // default home.
        screen.findViewById(R.id.ll_ok).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue("the set-as-default guide asks for the home app", chooser.hasCategory(Intent.CATEGORY_HOME));
    }
}
