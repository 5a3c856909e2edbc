/*
 * Checks the battery saver's scan-then-optimize path. A sticky battery broadcast and one cached
 * background process set up the device. The test then scans, collecting the apps found, waits, and
 * optimizes exactly that list. It reads the minutes gained from onExecResult and checks which
 * package Robolectric recorded as stopped.
 */
package com.renrafen.lib.systemcleaner.module.battery;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.renrafen.lib.systemcleaner.EmptyCallbacks;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryManagerTest {

    @Test
    public void batterySaverStopsTheBackgroundAppsAndReportsTheMinutesGained() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sticky broadcast stands in for the battery state: level 50 of scale 100, at 3630 mV.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 3630));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A single process at cached importance gives the scan exactly one background app to find.
        shadowOf(am).setProcesses(Collections.singletonList(process("com.example.mail", 300, IMPORTANCE_CACHED)));

        // As the battery result screen does it: scan, then optimize what was found.
        List<AppClearInfo> found = new ArrayList<>();
        BatteryManager.getInstance(context).scanAsync(context, new EmptyCallbacks<AppClearInfo, Long>() {
            @Override
            public void onScanFinished(Context context, int total, Long size, List<AppClearInfo> list) {
                found.addAll(list);
            }
        }, null, null);
        // await polls up to 1000 times, 10 ms apart, idling the main looper between polls, and
        // fails if the list is still empty.
        await(() -> !found.isEmpty());

        // The -1 marks the result as not yet reported, because a real result is never negative.
        long[] minutes = {-1};
        BatteryManager.getInstance(context).optimize(context, found, new EmptyCallbacks<AppClearInfo, Long>() {
            @Override
            public void onExecResult(Context context, Long after, Long gained, Long extra) {
                minutes[0] = gained;
            }
        }, null);
        await(() -> minutes[0] != -1);
        // One app stopped gains 2 to 3 minutes, counted whole.
        assertEquals(2, minutes[0]);
        // Robolectric records the package last passed to killBackgroundProcesses, which shows the
        // mail app was stopped.
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
    }
}
