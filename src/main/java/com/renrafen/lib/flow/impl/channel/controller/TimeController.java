/*
 * Decides whether a flow request may run now: the first run waits out a window counted from the
 * app's recorded first-open time, and later runs need a gap since the last run that grows with the
 * run count.
 */
package com.renrafen.lib.flow.impl.channel.controller;

import android.content.Context;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.channel.IFlowRequestController;

import java.util.concurrent.TimeUnit;

public class TimeController implements IFlowRequestController {

    /**
     * Milliseconds that must pass after the first open before the first request; zero or less
     * skips that check.
     */
    private long firstOpenWindow;

    /**
     * Back-off gaps indexed by executeTimes: 0 needs over 3 minutes, 1 over 5, up to index 6
     * needing over 120 minutes.
     */
    private static final long[] retryIntervals = new long[]{
            TimeUnit.MINUTES.toMillis(3), TimeUnit.MINUTES.toMillis(5), TimeUnit.MINUTES.toMillis(10)
            , TimeUnit.MINUTES.toMillis(20), TimeUnit.MINUTES.toMillis(40), TimeUnit.MINUTES.toMillis(90)
            , TimeUnit.MINUTES.toMillis(120)};

    private static final long maxInterval = TimeUnit.HOURS.toMillis(6);

    public TimeController(long firstOpenWindow) {
        this.firstOpenWindow = firstOpenWindow;
    }

    @Override
    public boolean canRequest(Context context, int executeTimes, long lastExecuteTime) {
        long currentTime = System.currentTimeMillis();
        // first open
        if (lastExecuteTime == 0 && firstOpenWindow > 0) {
            long firstOpenTime = FlowManager.getInstance().getFlowConfig().getFirstOpenTime();
            return (currentTime - firstOpenTime) > firstOpenWindow;
        }
        // Also reached when lastExecuteTime is 0 but the window is off; the interval is then the
        // whole epoch time, so every limit passes.
        long interval = System.currentTimeMillis() - lastExecuteTime;
        // limit time interval
        if (executeTimes < 0) {
            return interval > maxInterval;
        } else if (executeTimes >= retryIntervals.length) {
            // Counts past the end of the table reuse its last gap, e.g. executeTimes 9 needs over
            // 120 minutes.
            return interval > retryIntervals[retryIntervals.length - 1];
        } else {
            return interval > retryIntervals[executeTimes];
        }
    }
}
