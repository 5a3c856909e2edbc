/*
 * Base for activities that can all be closed at once by a local broadcast. Each instance registers
 * its own receiver in onCreate and unregisters it in onDestroy. sendCloseBroadcast sends the close
 * action, and every instance still registered at that moment finishes itself unless it is already
 * finishing.
 */
package com.renrafen.launcher.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class BaseOtherTaskActivity extends AppCompatActivity {

    /**
     * The broadcast stays inside this app's process and reaches the receiver of every live
     * instance of this class or its subclasses.
     */
    public static void sendCloseBroadcast(Context context) {
        Intent intent = new Intent("ACTION_CLOSE_ACTIVITY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Kept so that onDestroy unregisters the same receiver object that onCreate registered.
     */
    private CloseBroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CLOSE_ACTIVITY");
        // The receiver holds this activity only through a weak reference, so the registration
        // alone does not keep a destroyed activity reachable.
        closeReceiver = new CloseBroadcastReceiver(this);
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class CloseBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<android.app.Activity> activityRef;

        public CloseBroadcastReceiver(android.app.Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals("ACTION_CLOSE_ACTIVITY", intent.getAction())) {

                    // The reference is null once the activity has been collected. Activities that
                    // are already finishing are skipped, so finish is not requested a second time.
                    android.app.Activity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.finish();
                }
            }
        }
    }
}
