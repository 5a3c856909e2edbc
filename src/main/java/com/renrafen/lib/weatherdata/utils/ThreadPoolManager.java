package com.renrafen.lib.weatherdata.utils;

import com.renrafen.lib.systemcleaner.util.ThreadUtil;

/**
 * Runs the SDK's background work on the shared thread pool.
 */
public class ThreadPoolManager {

    public static void runThread(Runnable runnable) {
        ThreadUtil.execute(runnable);
    }
}
