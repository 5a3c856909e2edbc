/*
 * Checks the one-key memory boost. A shadow activity manager gives every process as many KB as its
 * pid and records each kill. A whitelist preference and a process list decide which apps may be
 * cleaned, and scanAndOptimize scans and kills in one call. The result is read three ways: through
 * the scan list, the OptListener total and the exec callback's byte count, and all three must
 * agree. A score query afterwards must report memory as optimal.
 */
package com.renrafen.lib.systemcleaner.module.memory;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.renrafen.lib.systemcleaner.EmptyCallbacks;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryManagerTest.ShadowMemoryActivityManager.class)
public class MemoryManagerTest {

    /**
     * Robolectric's activity manager, plus process memory (each pid holds as many KB as its
     * number) and a record of every kill.
     */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Static so the test can read it through the class; it outlives each run, so the test
         * clears it before boosting.
         */
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Each pid becomes otherPss, so a process's total PSS in KB equals its pid, and the
            // freed amount becomes a sum of pids.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i];
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Test
    public void boostKillsTheBackgroundAppsOutsideTheListsAndReportsTheFreedMemory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The whitelist preference names notes, so its 500 KB process stays out of the scan even
        // though it is cached.
        context.getSharedPreferences("__lib_systemclear_whitelist", Context.MODE_PRIVATE).edit()
                .putString("list_cache", "com.example.notes").commit();
        // Of these, the app's own process and the foreground music app are spared. mail:sync is
        // given mail as its package, so it is counted and killed along with mail.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process(context.getPackageName(), 100, IMPORTANCE_CACHED),
                process("com.example.music", 200, IMPORTANCE_FOREGROUND),
                process("com.example.mail", 300, IMPORTANCE_CACHED),
                process("com.example.mail:sync", 400, IMPORTANCE_SERVICE, "com.example.mail"),
                process("com.example.notes", 500, IMPORTANCE_CACHED),
                process("com.example.game", 1000, IMPORTANCE_SERVICE)));
        ShadowMemoryActivityManager.killed.clear();
        int[] optimized = {-1};
        // The listener receives the freed amount in KB.
        MemoryManager.OptListener optListener = freed -> optimized[0] = freed;
        MemoryManager.getInstance(context).addOptListener(optListener);

        // As the one-key boost card does it: scan and clean in one call.
        List<String> scanned = new ArrayList<>();
        long[] freedBytes = {-1};
        boolean[] finished = {false};
        MemoryManager.getInstance(context).scanAndOptimize(context, new EmptyCallbacks<AppClearInfo, Long>() {
            @Override
            public void onScanFinished(Context context, int total, Long size, List<AppClearInfo> list) {
                for (AppClearInfo info : list) {
                    scanned.add(info.getProcessName());
                }
            }

            @Override
            public void onExecResult(Context context, Long after, Long total, Long freed) {
                freedBytes[0] = freed;
            }

            @Override
            public void onExecFinished(Context context) {
                finished[0] = true;
            }
        }, null, null);
        await(() -> finished[0]);
        // MemoryManager is a singleton, so the listener is removed to keep it from outliving this
        // test.
        MemoryManager.getInstance(context).removeOptListener(optListener);

        // Only mail and game are scanned and killed, in that order; mail:sync does not show as its
        // own entry.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), scanned);
        assertEquals(scanned, ShadowMemoryActivityManager.killed);
        // Worked numbers: mail 300 + mail:sync 400 + game 1000 = 1700 KB, and the callback reports
        // the same amount in bytes, 1700 × 1024 = 1,740,800.
        assertEquals(1700, optimized[0]);
        assertEquals(1700 * 1024L, freedBytes[0]);

        // Right after a boost the boost screen finds memory optimal.
        int[] score = {-1};
        MemoryManager.getInstance(context).getScoreAsync(context, new IDataResult<Integer>() {
            @Override
            public void onSuccess(Context context, Integer data) {
                score[0] = data;
            }

            @Override
            public void onError(Context context, int errorCode, String error) {
            }

            @Override
            public void onComplete(Context context) {
            }
        });
        await(() -> score[0] != -1);
        // A score of 100 right after the boost is what the boost screen shows as optimal.
        assertEquals(100, score[0]);
    }
}
