/*
 * Checks that the top-app picker, given a SIM operator and three installed packages, returns a
 * ranked package list whose contents depend on its boolean argument and whose length is capped by
 * its count argument.
 */
package com.renrafen.module.resolve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopAppPickerTest {

    @Test
    public void theCountrysListGivesTheTopInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        // The picker reads the SIM operator from the telephony service, so it is set before any
        // call to it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        for (String packageName : new String[]{"com.spotify.music", "com.whatsapp", "com.snapchat.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // Only the package name is filled in, so these installs can only be matched by name.
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        // With true, only installed packages come back: two of the three installed match the list,
        // and the count of 2 is reached. With false, a package that is not installed sits between
        // them, so the flag decides whether the list is filtered against what is installed.
        assertEquals(Arrays.asList("com.snapchat.android", "com.whatsapp"), TopAppPicker.pickTopApps(app, true, 2));
        assertEquals(Arrays.asList("com.snapchat.android", "com.amazon.mshop.android.shopping", "com.whatsapp"),
                TopAppPicker.pickTopApps(app, false, 3));
    }
}
