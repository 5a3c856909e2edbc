/*
 * Checks that openAppPage falls back to the Play Store web page when no activity can handle a
 * store link. The test registers only a browser that handles https views and sets utm_source
 * "launcher" through IDownloadInfo. The started intent must then carry the web URL with an encoded
 * referrer.
 */
package com.renrafen.lib.gpmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppManagerTest {

    @Test
    public void withoutAStoreAppThePageOpensOnTheWebWithTheReferrer() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric makes startActivity throw when no registered
        // activity resolves the intent. Because of that, a market: link fails here and only the
        // https intent can start.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter covers ACTION_VIEW with the default category on the https scheme, which is
        // what an implicit web link needs in order to resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The download info supplies utm_source. The campaign comes from the third argument of
        // openAppPage.
        DownloadAppManager.getInstance().setDownloadInfo(new IDownloadInfo() {
            @Override
            public String getUtmSource() {
                return "launcher";
            }
        });

        DownloadAppManager.getInstance().openAppPage(app, "com.renrafen.applock", "settings_item");

        // The referrer value utm_source=launcher&utm_campaign=settings_item is URL-encoded, so =
        // becomes %3D and & becomes %26.
        assertEquals("https://play.google.com/store/apps/details?id=com.renrafen.applock"
                        + "&referrer=utm_source%3Dlauncher%26utm_campaign%3Dsettings_item",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
