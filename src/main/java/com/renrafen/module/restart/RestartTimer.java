/*
 * Stores a restart timestamp in a private preference table and reports, once, how long ago it was.
 * getElapsedSinceRestart resets the stored mark to 0 after reading it, so a second call returns
 * null until markRestart runs again.
 */
package com.renrafen.module.restart;

import android.content.Context;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

/**
 * Clock before and after restarting
 */
public class RestartTimer extends AbsConfigSharedPreference {
    public RestartTimer(Context context) {
        super(context);
    }

    @Override
    protected String getTabName(Context context) {
        return "launcher_restart_time";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    public synchronized void markRestart(Context context) {
        setConfig(context, "RESTART_KEY", System.currentTimeMillis());
    }

    public synchronized String getElapsedSinceRestart(Context context) {
        // A value of 0 means no restart has been marked.
        long restartTime = getConfig(context, "RESTART_KEY", 0L);
        if (restartTime > 0L) {
            long elapsed = System.currentTimeMillis() - restartTime;
            if (elapsed > 0L) {
                setConfig(context, "RESTART_KEY", 0L);
                // For 2500 ms elapsed this returns "2+". For 400 ms it returns "<1".
                return elapsed < 1000L ? "<1" : elapsed / 1000L + "+";
            }
        }
        return null;
    }
}
