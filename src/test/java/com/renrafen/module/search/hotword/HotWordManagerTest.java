/*
 * Fetches hot words from the stub server through the manager's callback and checks three things: a
 * refresh brings different words, and a cached fetch of one returns the first word of the latest
 * fetch.
 */
package com.renrafen.module.search.hotword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotWordManagerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Runs one fetch with the given count and cache flag, idles the main looper until onFinish,
     * and returns what onResult delivered.
     */
    private static List<HotWordManager.HotWord> fetch(int count, boolean useCache) throws InterruptedException {
        List<HotWordManager.HotWord> result = new ArrayList<>();
        boolean[] finished = {false};
        // The count and cache flag travel inside the callback object, not as separate arguments.
        HotWordManager.getInstance().fetch(new HotWordManager.HotWordCallback(count, useCache) {
            @Override
            public void onResult(List<HotWordManager.HotWord> words) {
                result.addAll(words);
            }

            @Override
            public void onError(int code, String message) {
                // Any error makes the test fail with the server's message instead of returning
                // fewer words.
                throw new AssertionError(message);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // Up to 500 rounds of 10 ms of real sleep plus a main-looper idle, since results are
        // delivered on the main thread.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        return result;
    }

    @Test
    public void hotWordsAreFetchedAndARefreshBringsOthers() throws Exception {
        List<HotWordManager.HotWord> words = fetch(6, false);
        assertEquals(6, words.size());
        assertFalse(words.get(0).keyword.isEmpty());
        // Each word carries its own search page on the default engine; the URL is the assertion
        // message so a mismatch shows it.
        assertTrue(words.get(0).url, words.get(0).url.startsWith("https://www.google.com/search?q="));

        List<HotWordManager.HotWord> refreshed = fetch(6, false);
        // A second uncached fetch must not repeat the first word, so the server or manager moves
        // on between fetches.
        assertNotEquals(words.get(0).keyword, refreshed.get(0).keyword);

        // With the cache allowed, no new words are fetched: the single word is the first of the
        // refreshed list.
        List<HotWordManager.HotWord> hint = fetch(1, true);
        assertEquals(1, hint.size());
        assertEquals(refreshed.get(0).keyword, hint.get(0).keyword);
    }
}
