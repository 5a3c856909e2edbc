/*
 * Keeps one process-wide registry of screen status listeners. Creating it registers ScreenReceiver
 * once, using the Context from the first getInstance call; Context arguments to later calls are
 * ignored.
 */
package com.renrafen.lib.screen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ScreenStatusManager {
    private static volatile ScreenStatusManager instance;
    private List<OnScreenStatusListener> listeners = new ArrayList<>();

    public static final ScreenStatusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenStatusManager.class) {
                if (instance == null) {
                    instance = new ScreenStatusManager(context);
                }
            }
        }
        return instance;
    }

    private ScreenStatusManager(Context context) {
        ScreenReceiver.register(context);
    }

    /**
     * Null listeners are skipped, and so are listeners already present by equals, so each listener
     * appears at most once.
     */
    public synchronized void addListener(OnScreenStatusListener l) {
        if (l == null) return;
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Returns the live list field itself, not a copy.
     */
    public List<OnScreenStatusListener> getListeners() {
        return listeners;
    }
}
