/*
 * Shows a loading dialog the user can't cancel, and closes itself when a finish broadcast comes
 * from another process or after seven seconds. sendFinishBroadcast sends the finish action to this
 * app's package, tagged with the sender's process id, and FinishReceiver finishes the activity
 * only when that id differs from its own. handleIntent runs for the first intent and each later
 * one, showing the dialog unless the intent carries an older timestamp than one already handled.
 * Both finish and onDestroy unregister the receiver, and onDestroy also drops pending handler
 * work.
 */
package com.renrafen.module.loading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.renrafen.launcher.dialog.LoadingDialog;
import com.renrafen.launcher.lib.R;

import java.lang.ref.WeakReference;

public class LoadingActivity extends Activity {
    private LoadingDialog restartDialog;
    /**
     * Latest EXTRA_TIME seen by any instance in this process; intents stamped earlier are ignored.
     */
    private static long lastTime = 0L;
    /**
     * Set only by an instance created while it is still null.
     */
    private static WeakReference<LoadingActivity> instance;
    private UiHandler handler;
    private FinishReceiver finishReceiver;

    public static synchronized void sendFinishBroadcast(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            Intent intent = new Intent("com.launcher.action.FINISH_LOADING");
            intent.setPackage(app.getPackageName());
            // Receivers compare this pid with their own, so a LoadingActivity in the sending
            // process ignores the broadcast.
            intent.putExtra("EXTRA_PROCESS", android.os.Process.myPid());
            app.sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_restart);
        // Created on the main thread, so the posted registration and the timeout run on the main
        // looper.
        handler = new LoadingActivity.UiHandler();

        if (instance == null) {
            instance = new WeakReference<LoadingActivity>(this);
        }

        this.handleIntent(this.getIntent());
        this.finishReceiver = new FinishReceiver(this);
        // Registration is posted, so it runs after onCreate returns; the permission argument means
        // only senders holding that permission reach the receiver.
        handler.post(() -> {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.launcher.action.FINISH_LOADING");
                LoadingActivity.this.registerReceiver(LoadingActivity.this.finishReceiver, intentFilter, LoadingActivity.this.getResources().getString(R.string.receive_launch_broadcasts_permission), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Close the loading screen on its own after a timeout
        handler.postDelayed(this::finish, 7000L);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    synchronized private void handleIntent(Intent intent) {
        // A missing EXTRA_TIME reads as 0, which passes only while lastTime is still 0. Example:
        // after an intent stamped 100, one stamped 90 is ignored, while 100 or 150 is handled.
        if (intent != null && lastTime <= intent.getLongExtra("EXTRA_TIME", 0L)) {
            lastTime = intent.getLongExtra("EXTRA_TIME", 0L);
            if (!this.isFinishing()) {
                String tip = intent.getStringExtra("EXTRA_INFO");
                if (TextUtils.isEmpty(tip)) {
                    tip = this.getString(R.string.restart_home_screen);
                }

                // The dialog is built once with the first accepted tip; later intents show it
                // again without changing its message.
                if (this.restartDialog == null) {
                    this.restartDialog = LoadingDialog.create(this).setMessage(tip);
                    this.restartDialog.setCanceledOnTouchOutside(false);
                    this.restartDialog.setCancelable(false);
                }

                try {
                    this.restartDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void finish() {
        // finish and onDestroy both unregister, so the second call throws
        // IllegalArgumentException, which is printed and ignored; the same happens when finish
        // runs before the posted registration.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the posted registration and the seven-second finish so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (this.restartDialog != null && this.restartDialog.isShowing()) {
            try {
                this.restartDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private final static class UiHandler extends Handler {
    }

    private static class FinishReceiver extends BroadcastReceiver {
        /**
         * Weak, so the receiver doesn't keep a finished activity alive.
         */
        private WeakReference<LoadingActivity> activityRef;

        public FinishReceiver(LoadingActivity activity) {
            if (activity != null) {
                this.activityRef = new WeakReference<LoadingActivity>(activity);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A broadcast without the extra reads as pid 0, which differs from this process's
                // id, so it finishes the activity.
                final int process = intent.getIntExtra("EXTRA_PROCESS", 0);
                // Only finish when the broadcast comes from another process
                if (process != android.os.Process.myPid()) {
                    if (this.activityRef != null) {
                        LoadingActivity activity = this.activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                }
            }
        }
    }
}
