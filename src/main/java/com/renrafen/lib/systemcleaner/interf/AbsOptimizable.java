/*
 * Base for optimizable modules: a subclass supplies scan, execute and two score calculations, and
 * this class runs them on a background thread through ThreadUtil.execute. Every callback is posted
 * to the main thread with ThreadUtil.runOnMainThread and dropped when ContextCheckUtil.isValid
 * rejects the context. A shared lastRunTime, set by markRun, makes shouldScan return false and
 * getScore return 100 for three minutes after a run. scanAndOptimize runs a scan and then optimize
 * on one worker thread, and optimize hands execute a copy of the list.
 */
package com.renrafen.lib.systemcleaner.interf;

import android.content.Context;

import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsOptimizable<Data, Unit> implements IOptimizable<Data, Unit> {
    /**
     * Window after markRun during which the module counts as recently run: 3 * 60 * 1000 = 180000
     * ms, three minutes.
     */
    private final long cacheDuration = 3 * 60 * 1000;
    /**
     * Millisecond timestamp of the last markRun. It starts at 0, so until the first markRun the
     * elapsed time always exceeds the window. It is volatile because worker threads write it and
     * any caller thread reads it.
     */
    private volatile long lastRunTime;

    @Override
    public final boolean shouldScan(Context context) {
        // A full synchronous scan runs on the calling thread, with no listener or controller, only
        // once the window has passed; for example, 100 s after markRun this returns false without
        // scanning.
        if (System.currentTimeMillis() - lastRunTime >= cacheDuration) {
            final List<Data> scan = scan(context, null, null);
            // True only for a non-empty list; a null scan result counts as nothing to scan.
            return scan != null && scan.size() != 0;
        }
        return false;
    }

    @Override
    public final void scanAsync(final Context context, final IScanListener<Data, Unit> listener, final IDataResult<List<Data>> result, final TimeController controller) {
        // With neither a listener nor a result there is no one to report to, so no thread is
        // started.
        if (result == null && listener == null) {
            return;
        }
        // 进入异步线程执行扫描
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The wrapping listener re-posts each scan event to the main thread, so the
                // subclass may call it from the worker thread; with no listener the scan gets null
                // and reports nothing.
                final List<Data> list = scan(context, listener == null ? null : new IScanListener<Data, Unit>() {
                    @Override
                    public void onScanStart(final Context context) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onScanStart(context);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanItem(final Context context, final int index, final int all, final int progress, final Unit size, final Data item) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onScanItem(context, index, all, progress, size, item);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanProgress(final Context context, final int index, final int all, final int progress, final Unit size, final Unit total, final Data item) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onScanProgress(context, index, all, progress, size, total, item);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanFinished(final Context context, final int total, final Unit size, final List<Data> list) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    listener.onScanFinished(context, total, size, list);
                                }
                            }
                        });
                    }
                }, controller);
                // A null list from scan is reported as error -2, while an empty list still counts
                // as success.
                if (list == null) {
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context) && result != null) {
                                result.onError(context, -2, "获取数据异常了");
                            }
                        }
                    });
                } else {
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context) && result != null) {
                                result.onSuccess(context, list);
                            }
                        }
                    });
                }
                // onComplete is posted after onSuccess or onError on both paths, so the result
                // receives it last.
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.isValid(context) && result != null) {
                            result.onComplete(context);
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void optimize(final Context context, final List<Data> list, final IExecListener<Data, Unit> listener, TimeController controller) {
        // The subclass receives its own shallow ArrayList copy, so later changes to the caller's
        // list do not reach the running cleanup; a null list stays null.
        execute(context, list == null ? null : new ArrayList<Data>(list), listener, controller);
    }

    @Override
    public final void getScoreAsync(final Context context, final IDataResult<Integer> result) {
        // Without a result nothing is computed and no thread is started.
        if (result != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // getScore runs on the worker thread and gives 100 inside the recent-run
                    // window, otherwise the subclass calculateScore.
                    final int score = getScore(context);
                    // Scores outside 0 to 100 are reported as error -1; for example, 101 or -5 go
                    // to onError, while 0 and 100 go to onSuccess.
                    if (score < 0 || score > 100) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    result.onError(context, -1, "评分内部实现出现异常");
                                }
                            }
                        });
                    } else {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    result.onSuccess(context, score);
                                }
                            }
                        });
                    }
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context)) {
                                result.onComplete(context);
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    public final int getScore(Context context) {
        // Within three minutes of markRun the subclass calculation is skipped entirely.
        if (isRecentlyRun()) {
            // 最近清理过，评分100分
            return 100;
        }
        return calculateScore(context);
    }

    /**
     * Unlike getScoreAsync this does not consult isRecentlyRun, and the score must lie in 0 to 1.
     */
    @Override
    public void getFloatScoreAsync(final Context context, final IDataResult<Float> result) {
        if (result != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // calculateFloatScore returns a boxed Float, which is unboxed here into a
                    // primitive.
                    final float score = calculateFloatScore(context);
                    // For example, 0.75 goes to onSuccess and 1.2 goes to onError with code -1.
                    if (score < 0 || score > 1) {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    result.onError(context, -1, "评分内部实现出现异常");
                                }
                            }
                        });
                    } else {
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.isValid(context)) {
                                    result.onSuccess(context, score);
                                }
                            }
                        });
                    }
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.isValid(context)) {
                                result.onComplete(context);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public final void scanAndOptimize(final Context context, final IScanExecListener<Data, Unit> listener, final TimeController scanController, final TimeController optimizeController) {
        // Unlike scanAsync, this always builds the wrapping scan listener, checks listener for
        // null on each event, and starts the job even when there is no listener.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Scan and optimize run one after the other on the same worker thread, so optimize
                // starts only after scan returns.
                final List<Data> list = scan(context, new IScanListener<Data, Unit>() {
                    @Override
                    public void onScanStart(final Context context) {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.isValid(context)) {
                                        listener.onScanStart(context);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanItem(final Context context, final int index, final int all, final int progress, final Unit size, final Data item) {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.isValid(context)) {
                                        listener.onScanItem(context, index, all, progress, size, item);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanProgress(final Context context, final int index, final int all, final int progress, final Unit size, final Unit total, final Data item) {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.isValid(context)) {
                                        listener.onScanProgress(context, index, all, progress, size, total, item);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanFinished(final Context context, final int total, final Unit size, final List<Data> list) {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.isValid(context)) {
                                        listener.onScanFinished(context, total, size, list);
                                    }
                                }
                            });
                        }
                    }
                }, scanController);
                // The same listener receives the exec events. A null scan result passes through
                // optimize as null, which BatteryManager answers with zero cleaned amounts.
                optimize(context, list, listener, optimizeController);
            }
        });
    }

    /**
     * True within 180000 ms of the last markRun.
     */
    protected final boolean isRecentlyRun() {
        return System.currentTimeMillis() - lastRunTime < cacheDuration;
    }

    /**
     * Subclasses call this after a cleanup to start the window; it is not final, so a subclass may
     * override it.
     */
    protected void markRun() {
        lastRunTime = System.currentTimeMillis();
    }

    /**
     * Runs synchronously on the calling thread; scanAsync reports a null return as error -2, and
     * callers here pass null listener and controller for silent scans.
     */
    public abstract List<Data> scan(Context context, IScanListener<Data, Unit> listener, TimeController controller);

    /**
     * Receives either the copy made by optimize or null.
     */
    protected abstract void execute(Context context, List<Data> list, IExecListener<Data, Unit> listener, TimeController controller);

    /**
     * Expected to return 0 to 100, since getScoreAsync rejects anything else.
     */
    protected abstract int calculateScore(Context context);

    /**
     * Expected to return a value in 0 to 1, since getFloatScoreAsync rejects anything else.
     */
    protected abstract Float calculateFloatScore(Context context);

}
