/*
 * Process-wide holder of two observables, one for battery status and one for charging-screen
 * visibility, which callers update and subscribe to. Creating the single instance also registers
 * the receiver that drives charging events, and stores the device battery capacity in preferences.
 * ChargingController writes through updateBattery and setChargingVisible, and
 * PowerChargingActivity observes both observables.
 */
package com.renrafen.launcher.battery;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.Observer;

public class BatteryMonitor {
    private static volatile BatteryMonitor instance;

    private BatteryStatusObservable batteryStatus;
    private ChargingStateObservable chargingState;

    /**
     * Double-checked locking on the volatile field. Only the first caller's context builds the
     * instance; contexts passed on later calls are ignored.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private BatteryMonitor(Context context) {
        // Runs once per instance, so the receiver is registered once for as long as only
        // getInstance constructs this class.
        PowerChargingReceiver.register(context);
        try {
            // Reads the capacity by reflection on a hidden platform class. Any exception, such as
            // a missing class or method, stores 2000 instead.
            Class cls = Class.forName("com.android.internal.os.PowerProfile");
            Constructor cons = cls.getConstructor(Context.class);
            Object powerProfile = cons.newInstance(context);
            // The invoked method returns a boxed Double, so the value is unboxed to double before
            // it is narrowed to float.
            float batteryCapacity = (float) (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
            ChargingPrefs.savePhoneBatteryCapacity(context.getApplicationContext(), batteryCapacity);
        } catch (Exception e) {
            e.printStackTrace();
            ChargingPrefs.savePhoneBatteryCapacity(context.getApplicationContext(), 2000);
        }

        batteryStatus = new BatteryStatusObservable();
        chargingState = new ChargingStateObservable();
    }

    /**
     * Each setter notifies on its own, so observers run twice: first with the new level and the
     * old plugged value, then with both values new.
     */
    public void updateBattery(int percent, int plugged) {
        batteryStatus.setLevel(percent);
        batteryStatus.setPlugged(plugged);
    }

    public void setChargingVisible(boolean visible) {
        chargingState.setVisible(visible);
    }

    public void addBatteryObserver(Observer observer) {
        batteryStatus.addObserver(observer);
    }

    public void removeBatteryObserver(Observer observer) {
        batteryStatus.deleteObserver(observer);
    }

    public void addChargingObserver(Observer observer) {
        chargingState.addObserver(observer);
    }

    public void removeChargingObserver(Observer observer) {
        chargingState.deleteObserver(observer);
    }
}
