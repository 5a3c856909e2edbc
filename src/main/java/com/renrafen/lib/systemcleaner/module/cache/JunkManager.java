/*
 * Cleans lists of AppJunk entries and turns free-space readings into scores, as a process-wide
 * singleton built on AbsOptimizable. Scanning is handed to AppJunkUtil. execute cleans on a
 * background thread through ThreadUtil and posts start, per-item progress, result and finish to an
 * IExecListener on the main thread. cleanJunk does the cleaning on the caller's thread and returns
 * the measured gain in free space. Both call clean on each non-null entry and may pause between
 * entries through a TimeController.
 */
package com.renrafen.lib.systemcleaner.module.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renrafen.lib.systemcleaner.interf.AbsOptimizable;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 垃圾清理管理模块
 */
public class JunkManager extends AbsOptimizable<AppJunk, Long> {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads doing
     * the unlocked first check in getInstance.
     */
    private static volatile JunkManager instance;

    public static JunkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkManager.class) {
                if (instance == null) {
                    // Only the first caller's context matters; later calls return the existing
                    // instance whatever context they pass, and the constructor does not keep it.
                    instance = new JunkManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private JunkManager(Context context) {
    }

    public List<AppJunk> scanJunkForPackages(Context context, String[] packageNames) {
        // Unlike scan, no listener or TimeController is involved, so the list comes straight back
        // from AppJunkUtil.createJunks.
        return AppJunkUtil.createJunks(context, packageNames, false);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<AppJunk> scan(final Context context, final IScanListener<AppJunk, Long> listener, TimeController controller) {
        return AppJunkUtil.scanAppJunks(context, listener, controller);
    }

    @Override
    public void execute(final Context context, final List<AppJunk> list, final IExecListener<AppJunk, Long> listener, TimeController controller) {
        // With nothing to clean, the listener still gets the full start, result, finish sequence,
        // with current free space and zero sizes, so a caller waiting on onExecFinished still
        // receives it.
        if (context == null || list == null) {
            if (listener != null) {
                final Long freeSpace = FileUtil.getAvailableStorage(context);

                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecStart(context, freeSpace, 0L);
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecResult(context, freeSpace, 0L, 0L);
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecFinished(context);
                    }
                });
            }
            return;
        }
        // Everything below runs off the caller's thread, with each callback posted back through
        // runOnMainThread; this method returns before cleaning starts.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The total is summed from each entry's getTotalSize before cleaning, so progress
                // can report the remainder as total minus cleaned; null entries add nothing.
                Long totalSize = 0L;
                // 先计算总大小
                for (int i = 0; i < list.size(); i++) {
                    AppJunk jk = list.get(i);
                    if (jk != null) {
                        totalSize += jk.getTotalSize();
                    }
                }

                // Free space before cleaning is kept so the final result can report the measured
                // gain.
                Long freeSpace = FileUtil.getAvailableStorage(context);

                if (listener != null) {
                    final Long totalSizeCopy = totalSize;
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            listener.onExecStart(context, freeSpace, totalSizeCopy);
                        }
                    });
                }

                Iterator<AppJunk> ite = list.iterator();
                int curPosition = 0;

                final int count = list.size();
                Long cleanSize = 0L;
                while (ite.hasNext()) {
                    final AppJunk junk = ite.next();
                    // A null entry still advances curPosition, so index always equals the entry's
                    // position in the list.
                    if (junk == null) {
                        curPosition++;
                        continue;
                    }

                    final int index = curPosition;

                    long startTime = System.currentTimeMillis();
                    // Sizes are read after clean() returns and only non-negative values are added,
                    // so an entry reporting a negative size leaves cleanSize unchanged.
                    junk.clean(context);

                    if (junk.getTotalSize() >= 0) {
                        cleanSize += junk.getTotalSize();
                    }

                    long endTime = System.currentTimeMillis();
                    // The controller gets the zero-based index, the list size and how long this
                    // entry took, and decides whether to pause.
                    if (controller != null) {
                        controller.sleepIfNeeded(index, count, endTime - startTime);
                    }

                    // Once the context is no longer valid the worker stops, leaving later entries
                    // uncleaned and sending no result or finish callback.
                    if (!ContextCheckUtil.isValid(context)) {
                        return;
                    }

                    if (listener != null) {
                        // cleanSize keeps changing, so its value at this point is copied into a
                        // final local for the posted Runnable.
                        final Long cleanSizeCopy = cleanSize;
                        final Long totalSizeCopy = totalSize;
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (!ContextCheckUtil.isValid(context)) {
                                    return;
                                }

                                // The percentage uses integer division. For example, index 1 of 4
                                // gives 50.
                                listener.onExecProgress(context, index, count, (index + 1) * 100 / count, cleanSizeCopy, totalSizeCopy - cleanSizeCopy, totalSizeCopy, junk);
                            }
                        });
                    }
                    curPosition++;
                }

                if (listener != null) {
                    // Free space is read again after all entries, and the difference from the
                    // starting reading is the reported gain, e.g. 2,000 MB before and 2,350 MB
                    // after gives 350 MB, whatever the entries' own totals said.
                    final Long leftFreeSpace = FileUtil.getAvailableStorage(context);
                    final Long totalSizeCopy = totalSize;
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.isValid(context)) {
                                return;
                            }

                            listener.onExecResult(context, leftFreeSpace, totalSizeCopy, leftFreeSpace - freeSpace);
                        }
                    });
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.isValid(context)) {
                                return;
                            }

                            listener.onExecFinished(context);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param list    需要清理的列表
     * @return 释放的空间大小
     */
    public Long cleanJunk(Context context, List<AppJunk> list, TimeController timeController) {
        // Returns 0 without cleaning for a null context, a null list or an empty list.
        Long freeSpace = 0L;
        if (context != null && list != null && !list.isEmpty()) {
            long availableSizeBeforeClean = FileUtil.getAvailableStorage(context);

            // i counts only non-null entries and starts at 1, unlike execute's zero-based index;
            // for [a, null, b] the controller sees positions 1 and 2 with size 3.
            int i = 1;
            for (AppJunk midItem : list) {
                if (midItem != null) {
                    long startTime = System.currentTimeMillis();
                    midItem.clean(context);
                    long endTime = System.currentTimeMillis();
                    if (timeController != null) {
                        timeController.sleepIfNeeded(i, list.size(), endTime - startTime);
                    }
                    i++;
                }
            }

            // Inside this branch the list is known to be non-empty, so markRun is always reached
            // here.
            if (list.size() != 0) {
                markRun();
            }

            long availableSizeAfterClean = FileUtil.getAvailableStorage(context);
            // The gain is clamped at 0, so a drop in free space from other writes during cleaning
            // reports 0 rather than a negative amount.
            freeSpace = Math.max(availableSizeAfterClean - availableSizeBeforeClean, 0);
        }

        return freeSpace;
    }

    @Override
    protected int calculateScore(Context context) {
        int score = 0;

        if (context == null) {
            return score;
        }

        // Each score request runs a fresh scan with no listener and no pacing controller.
        List<AppJunk> junkList = scan(context, null,null);
        if (junkList != null && !junkList.isEmpty()) {
            // Each entry takes 5 points off 100 up to eight entries (8 entries give 60); nine or
            // more drop straight to 40, and no junk scores 100.
            score = junkList.size() < 9 ? 100 - junkList.size() * 5 : 40;
        } else {
            score = 100;
        }

        return score;
    }

    @Override
    protected Float calculateFloatScore(Context context) {
        // 可用空间
        long available = FileUtil.getAvailableStorage(context);
        // 总大小
        long total = FileUtil.getTotalStorage(context);

        // The result is the free fraction of external storage, e.g. 16 GB free of 64 GB gives
        // 0.25.
        return (float) ((double) available / (double) total);
    }
}
