/*
 * Checks that after the app's XML defaults and then one map entry are set on the Firebase remote
 * config, keys from both sources read back, and that a key found in neither reads as the empty
 * string.
 */
package com.renrafen.launcher.config;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.launcher.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** RemoteConfig.getConfig's calls: the app's defaults resource, then its own map, are what is read. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDefaultsTest {
    @Test
    public void theDefaultsTheAppSetsAreTheValuesRead() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(R.xml.firebase_remote_default);
        // This map call comes after the resource call, and the assertions below still read keys
        // from both.
        config.setDefaults(Collections.<String, Object>singletonMap("h5game_game_list", "{\"game_list\":[]}"));

        assertEquals("https://play.example/", config.getString("h5game_base_url"));
        assertEquals("https://www.google.com/search?q=", config.getString("google_search_url"));
        assertEquals("{\"game_list\":[]}", config.getString("h5game_game_list"));
        assertEquals("", config.getString("unknown_key"));
    }
}
