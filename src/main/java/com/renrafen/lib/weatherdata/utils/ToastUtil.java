/*
 * Shows short messages through one shared Toast that is reused between calls. Each showToast
 * either creates the toast or swaps its text, then restarts a 2000 ms timer whose runnable cancels
 * and clears it, so rapid calls update one toast instead of stacking new ones.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    private static Toast mToast;

    private static final Object OBJECT = new Object();

    private static Handler mHandler = new Handler();

    /**
     * Cancels and drops the shared toast, so the next showToast builds a fresh one.
     */
    private static Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (OBJECT) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = null;
            }
        }
    };

    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }

    public static void showToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            // Removing the pending hide first makes the 2000 ms window restart from this call.
            mHandler.removeCallbacks(hideToastRunnable);
            synchronized (OBJECT) {
                if (mToast == null) {
                    // A null context only matters when no toast exists yet; an existing toast is
                    // reused even then.
                    if (null == context) {
                        return;
                    }
                    mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
            }
            //自己控制时间
            mHandler.postDelayed(hideToastRunnable, 2000);
            mToast.show();
        }
    }

    /**
     * Drops the reference without cancelling the toast; a hide already posted still runs and then
     * finds nothing to cancel.
     */
    public static void destroy() {
        synchronized (OBJECT) {
            mToast = null;
        }
    }
}
