/*
 * Runs registered periodic jobs off the system's minute tick. A process-wide instance registers
 * TimeTickerReceiver. On each tick, performAll copies the job list and, on a new thread, starts
 * every job that reports itself due. Through SaveTime, each job keeps its last completion time and
 * a per-day run count in preferences, keyed by its service name, and it reports completion by
 * returning true from onPerform.
 */
package com.renrafen.lib.ticker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class TimeTickerManager extends AbsConfigSharedPreference {
    private static volatile TimeTickerManager instance = null;

    /**
     * Double-checked creation on the volatile field. A non-Application context is replaced by its
     * application context so the singleton holds no Activity, and the first call also registers
     * the tick receiver.
     */
    public static final TimeTickerManager getInstance(Context mContext) {
        if(instance == null) {
            synchronized (TimeTickerManager.class) {
                if(instance == null) {
                    if(!(mContext instanceof Application)) {
                        mContext = mContext.getApplicationContext();
                    }
                    instance = new TimeTickerManager(mContext);
                }
            }
        }
        return instance;
    }

    private Context appContext;
    private List<AbsTimeTickerRunnable> runnables;
    private SaveTime saveTime;

    @Override
    protected String getTabName(Context context) {
        return "__toollib_ticker_updatetime";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    private TimeTickerManager(Context context) {
        super(context);
        appContext = context;

        runnables = new ArrayList<>();
        saveTime = new SaveTime(context);

        TimeTickerReceiver.register(context);
    }

    /**
     * A runnable already in the list (by equals) is ignored. Adding clears the destroyed flag, so
     * a job stopped with destroy can be re-enabled by adding it again. The context argument is
     * unused.
     */
    public synchronized void addRunnable(Context mContext, AbsTimeTickerRunnable runnable) {
        if(runnable != null && !runnables.contains(runnable)) {
            runnable.reset();
            runnables.add(runnable);
        }
    }

    protected SaveTime getSaveTime() {
        return saveTime;
    }

    /**
     * The copy is taken under the lock so addRunnable can change the list while the worker
     * iterates. Each tick starts a fresh thread, so due checks never run on the broadcast's
     * thread.
     */
    synchronized void performAll() {
        final List<AbsTimeTickerRunnable> snapshot = new ArrayList<>(runnables);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(AbsTimeTickerRunnable runnable : snapshot) {
                    if(runnable != null
                            && runnable.needPerform(appContext)) {
                        runnable.perform(appContext);
                    }
                }
            }
        }).start();
    }

    /**
     * When now is past the stored moment (0 if nothing is stored), this stores 23:59:59 of today
     * under "today_max_time_mills" plus the name and returns true. Later calls the same day return
     * false.
     */
    public static boolean updateDailyMax(Context context, String serviceName) {
        long maxTime = getInstance(context).getConfig(context, "today_max_time_mills" + serviceName, 0L);
        long currentTime = System.currentTimeMillis();
        boolean isUpdated = false;
        if(currentTime > maxTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    23, 59, 59);
            maxTime = calendar.getTimeInMillis();
            getInstance(context).setConfig(context, "today_max_time_mills" + serviceName, maxTime);
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * A periodic job whose work subclasses supply in onPerform. When needPerform says the job is
     * due, perform runs the task on the main thread or on a new thread, optionally after a random
     * delay.
     */
    public abstract static class AbsTimeTickerRunnable {
        private Context mContext;
        private String mServiceName;
        private long mUpdateTime;
        private boolean mCanAdjust;
        private long mIntervalMillis;
        private boolean mUseMainThread;
        public static final Handler mHandler = new Handler(Looper.getMainLooper());

        private boolean mIsDestroy;

        /**
         * @param mCanAdjust 是否允许扰动
         * @param mUseMainThread 是否使用主线程
         * @param mIntervalMillis 两次触发时间的间隔
         */
        public AbsTimeTickerRunnable(Context mContext, String serviceName, boolean mCanAdjust, boolean mUseMainThread, long mIntervalMillis) {
            if(!(mContext instanceof Application)) {
                this.mContext = mContext.getApplicationContext();
            } else {
                this.mContext = mContext;
            }
            this.mServiceName = serviceName;
            this.mCanAdjust = mCanAdjust;
            this.mIntervalMillis = mIntervalMillis;
            this.mUseMainThread = mUseMainThread;

            // Starts from the persisted last completion time (0 if the job has never run), so the
            // interval continues across process restarts. Creating a job also creates the manager.
            mUpdateTime = getInstance(this.mContext).getSaveTime().getUpdateTime(mContext, getServiceName());
        }

        /**
         * Ticks are about a minute apart, so intervals up to 60000 ms run on every tick. Longer
         * intervals get 20 s of slack so a tick just short of the interval is not missed: with
         * 300000 ms, the job is due once more than 280000 ms have passed. After destroy the job is
         * never due.
         */
        protected boolean needPerform(Context mContext) {
            boolean isPerform = false;
            if (!mIsDestroy) {
                long lastUpdateTime = mUpdateTime;
                long currentTime = System.currentTimeMillis();
                if (mIntervalMillis <= 60000) {
                    //间隔不超过一分钟时每次都执行
                    isPerform = true;
                } else if (currentTime - lastUpdateTime > mIntervalMillis - 20000) {
                    //如果大于一分钟则考虑减小差值
                    isPerform = true;
                }
            }
            return isPerform;
        }

        protected final void perform(Context mContext) {
            final boolean useMainThread = mUseMainThread;
            boolean canAdjust = mCanAdjust;
            long waitTime = 0;
            if (canAdjust) {
                // When adjustment is on, a random multiple of 1000 ms below 40000 spreads out jobs
                // that fall due on the same tick.
                waitTime = 1000L * (Math.abs(new Random(System.nanoTime()).nextInt()) % 40);
            }
            final long delayMillis = waitTime;
            if (useMainThread) {
                if (canAdjust) {
                    mHandler.postDelayed(task, waitTime);
                } else {
                    mHandler.post(task);
                }
            } else {
                if (canAdjust) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(delayMillis);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            task.run();
                        }
                    }).start();
                } else {
                    new Thread(task).start();
                }
            }
        }

        /**
         * 记录本次执行的时间并累加当天的执行次数
         */
        public final void performedFinished() {
            mUpdateTime = System.currentTimeMillis();
            getInstance(mContext).getSaveTime().setUpdateTime(mContext, getServiceName(), mUpdateTime);
            getInstance(mContext).getSaveTime().increaseCount(mContext, getServiceName());
        }

        /**
         * 在执行完成后更新此次执行的时间
         */
        @Deprecated
        public final void updatePerformed(long performedTime) {
            performedFinished();
        }

        public final void updateIntervalMillis(long intervalMillis) {
            mIntervalMillis = intervalMillis;
        }

        public final void updateUseMainThread(boolean useMainThread) {
            mUseMainThread = useMainThread;
        }

        public final void updateCanAdjust(boolean canAdjust) {
            mCanAdjust = canAdjust;
        }

        private Runnable task = new Runnable() {
            @Override
            public void run() {
                // count is today's completed runs, or -1 if runs have never been counted (see
                // getCount). Only a true result records completion; false leaves the last time
                // unchanged, so a long-interval job stays due for the next tick.
                int count = getInstance(mContext).getSaveTime().getCount(mContext, getServiceName());
                boolean isFinished = onPerform(mContext, count);
                if(isFinished) {
                    performedFinished();
                }
            }
        };

        public final String getServiceName() {
            return mServiceName;
        }

        public abstract boolean onPerform(Context context, int times);

        public final synchronized void reset() {
            mIsDestroy = false;
        }

        public final synchronized void destroy() {
            mIsDestroy = true;
        }
    }

    /**
     * Uses the same table as the manager. The last completion time is stored under the name
     * itself, the day of the last counted run under name + "_day", and that day's count under name
     * + "_count".
     */
    class SaveTime extends AbsConfigSharedPreference {

        private final String countSuffix = "_count";
        private final String daySuffix = "_day";

        public SaveTime(Context context) {
            super(context);
        }

        @Override
        protected String getTabName(Context context) {
            return "__toollib_ticker_updatetime";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        public long getUpdateTime(Context mContext, String serviceName) {
            return !TextUtils.isEmpty(serviceName) ? getConfig(mContext, serviceName, 0L) : 0L;
        }

        public void setUpdateTime(Context mContext, String  serviceName, long updateTime) {
            if(!TextUtils.isEmpty(serviceName)) {
                setConfig(mContext, serviceName, updateTime);
            }
        }

        /**
         * Returns -2 for an empty name, -1 when no day is stored, 0 when the stored day is before
         * today, and otherwise the stored count (-1 if missing).
         */
        public int getCount(Context mContext, String serviceName) {
            if(TextUtils.isEmpty(serviceName)) {
                return -2;
            } else {
                int time = getConfig(mContext, serviceName + daySuffix, 0);
                if(time == 0) {
                    return -1;
                } else {
                    return today() > time ?
                            0 : getConfig(mContext, serviceName + countSuffix, -1);
                }
            }
        }

        /**
         * On the first run of a new day, the day is rewritten and the count restarts at 1;
         * otherwise the count is incremented.
         */
        public void increaseCount(Context mContext, String serviceName) {
            if(!TextUtils.isEmpty(serviceName)) {
                int time = getConfig(mContext, serviceName + daySuffix, 0);
                int current = today();
                int count;
                if(current > time) {
                    setConfig(mContext, serviceName + daySuffix, current);
                    count = 0;
                } else {
                    count = getConfig(mContext, serviceName + countSuffix, 0);
                }
                count++;
                setConfig(mContext, serviceName + countSuffix, count);
            }
        }

        /**
         * Encodes the date as year*10000 + month*100 + day, using Calendar's zero-based month.
         * Because month and day stay below 100, a later date always gives a larger number, which
         * is what the '>' comparisons rely on.
         */
        public int today() {
            Calendar calendar = Calendar.getInstance();
            return calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
}
