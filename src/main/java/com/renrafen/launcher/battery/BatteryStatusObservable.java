/*
 * Observable battery level and plug state. Both are -1 until first set, and each setter marks the
 * object changed and notifies observers immediately.
 */
package com.renrafen.launcher.battery;

import java.util.Observable;

public class BatteryStatusObservable extends Observable {

    private int level = -1;
    private int plugged = -1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        setChanged();
        notifyObservers();
    }

    public int getPlugged() {
        return plugged;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
        setChanged();
        notifyObservers();
    }
}
