/*
 * Checks the charging card. A power-connected broadcast opens PowerChargingActivity with the
 * battery level and the time to full, dismissing it from its menu stops it opening again that day,
 * and a ringing call closes it while the call's end opens it again. Each test first clears the
 * powerbattery preferences so a dismissal saved earlier cannot hide the card, then sends a sticky
 * battery-changed broadcast that serves as the current level.
 */
package com.renrafen.launcher.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

    @Test
    public void onPowerConnectedTheChargingCardShowsTheLevelAndTimeToFullUntilDismissedForToday() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("powerbattery", Context.MODE_PRIVATE).edit().clear().commit();
        // The broadcast is sticky, so any later registration for battery changes gets this intent
        // straight away, with level 40 and AC power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcasts are delivered on the main looper. Idling it delivers the connect and lets the
        // card start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerChargingActivity.class.getName(), card.getComponent().getClassName());

        PowerChargingActivity screen = Robolectric.buildActivity(PowerChargingActivity.class, card).setup().get();
        // Two seconds of looper time let the screen fill in its level and its estimate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 40 % charged, 60 % is left. That is 1800 of 3000 mAh, which at 11 mAh a minute takes
        // 163.6 minutes and is shown as 2h 43m.
        assertEquals("40%", ((TextView) screen.findViewById(R.id.power_tv_charging_txt)).getText().toString());
        // 60 % of 3000 mAh at 11 mAh a minute
        assertEquals("2h 43m", ((TextView) screen.findViewById(R.id.power_tv_charging_full_time)).getText().toString());

        // The more button opens a popup whose button dismisses the card for today and finishes the
        // screen.
        screen.findViewById(R.id.power_charge_more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_up_btn).performClick();
        assertTrue(screen.isFinishing());

        // Unplugging and plugging in again on the same day must start nothing, because the
        // dismissal is stored for today.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not again today", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRingingCallHidesTheChargingScreenAndItsEndShowsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("powerbattery", Context.MODE_PRIVATE).edit().clear().commit();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        PowerChargingActivity screen = Robolectric.buildActivity(PowerChargingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // A phone state change to ringing must finish the charging screen. A later change to idle
        // starts it again, which shows up as the next started activity.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PowerChargingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
