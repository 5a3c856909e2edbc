package com.renrafen.launcher.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Turns the phone's call state into the call broadcasts PowerChargingReceiver listens to: a ringing
 * call dismisses the charging screen, the end of a call shows it again.
 */
public class CallStateReceiver extends BroadcastReceiver {

    /**
     * Registered in code, beside the charging receiver.
     */
    public static void register(Context context) {
        context.registerReceiver(new CallStateReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            context.sendBroadcast(new Intent("call_coming_charging_view_dismiss").setPackage(context.getPackageName()));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.sendBroadcast(new Intent("call_idle_charging_view_reshow").setPackage(context.getPackageName()));
        }
    }
}
