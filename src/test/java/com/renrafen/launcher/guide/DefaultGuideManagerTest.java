/*
 * Covers the set-as-default-launcher guide reached from the launcher settings row. The first test
 * follows the whole path: the row opens the home chooser with FakeHome disabled. With another home
 * resolved and the settings stopped, the persuade window comes up in TransparentActivity. Its
 * restart button starts the Launcher, which shows the chooser again plus a SetAsDefaultDialog. The
 * other two tests set the brand to google and check the numbered toast hints over the stock
 * chooser, and that only the title hint remains while another home is preferred.
 */
package com.renrafen.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.fwindow.impl.TransparentActivity;
import com.renrafen.launcher.FakeHome;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.resolverhelper.ActivityTracker;
import com.renrafen.launcher.resolverhelper.SetAsDefaultDialog;
import com.renrafen.launcher.resolverhelper.component.PersuWindowComponent;
import com.renrafen.launcher.settings.LauncherSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DefaultGuideManagerTest {

    @Test
    public void theSettingsRowBringsUpTheHomeChooserAndAnotherHomeChosenBringsThePersuadeWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherPrefs.setFirstOpenTime(app, 1L);
        // activities of earlier tests stay started in the app-wide tracker
        Field started = ActivityTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        // The counter is reset on the singleton itself; setInt requires the field to be an int.
        started.setInt(ActivityTracker.getInstance(), 0);

        ActivityController<LauncherSettingsActivity> settings = Robolectric.buildActivity(LauncherSettingsActivity.class).setup();
        // The click goes to the row's inner clickable layout, not to the row view.
        settings.get().findViewById(R.id.siv_set_default_launcher).findViewById(R.id.ll_setting_item_click).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // FakeHome is expected to be disabled by the time the chooser is up.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class)));

        // the user makes another home the default: it comes to the front and the settings go behind
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.example.home";
        otherHome.activityInfo.name = "com.example.home.Home";
        // From here on, the home intent resolves only to this other app, so the launcher is not
        // the default home.
        shadowOf(app.getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(otherHome));
        // Stopping the settings activity, as happens when the chosen home moves to the front, is
        // what brings up the persuade window.
        settings.pause().stop();
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), window.getComponent().getClassName());
        // TransparentActivity hosts whatever component the key_class extra names; here it must be
        // PersuWindowComponent.
        assertEquals(PersuWindowComponent.class.getName(), window.getStringExtra("key_class"));

        TransparentActivity persuade = Robolectric.buildActivity(TransparentActivity.class, window).setup().get();
        persuade.findViewById(R.id.rbt_persuade_restart).performClick();
        // The restart is posted with a delay; 5 s of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
        assertEquals("TYPE_PERSUADE", restart.getStringExtra("type"));
        assertTrue(persuade.isFinishing());

        // the Launcher brings the chooser up again and, back in front and still not the default, offers to retry
        Robolectric.buildActivity(Launcher.class, restart).setup();
        // The Launcher's start opens the home chooser once more.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The other home is still the only resolved home, so the retry dialog must be the latest
        // dialog and showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetAsDefaultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onAStockChooserTheStepsAreToastedOverItsTitleAndAlwaysButton() {
        // With the google brand, the stock chooser's hints are shown as toasts.
        ShadowBuild.setBrand("google");
        LauncherSettingsActivity settings = Robolectric.buildActivity(LauncherSettingsActivity.class).setup().visible().get();
        ViewGroup content = settings.findViewById(android.R.id.content);
        // The child count is taken before the click, to see the chooser's copy added and later
        // removed.
        int children = content.getChildCount();
        settings.findViewById(R.id.siv_set_default_launcher).findViewById(R.id.ll_setting_item_click).performClick();
        assertEquals("the chooser's copy lies under the screen", children + 1, content.getChildCount());

        // 20 ms of looper time is enough for both hint toasts to be posted and the copy to be
        // taken off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<Toast> titles = shadowOf(settings.getApplication()).getShownToasts();
        assertEquals(2, titles.size());
        // Hints are numbered in order: the title first, then the Always button.
        assertEquals("1. " + settings.getString(R.string.resolver_title), ((TextView) titles.get(0).getView()).getText().toString());
        assertEquals("2. " + settings.getString(R.string.resolver_always), ((TextView) titles.get(1).getView()).getText().toString());
        // After the hints, the chooser's copy is gone again.
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void whileAnotherHomeIsTheDefaultOnlyTheChoosersTitleIsPointedAt() {
        ShadowBuild.setBrand("google");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = other.getPackageName();
        otherHome.activityInfo.name = other.getClassName();
        shadowOf(app.getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(otherHome));
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Makes the other home the preferred handler of MAIN with HOME and DEFAULT, so the device
        // already has a default home other than this launcher.
        app.getPackageManager().addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{other}, other);

        LauncherSettingsActivity settings = Robolectric.buildActivity(LauncherSettingsActivity.class).setup().visible().get();
        settings.findViewById(R.id.siv_set_default_launcher).findViewById(R.id.ll_setting_item_click).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<Toast> titles = shadowOf(settings.getApplication()).getShownToasts();
        // With a default already chosen, only one hint appears, and it has no step number.
        assertEquals(1, titles.size());
        assertEquals(settings.getString(R.string.resolver_title), ((TextView) titles.get(0).getView()).getText().toString());
    }
}
