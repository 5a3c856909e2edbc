/*
 * Finds background processes through ActivityManager, groups their pids by package, sums each
 * package's PSS, and kills the chosen packages on a worker thread, posting every callback to the
 * main thread. scan runs on the calling thread; calculateScore calls it with no listener or
 * controller. execute also notifies the OptListeners and calls markRun when its list has entries.
 * One instance per process is shared, and so is its listener list.
 */
package com.renrafen.lib.systemcleaner.module.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.renrafen.lib.systemcleaner.interf.AbsOptimizable;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.module.memory.impl.BlackList;
import com.renrafen.lib.systemcleaner.module.memory.impl.IgnoreList;
import com.renrafen.lib.systemcleaner.module.memory.impl.WhiteList;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存加速管理模块
 * <br/>Lists the running background apps, kills them and tells each OptListener how much was freed.
 * Amounts in the scan callbacks, onExecStart and onExecProgress are in KB (the apps' PSS);
 * onExecResult reports bytes, as JunkManager does.
 */
public class MemoryManager extends AbsOptimizable<AppClearInfo, Long> {

    /**
     * Volatile, so double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile MemoryManager instance;

    /**
     * Copy-on-write, so the main-thread loop in execute can iterate while another thread adds or
     * removes listeners.
     */
    private final List<OptListener> optListeners = new CopyOnWriteArrayList<>();

    /**
     * Told on the UI thread after each clean, with the freed amount in KB.
     */
    public interface OptListener {
        void onOptimized(int freed);
    }

    /**
     * The context argument is not used to build the instance.
     */
    public static MemoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MemoryManager.class) {
                if (instance == null) {
                    instance = new MemoryManager();
                }
            }
        }
        return instance;
    }

    private MemoryManager() {
    }

    public void addOptListener(OptListener listener) {
        // A null listener, or one already present, is skipped, so each listener is told once per
        // clean.
        if (listener != null && !optListeners.contains(listener)) {
            optListeners.add(listener);
        }
    }

    public void removeOptListener(OptListener listener) {
        optListeners.remove(listener);
    }

    /**
     * In bytes.
     */
    public long getAvailableMemory(Context context) {
        // When the activity service is missing, readMemoryInfo returns an unfilled MemoryInfo, so
        // this method and getTotalMemory give 0.
        return readMemoryInfo(context).availMem;
    }

    /**
     * In bytes.
     */
    public long getTotalMemory(Context context) {
        return readMemoryInfo(context).totalMem;
    }

    private ActivityManager.MemoryInfo readMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /**
     * One entry per package running in the background (less important than visible), leaving out
     * the ignore list (this app and its family) and the white list; a black-listed package is
     * listed at any importance.
     * Returns null when the running processes can't be read.
     */
    @Override
    public List<AppClearInfo> scan(Context context, IScanListener<AppClearInfo, Long> listener, TimeController controller) {
        if (listener != null) {
            listener.onScanStart(context);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list ends the scan with null right after
        // onScanStart; no other scan callback follows.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // The three lists are built fresh on every scan.
        IList ignoreList = new IgnoreList(context);
        IList whiteList = new WhiteList(context);
        IList blackList = new BlackList(context);
        Map<String, List<Integer>> packagePids = new LinkedHashMap<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // pkgList names the packages running in the process. Without it, the process name up
            // to its first colon stands in, so a process named com.example:remote counts for
            // com.example.
            String[] packages = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList
                    : new String[]{process.processName == null ? null : process.processName.split(":")[0]};
            for (String pkg : packages) {
                // Skips empty names, ignored or white-listed packages, and any process at visible
                // importance or a smaller, more important number unless its package is
                // black-listed. A foreground process of a black-listed package is therefore still
                // listed.
                if (TextUtils.isEmpty(pkg) || ignoreList.contains(pkg) || whiteList.contains(pkg)
                        || (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && !blackList.contains(pkg))) {
                    continue;
                }
                // A package spread over several processes collects all their pids, so its single
                // entry measures and kills them together.
                if (!packagePids.containsKey(pkg)) {
                    packagePids.put(pkg, new ArrayList<Integer>());
                }
                packagePids.get(pkg).add(process.pid);
            }
        }
        final int count = packagePids.size();
        List<AppClearInfo> apps = new ArrayList<>();
        long total = 0;
        int i = 0;
        // LinkedHashMap keeps packages in the order they first appeared in the process list.
        for (Map.Entry<String, List<Integer>> entry : packagePids.entrySet()) {
            long startTime = System.currentTimeMillis();
            int[] pids = new int[entry.getValue().size()];
            for (int j = 0; j < pids.length; j++) {
                pids[j] = entry.getValue().get(j);
            }
            // Size starts at 0 and is set after measuring, so onScanItem sees the app before its
            // size is known.
            AppClearInfo app = new AppClearInfo(entry.getKey(), pids, 0, startTime);
            apps.add(app);
            // Percent done, counting this package: with 4 packages the second gives (1+1)*100/4 =
            // 50. Inside the loop count is at least 1, so there is no division by zero.
            int progress = (i + 1) * 100 / count;
            if (listener != null) {
                listener.onScanItem(context, i, count, progress, total, app);
            }
            long size = 0;
            // getTotalPss is in KB, so size and total are KB; null entries add nothing.
            Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
            if (memoryInfos != null) {
                for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                    if (memoryInfo != null) {
                        size += memoryInfo.getTotalPss();
                    }
                }
            }
            app.setSize(size);
            total += size;
            if (listener != null) {
                listener.onScanProgress(context, i, count, progress, size, total, app);
            }
            if (controller != null) {
                // Passes the controller the item index, the count and this item's time in
                // milliseconds.
                controller.sleepIfNeeded(i, count, System.currentTimeMillis() - startTime);
            }
            i++;
        }
        if (listener != null) {
            listener.onScanFinished(context, count, total, apps);
        }
        return apps;
    }

    /**
     * Kills each app in turn. A null list is cleaned as an empty one.
     */
    @Override
    protected void execute(final Context context, final List<AppClearInfo> list, final IExecListener<AppClearInfo, Long> listener, final TimeController controller) {
        // Substituted before the worker starts, so the runnable sees a final, non-null list.
        final List<AppClearInfo> apps = list == null ? Collections.<AppClearInfo>emptyList() : list;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Sums the scanned sizes in KB before any kill, so onExecStart and every progress
                // call can report the whole amount.
                long total = 0;
                for (AppClearInfo app : apps) {
                    if (app != null) {
                        total += app.getSize();
                    }
                }
                final long totalSize = total;
                // Read in bytes before killing; onExecStart gets it divided by 1024, which brings
                // it to KB like totalSize.
                final long availableBefore = getAvailableMemory(context);
                if (listener != null) {
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            // Each posted callback checks the context again, because an Activity
                            // may have finished while the worker ran.
                            if (ContextCheckUtil.isValid(context)) {
                                listener.onExecStart(context, availableBefore / 1024, totalSize);
                            }
                        }
                    });
                }
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final int count = apps.size();
                long cleaned = 0;
                for (int i = 0; i < count; i++) {
                    final AppClearInfo app = apps.get(i);
                    if (app == null) {
                        continue;
                    }
                    long startTime = System.currentTimeMillis();
                    // Kills run on the worker thread in list order. A null entry is skipped but
                    // still counts in count, so the reported progress can pass over it.
                    app.kill(context, am);
                    // Adds the scanned size, not a measured drop, so cleaned is what the scan
                    // expected to free.
                    cleaned += app.getSize();
                    if (controller != null) {
                        controller.sleepIfNeeded(i, count, System.currentTimeMillis() - startTime);
                    }
                    if (listener != null) {
                        final int index = i;
                        // Copied into finals, so each posted runnable reports the values of its
                        // own step.
                        final long cleanedSize = cleaned;
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    // Remaining equals total minus cleaned so far: with sizes 300
                                    // and 200 KB, the first call reports 300 cleaned and 200 left,
                                    // and the second reports 500 and 0.
                                    listener.onExecProgress(context, index, count, (index + 1) * 100 / count, cleanedSize, totalSize - cleanedSize, totalSize, app);
                                }
                            }
                        });
                    }
                }
                // Uses count, which includes null entries, so any non-empty list leads to markRun.
                if (count != 0) {
                    markRun();
                }
                final long freed = cleaned;
                // Posted with the application context and no validity check, so OptListeners are
                // told even if the caller's Activity is gone. The int cast holds KB amounts up to
                // 2147483647, about 2 TB.
                ThreadUtil.runOnMainThread(context.getApplicationContext(), new Runnable() {
                    @Override
                    public void run() {
                        for (OptListener optListener : optListeners) {
                            optListener.onOptimized((int) freed);
                        }
                    }
                });
                if (listener != null) {
                    // Read after all kills. onExecResult takes bytes, so the KB totals are
                    // multiplied by 1024; 500 KB becomes 512000.
                    final long availableAfter = getAvailableMemory(context);
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context)) {
                                listener.onExecResult(context, availableAfter, totalSize * 1024, freed * 1024);
                            }
                        }
                    });
                    // Posted as a separate task after the result callback, with its own context
                    // check.
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context)) {
                                listener.onExecFinished(context);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 100 with nothing to clean, 5 less for each app up to 8, and 40 from 9 apps on.
     */
    @Override
    protected int calculateScore(Context context) {
        // Runs a full scan on the calling thread, PSS reads included, with no listener or pacing.
        // A failed scan scores as nothing to clean, 100; 3 apps give 85, 8 give 60, and 9 or more
        // give 40.
        List<AppClearInfo> list = scan(context, null, null);
        int count = list == null ? 0 : list.size();
        return count < 9 ? 100 - count * 5 : 40;
    }

    /**
     * The share of memory still available.
     */
    @Override
    protected Float calculateFloatScore(Context context) {
        // Available over total bytes: 1.5 GB free of 4 GB gives 0.375. With no activity service
        // both values are 0, and the float division yields NaN rather than an exception.
        return (float) getAvailableMemory(context) / getTotalMemory(context);
    }
}
