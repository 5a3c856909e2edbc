/*
 * Drives the launcher's first start end to end on a fixed screen. A skin app is installed, and the
 * first Launcher start opens FirstActivity once. The consent dialog is accepted, a style is picked
 * and applied, and the Launcher started with the chosen skin ends up with a system wallpaper set.
 * installSkin builds the fake skin package that makes a second style choice appear.
 */
package com.renrafen.launcher.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.first.fragments.StyleSelectFragment;
import com.renrafen.launcher.lib.R;
import com.renrafen.newslib.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class FirstActivityTest {

    @Test
    public void theFirstStartAsksConsentAndPermissionsThenTheStyleAndGoesHomeInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The skin is installed before any Launcher starts, so the style screen can list it.
        installSkin(app, "com.example.skin.blue");
        // Granted beforehand; the flow below clicks no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent first = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        // A second Launcher start must start nothing, because FirstActivity is opened only on the
        // very first start.
        Robolectric.buildActivity(Launcher.class).setup();
        assertNull("only the first start opens it", shadowOf(app).getNextStartedActivity());

        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, first).setup().visible().get();
        // Advances the main looper clock by 4 s so delayed posts run; after that, the consent
        // dialog must be the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowDialog.getLatestDialog().findViewById(com.renrafen.lib.statistical.R.id.bg_privacy_dialog_btn).performClick();
        // The style fragment arrives asynchronously after consent, so the test waits for its tag,
        // the class name, before reading the list.
        MainLooperWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(StyleSelectFragment.class.getName()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup choices = activity.findViewById(R.id.sll_style_select);
        assertEquals("the launcher's own style and the installed skin", 2, choices.getChildCount());
        // Child 0 is the launcher's own style, which is why the skin extra below is "default:"
        // plus the app's own package.
        choices.getChildAt(0).performClick();

        activity.findViewById(R.id.btn_style_apply).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", home.getAction());
        assertEquals("default:" + app.getPackageName(), home.getStringExtra("launcher_skin_pkg_extra"));
        // Applying the style finishes FirstActivity as well as starting the Launcher.
        assertTrue(activity.isFinishing());

        // the home screen puts on the style's wallpaper
        Robolectric.buildActivity(Launcher.class, home).setup();
        // The wallpaper is set asynchronously; the wait ends once the system wallpaper slot holds
        // a bitmap.
        MainLooperWait.until(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    /**
     * An installed app that says it is a skin of the launcher (LAUNCHER_SKIN meta-data).
     */
    static void installSkin(Application app, String pkg) {
        // The activity and the package share one ApplicationInfo, so the LAUNCHER_SKIN meta-data
        // is seen from both.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        activity.applicationInfo.metaData = new Bundle();
        activity.applicationInfo.metaData.putString("LAUNCHER_SKIN", "1");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = activity.applicationInfo;
        // Registers the package, its activity and a MAIN/LAUNCHER filter, so queries for
        // launchable activities return the skin.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }
}
