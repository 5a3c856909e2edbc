/*
 * Background task that calls shouldScan on an AbsOptimizable and posts the boolean to
 * result.onSuccess, then onComplete, on the main thread. All three fields must be set before run,
 * and nothing here sets them. shouldScan may scan synchronously, so this task belongs on a worker
 * thread.
 */
package com.renrafen.lib.systemcleaner.interf;

import android.app.Activity;
import android.content.Context;

import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

class RecentCheckRunnable implements Runnable {
    AbsOptimizable optimizable;
    Context context;
    IDataResult result;

    @Override
    public void run() {
        final boolean recent = optimizable.shouldScan(context);
        if (ContextCheckUtil.isValid(context)) {
            ThreadUtil.runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    if (ContextCheckUtil.isValid(context)) {
                        result.onSuccess(context, recent);
                    }
                }
            });
            if (ContextCheckUtil.isValid(context)) {
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.isValid(context)) {
                            // onComplete is withheld while an Activity context is finishing, even
                            // if onSuccess was delivered.
                            if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
                                result.onComplete(context);
                            }
                        }
                    }
                });
            }
        }
    }
}
