/*
 * Observable charging-screen visibility. Every setVisible call notifies observers, even when the
 * value has not changed.
 */
package com.renrafen.launcher.battery;

import java.util.Observable;

public class ChargingStateObservable extends Observable {
    private boolean visible = false;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setChanged();
        notifyObservers();
    }
}
