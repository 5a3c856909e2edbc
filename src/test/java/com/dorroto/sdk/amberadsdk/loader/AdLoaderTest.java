/*
 * Checks, under Robolectric, that an interstitial AdLoader walks the bundled config's platforms in
 * order and then gives up with a single error. It reports onLoading for each platform with that
 * platform's id, and ends with onError once none of them delivers an ad. The listener only records
 * each callback as a string, so the whole run is checked with one comparison of the joined list.
 */
package com.dorroto.sdk.amberadsdk.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    @Test
    public void anInterstitialRequestGoesDownTheBundledChainAndEndsInOnError() {
        Context context = RuntimeEnvironment.getApplication();
        // The config was fetched just now, so no server fetch runs beside the test: the bundled config is used.
        AdPreferences.saveUpdateTime(context, System.currentTimeMillis());
        // Callbacks are collected in the order they arrive. List.toString gives the bracketed,
        // comma-separated form that the final assertion compares against.
        final List<String> events = new ArrayList<>();

        new AdLoader(context, "YOUR_AD_KEY", "YOUR_UNIT_ID_HIBORAD_RESULT_INSERT", new AdListener() {
            @Override
            public void onLoaded(BaseAd ad) {
                events.add("loaded");
            }

            @Override
            public void onLoading(BaseAd ad) {
                events.add("loading " + ad.getPlatformId());
            }

            @Override
            public void onError(String errMsg) {
                events.add("error " + errMsg);
            }

            @Override
            public void onImpression(BaseAd ad) {
                events.add("impression");
            }

            @Override
            public void onDismissed(BaseAd ad) {
                events.add("dismissed");
            }

            @Override
            public void onClicked(BaseAd ad) {
                events.add("clicked");
            }
        }).load();
        // Runs the tasks queued on the main looper so the loader's callbacks have landed before
        // the assertion. Without this step the list could still be empty or only partly filled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[loading 50001, loading 50002, error 3]", events.toString());
    }
}
