/*
 * Drives the CPU cooler the way its result screen does. It fakes a battery temperature and one
 * cached background process, runs CpuManager's asynchronous scan, then passes the scanned apps to
 * optimize. Both steps report through EmptyCallbacks, so the test keeps their results in
 * one-element arrays and waits with await before asserting. The drop predicted by the scan must
 * equal the drop reported after cooling, and the scanned process must be the package that gets
 * stopped.
 */
package com.renrafen.lib.systemcleaner.module.cpu;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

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
public class CpuManagerTest {

    @Test
    public void cpuCoolerStopsTheBackgroundAppsAndReportsTheTemperatureDrop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A sticky battery broadcast is one the manager can read back later. The temperature extra
        // is in tenths of a degree Celsius, so 350 is 35.0 °C.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 350));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process("com.example.game", 1000, IMPORTANCE_CACHED)));

        // As the CPU result screen does it: scan, then cool what was found.
        List<AppClearInfo> found = new ArrayList<>();
        // One-element arrays let the anonymous callbacks write their results; -1 marks a value not
        // yet reported.
        double[] scanDrop = {-1};
        CpuManager.getInstance(context).scanAsync(context, new EmptyCallbacks<AppClearInfo, Double>() {
            @Override
            public void onScanFinished(Context context, int total, Double drop, List<AppClearInfo> list) {
                scanDrop[0] = drop;
                found.addAll(list);
            }
        }, null, null);
        await(() -> !found.isEmpty());
        assertEquals(1.3, scanDrop[0], 0);

        double[] cooled = {-1};
        CpuManager.getInstance(context).optimize(context, found, new EmptyCallbacks<AppClearInfo, Double>() {
            @Override
            public void onExecResult(Context context, Double now, Double estimate, Double drop) {
                cooled[0] = drop;
            }
        }, null);
        await(() -> cooled[0] != -1);
        assertEquals(1.3, cooled[0], 0);
        // Robolectric's shadow keeps the last package given to killBackgroundProcesses, which
        // shows that cooling stopped the scanned app.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }
}
