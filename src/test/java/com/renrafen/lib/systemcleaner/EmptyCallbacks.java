package com.renrafen.lib.systemcleaner;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.renrafen.lib.systemcleaner.listener.IScanExecListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Scan and exec callbacks that do nothing, for a test to override the ones it reads; a wait for
 * the library's threads; a running process to set up.
 */
public abstract class EmptyCallbacks<Data, Unit> implements IScanExecListener<Data, Unit> {

    /**
     * Runs the main looper until the condition holds: the library works on its own threads and
     * posts each callback to the main thread.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance, String... packages) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, packages);
        info.importance = importance;
        return info;
    }

    @Override
    public void onScanStart(Context context) {
    }

    @Override
    public void onScanItem(Context context, int index, int all, int progress, Unit size, Data object) {
    }

    @Override
    public void onScanProgress(Context context, int index, int all, int progress, Unit size, Unit total, Data object) {
    }

    @Override
    public void onScanFinished(Context context, int total, Unit size, List<Data> list) {
    }

    @Override
    public void onExecStart(Context context, Unit before, Unit total) {
    }

    @Override
    public void onExecProgress(Context context, int index, int all, int progress, Unit done, Unit left, Unit total, Data object) {
    }

    @Override
    public void onExecResult(Context context, Unit after, Unit total, Unit freed) {
    }

    @Override
    public void onExecFinished(Context context) {
    }
}
