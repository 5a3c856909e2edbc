/*
 * Drives NativeAdLoader for one unit through the bundled config and records each listener callback
 * as a string. Each test calls the load helper, which builds a fresh loader, starts it and drains
 * the main looper. The test then compares what was recorded. The second test installs a package
 * that carries the ad-free plugin's name but an arbitrary signature. It checks that
 * hasAdFreePlugin still answers false and that the ad chain runs as usual.
 */
package com.dorroto.sdk.amberadsdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AdFreePluginChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private Context context;
    /**
     * Shared by the listener and the assertions. JUnit creates a new instance of the test class
     * for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The config was fetched just now, so no server fetch runs beside the test: the bundled config is used.
        AdPreferences.saveUpdateTime(context, System.currentTimeMillis());
    }

    private void load() {
        new NativeAdLoader(context, "YOUR_AD_KEY", "YOUR_UNIT_ID_WEATHER_MAIN", new ViewIds.Builder(0).build(), new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                events.add("loaded");
            }

            @Override
            public void onNativeAdFailed(String errorMsg) {
                events.add("failed " + errorMsg);
            }

            @Override
            public void onNativeAdClick(BaseNativeAd nativeAd) {
                events.add("click");
            }

            @Override
            public void onNativeAdImpression(BaseNativeAd nativeAd) {
                events.add("impression");
            }

            @Override
            public void onNativeAdRequest(BaseNativeAd nativeAd) {
                events.add("request " + nativeAd.getAdType());
            }
        }).load();
        // Drains the main looper so the whole chain of requests and the final failure callback are
        // recorded before load returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequestGoesDownTheBundledChainAndEndsInTheFailureCallback() {
        load();

        // The bundled config asks Facebook (50001), then AdMob (50002); both answer no fill.
        assertEquals("[request 50001, request 50002, failed 3]", events.toString());
    }

    @Test
    public void aPluginWithAnotherSignatureDoesNotBlockAds() {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.dorroto.widget.adfreeplugin";
        // The package has the plugin's package name, but its signature is made of four arbitrary
        // bytes.
        plugin.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        shadowOf(context.getPackageManager()).installPackage(plugin);

        assertFalse(AdFreePluginChecker.hasAdFreePlugin(context));
        load();
        // Checks with contains rather than the exact list, because only reaching the failure
        // callback matters here. The full list is passed as the message, so a failure shows what
        // did happen.
        assertTrue(events.toString(), events.contains("failed 3"));
    }
}
