/*
 * Checks StoreManager's first update check against the stub server and its wait before a second
 * one. The first call must start a check, and its success callback must report 15 new items, with
 * type "50" listing one package. A call made right afterwards must decline to start.
 */
package com.renrafen.lib.store.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

    @Test
    public void theFirstCheckCountsTheFirstPageOfEachTypeAsNew() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The callback is an anonymous class, so it writes its result into a one-slot array the
        // test can read.
        final UpdateMessage[] result = new UpdateMessage[1];

        // checkUpdate returns whether it started a check, and it reports the outcome through the
        // callback.
        assertTrue(StoreManager.getInstance(app).checkUpdate(app, new ICheckResult() {
            @Override
            public void onSuccess(Context context, UpdateMessage message) {
                result[0] = message;
            }

            @Override
            public void onError(Context context, int errorCode, String errorMsg) {
            }

            @Override
            public void onFinish(Context context) {
            }
        }));
        // The loop polls for up to ten seconds, sleeping 20 ms each pass. Idling the main looper
        // on each pass runs whatever the check has posted there.
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // On a first check, the first page of each type counts as new, which gives 15 items in
        // all.
        assertEquals(15, result[0].getCount());
        // The updates map is keyed by type id as a string, and each key lists the new packages of
        // that type.
        assertEquals(Collections.singletonList("com.renrafen.launcher.keyboard.water"), result[0].getUpdates().get("50"));
        // the next check waits for the update interval
        assertFalse(StoreManager.getInstance(app).checkUpdate(app, null));
    }
}
