/*
 * Two-state machine that decides when the charging screen opens and when it hides.
 * PowerChargingReceiver feeds it power and call events plus battery readings. On entering the
 * charging state it starts PowerChargingActivity; on leaving it, it hides the screen through
 * BatteryMonitor.
 */
package com.renrafen.launcher.battery;

import android.content.Context;
import android.content.Intent;

public class ChargingController {

    static final int EVENT_POWER_CONNECTED = 4;
    static final int EVENT_POWER_DISCONNECTED = 5;
    static final int EVENT_CALL_COMING = 8;
    static final int EVENT_CALL_ENDED = 7;


    private int state = STATE_IDLE;
    static final int STATE_IDLE = 2;
    static final int STATE_CHARGING = 1;

    /**
     * Last reading passed to updateBatteryStatus, replayed to BatteryMonitor whenever the screen
     * opens.
     */
    private int savedLevel = 0;
    private int savedPlugged = 0;

    private boolean powerConnected = false;

    /**
     * powerConnected is updated after the transition check, so a call-ended event is judged only
     * by earlier connect and disconnect events. The early return for a dismissed day also skips
     * that update.
     */
    void handleEvent(Context context, int event) {
        if (state == STATE_IDLE && (event == EVENT_POWER_CONNECTED || (event == EVENT_CALL_ENDED && powerConnected))) {
            // 空闲的时候充电，或, 空闲的时候电话结束
            if (!ChargingPrefs.shouldShowToday(context.getApplicationContext())) {
                // 如果今天点了已不显示，则不再显示
                return;
            }
            state = STATE_CHARGING;
            Intent intent = new Intent(context.getApplicationContext(), PowerChargingActivity.class);
            // Needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            updateBatteryStatus(context, savedLevel, savedPlugged);
        } else if (state == STATE_CHARGING && (event == EVENT_POWER_DISCONNECTED || event == EVENT_CALL_COMING)) {
            // 充电的时候取消充电， 或者来电话
            BatteryMonitor.getInstance(context).setChargingVisible(false);
            state = STATE_IDLE;
        }
        // Tracked in every state, so a call ending while plugged in can reopen the screen.
        if (event == EVENT_POWER_CONNECTED) {
            powerConnected = true;
        } else if (event == EVENT_POWER_DISCONNECTED) {
            powerConnected = false;
        }
    }

    void updateBatteryStatus(Context context, int level, int plugged) {
        savedLevel = level;
        savedPlugged = plugged;
        BatteryMonitor.getInstance(context).updateBattery(level, plugged);
    }
}
