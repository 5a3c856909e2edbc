package com.renrafen.module.search;

import android.content.Context;
import android.os.Handler;

/**
 * Runs work on the main thread of the given context.
 */
public final class UiThreadExecutor {

    private UiThreadExecutor() {
    }

    public static void post(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }
}
