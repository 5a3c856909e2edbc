/*
 * Runs work on a shared fixed pool of 30 threads, or hands it to the main thread through a handler
 * bound to the main looper.
 */
package com.renrafen.lib.systemcleaner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于处理多线程
 */
public class ThreadUtil {

    private static final ExecutorService executor = Executors.newFixedThreadPool(30);

    private static final InnerHandler mainHandler = new InnerHandler();

    private static final class InnerHandler extends Handler {
        public InnerHandler() {
            super(Looper.getMainLooper());
        }
    }

    public static final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static final void runOnMainThread(Context mContext, Runnable runnable) {
        if(runnable != null) {
            // Off the main thread the runnable is posted, and dropped if the context is an
            // Activity that is finishing. On the main thread it runs at once, without that check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // 传入的Activity正在结束时不再回调
                if (mContext == null
                        || !(mContext instanceof Activity)
                        || !((Activity)mContext).isFinishing()) {
                    mainHandler.post(runnable);
                }
            } else {
                runnable.run();
            }
        }
    }
}
