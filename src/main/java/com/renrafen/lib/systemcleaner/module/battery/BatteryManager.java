/*
 * Battery-saving module that treats the apps found by the memory scan as work: scan delegates to
 * MemoryManager, and execute calls kill on each AppClearInfo and reports weighted progress.
 * Reported values come from BatteryUtil.estimateRemainingTime for a given task count. The integer
 * score falls by 5 per scanned app, and the float score is BatteryUtil's charge ratio. One
 * process-wide instance is created lazily by getInstance.
 */
package com.renrafen.lib.systemcleaner.module.battery;

import android.app.ActivityManager;
import android.content.Context;

import com.renrafen.lib.systemcleaner.interf.AbsOptimizable;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.util.Iterator;
import java.util.List;

public class BatteryManager extends AbsOptimizable<AppClearInfo, Long> {
    /**
     * Progress and total are counted in these units: with 4 items the total is 12 and the second
     * item reports 6.
     */
    private final static Long WEIGHT = 3L; // 每个条目按3个进度单位计算
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BatteryManager instance;

    public static BatteryManager getInstance(Context context) {
        // The unsynchronized check skips the lock once the instance exists; the second check stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (BatteryManager.class) {
                if (instance == null) {
                    instance = new BatteryManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The context argument is not stored.
     */
    private BatteryManager(Context context) {
    }

    public long getBatteryValue(Context context) {
        int taskCount = 0;
        // calculateScore gives at most 90, so the score is 100 only inside the recent-run window.
        // Only then does a fresh scan supply the task count; otherwise the estimate uses 0 tasks.
        int score = getScore(context);
        if (score == 100) {
            List<AppClearInfo> scan = scan(context, null, null);
            if (scan != null) {
                taskCount = scan.size();
            }
        }
        return estimateRemainingTime(context, taskCount);
    }

    private long estimateRemainingTime(Context context, int taskCount) {
        return BatteryUtil.estimateRemainingTime(context, taskCount);
    }

    @Override
    public List<AppClearInfo> scan(Context context, IScanListener<AppClearInfo, Long> listener, TimeController controller) {
        // Delegates to the MemoryManager singleton, passing the listener and controller through
        // unchanged.
        return MemoryManager.getInstance(context).scan(context, listener, controller);
    }

    @Override
    public void execute(final Context context, final List<AppClearInfo> list, final IExecListener<AppClearInfo, Long> listener, final TimeController controller) {
        // Without a context or a list the listener still gets onExecStart, onExecResult and onExecFinished,
        // with zero cleaned amounts.
        if (context == null || list == null) {
            if (listener != null) {
                // The zero-task estimate is reported both as the starting value and as the
                // resulting value.
                final long before = estimateRemainingTime(context, 0);
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.isValid(context)) {
                            listener.onExecStart(context, before, 0L);
                        }
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.isValid(context)) {
                            listener.onExecResult(context, before, 0L, 0L);
                        }
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.isValid(context)) {
                            listener.onExecFinished(context);
                        }
                    }
                });
            }
            return;
        }

        // 开始清理逻辑
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                // 首先获取清理前的估算值
                final long before = estimateRemainingTime(context, 0);
                // Estimate with list.size() tasks minus the zero-task estimate; for example, if
                // BatteryUtil gave 500 for 0 tasks and 560 for 3, cleanedSize would be 60.
                final long cleanedSize = estimateRemainingTime(context, list.size()) - before;
                // getBatteryValue rescans on this thread when inside the recent-run window;
                // onExecStart reports this total rather than before.
                final Long total = getBatteryValue(context);

                // If the context is already invalid, nothing is reported and no app is killed.
                if (ContextCheckUtil.isValid(context)) {
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onExecStart(context, total, cleanedSize);
                                }
                            }
                        });
                    }
                    int pos = 0;
                    // 声明ActivityManager
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // 准备开始清理
                    int size = list.size();
                    // Boxed as Long for onExecProgress; 4 items give 12.
                    final Long all = WEIGHT * size;
                    for (AppClearInfo info : list) {
                        // Null entries are skipped but still advance pos, so later indexes and
                        // percentages stay aligned with list positions.
                        if (info == null) {
                            pos++;
                            continue;
                        }
                        // The kill duration goes to the controller, which may sleep to pace the
                        // run.
                        long startTime = System.currentTimeMillis();
                        info.kill(context, manager);
                        long endTime = System.currentTimeMillis();
                        // Cumulative progress in weight units: the third item (pos 2) gives 9.
                        final long progress = WEIGHT * (pos + 1);
                        if (controller != null) {
                            controller.sleepIfNeeded(pos, size, endTime - startTime);
                        }

                        // Once the context is invalid the loop stops: no onExecResult, no onExecFinished,
                        // and markRun is skipped.
                        if (!ContextCheckUtil.isValid(context)) {
                            return; // 此处中断
                        }

                        if (listener != null) {
                            final AppClearInfo item = info;
                            final int index = pos;
                            ThreadUtil.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.isValid(context)) {
                                        // The percentage uses integer division: index 0 of 3 gives
                                        // 33 and index 2 gives 100. size is non-zero here because
                                        // the loop body is running.
                                        listener.onExecProgress(context, index, size, (index + 1) * 100 / size, WEIGHT, progress, all, item);
                                    }
                                }
                            });
                        }
                        pos++;
                    }
                    // An empty list leaves lastRunTime unchanged, so the score is not forced to
                    // 100.
                    if (list.size() != 0) {
                        // 做一次run标记
                        markRun();
                    }
                    // After a non-empty run, markRun has just moved into the window, so
                    // getBatteryValue rescans and uses the remaining app count. The extra value
                    // reported is this estimate minus the zero-task estimate.
                    final long after = getBatteryValue(context);
                    if (listener != null) {
                        // Summary
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onExecResult(context, after, cleanedSize, after - before);
                                }
                            }
                        });

                        // Finish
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
            }
        });
    }

    @Override
    protected int calculateScore(Context context) {
        // Score from the scanned app count: 0 apps give 90, 3 give 75, 8 give 50, and 9 or more
        // give 40; a null scan gives 90.
        List<AppClearInfo> list = scan(context, null, null);
        if (list == null) {
            return 90;
        }
        int size = list.size();
        if (size < 9) {
            return 90 - size * 5;
        } else {
            return 40;
        }
    }

    @Override
    protected Float calculateFloatScore(Context context) {
        // The charge ratio is passed on as is; getFloatScoreAsync rejects values outside 0 to 1.
        return BatteryUtil.getChargeRatio(context);
    }
}
