/*
 * Holds a countdown level, -1 at first, and notifies observers on every set, even with an
 * unchanged value.
 */
package com.renrafen.launcher.bluray;

import java.util.Observable;

public class LightLevelObservable extends Observable {
    private int level = -1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int i) {
        this.level = i;
        setChanged();
        notifyObservers();
    }
}
