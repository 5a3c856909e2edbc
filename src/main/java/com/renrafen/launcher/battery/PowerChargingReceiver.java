/*
 * Receives power, battery and two call-related broadcasts and forwards them to a shared
 * ChargingController, as event codes or as battery readings. register is called while
 * BatteryMonitor is being created. Broadcasts that arrive while no controller exists are dropped.
 */
package com.renrafen.launcher.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerChargingReceiver extends BroadcastReceiver {

    private static ChargingController controller;

    /**
     * Each call registers another receiver instance and replaces the static controller, so any
     * state held by the previous controller is lost.
     */
    static synchronized void register(Context context) {
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            mFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            // Custom app actions; they map to the call-coming and call-ended events below.
            mFilter.addAction("call_coming_charging_view_dismiss");
            mFilter.addAction("call_idle_charging_view_reshow");

            PowerChargingReceiver receiver = new PowerChargingReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so the latest battery intent is delivered to this
            // receiver soon after registration.
            context.registerReceiver(receiver, mFilter);
            // Created only after registration succeeds. If registerReceiver throws on the first
            // call, controller stays null and onReceive ignores every broadcast.
            controller = new ChargingController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || controller == null || intent.getAction() == null) {
            return;
        }
        // Connect and disconnect events drive the state machine. Battery changes only update the
        // saved reading and the observers.
        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            controller.handleEvent(context, ChargingController.EVENT_POWER_CONNECTED);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            controller.handleEvent(context, ChargingController.EVENT_POWER_DISCONNECTED);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // A missing plugged extra reads as BATTERY_PLUGGED_AC, so the estimate uses the non-USB
            // speed.
            controller.updateBatteryStatus(context, intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,BatteryManager.BATTERY_PLUGGED_AC));
        } else if (intent.getAction().equals("call_coming_charging_view_dismiss")) {
            controller.handleEvent(context, ChargingController.EVENT_CALL_COMING);
        } else if (intent.getAction().equals("call_idle_charging_view_reshow")) {
            controller.handleEvent(context, ChargingController.EVENT_CALL_ENDED);
        }
    }
}
