/*
 * Checks how DefaultAppResolver.findComponent picks an app for a role. It installs fake packages
 * into Robolectric's package manager, each with a Main activity that handles one action and scheme
 * and, when asked, shows in the launcher. A listed app must win over an unlisted one, and a
 * handler that can't be launched does not count as the default.
 */
package com.renrafen.module.resolve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DefaultAppResolverTest {
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
    }

    @Test
    public void theDialerOfTheListWinsOverAnotherDialer() throws Exception {
        // Both dialers are launchable and handle tel links; the listed one wins even though the
        // other is installed first.
        install("com.example.calls", true, Intent.ACTION_DIAL, "tel");
        install("com.android.dialer", true, Intent.ACTION_DIAL, "tel");

        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.Main"),
                DefaultAppResolver.findComponent(app, "dialer"));
    }

    @Test
    public void withoutADefaultBrowserTheBrowserOfTheListIsFound() throws Exception {
        // the first handler of web links can't be launched, so it is no default
        install("com.android.htmlviewer", false, Intent.ACTION_VIEW, "http");
        install("xyz.example.browser", true, Intent.ACTION_VIEW, "http");
        install("org.mozilla.firefox", true, Intent.ACTION_VIEW, "http");

        // With no launchable default, the listed browser is chosen over the unlisted one installed
        // before it.
        assertEquals(new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.Main"),
                DefaultAppResolver.findComponent(app, "browser"));
    }

    /**
     * Registers the package and adds its Main activity with a DEFAULT filter for the action and
     * scheme. When launcher is true it also adds a MAIN/LAUNCHER filter, so the app can be started
     * from the home screen.
     */
    private void install(String packageName, boolean launcher, String action, String scheme) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter handles = new IntentFilter(action);
        handles.addCategory(Intent.CATEGORY_DEFAULT);
        handles.addDataScheme(scheme);
        packages.addIntentFilterForActivity(main, handles);
        if (launcher) {
            IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launch);
        }
    }
}
