/*
 * Process-wide dispatcher that fans each event out to registered AbsEventAble back ends, one per
 * simple class name. register gives each new class a distinct single-bit flag. Each send overload
 * takes a flags mask that chooses which back ends receive the event; the overloads without a mask
 * pass Integer.MAX_VALUE. A read-write lock lets sends and lifecycle calls run together, while
 * register holds the write lock to change the map.
 */
package com.renrafen.lib.statistical;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StatisticalManager {
    private static volatile StatisticalManager instance;

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Next single-bit flag to hand out, doubled after each allocation: 1, 2, 4, 8 and so on.
     */
    private int nextFlag = 1;

    private Map<String, AbsEventAble> ablesByName = new HashMap<>();

    private StatisticalManager() {
    }

    public static StatisticalManager getInstance() {
        if (instance == null) {
            synchronized (StatisticalManager.class) {
                if (instance == null) {
                    instance = new StatisticalManager();
                }
            }
        }
        return instance;
    }

    public void send(Context context, String event) {
        // Integer.MAX_VALUE has bits 0 to 30 set, so it matches any back end whose flag is one of
        // those bits.
        send(context, Integer.MAX_VALUE, event);
    }

    public void send(Context context, int flags, String event) {
        lock.readLock().lock();
        // Null or empty event names are dropped here before any back end sees them.
        if (!TextUtils.isEmpty(event)) {
            Set<Map.Entry<String, AbsEventAble>> set = ablesByName.entrySet();
            Iterator<Map.Entry<String, AbsEventAble>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AbsEventAble> entry = iterator.next();
                AbsEventAble entryValue = entry.getValue();
                if (entryValue != null && entryValue.matchesFlags(flags)) {
                    entryValue.send(context, event);
                }
            }
        }
        lock.readLock().unlock();

    }

    public void send(Context context, String event, String detailValue) {
        send(context, Integer.MAX_VALUE, event, detailValue);
    }

    public void send(Context context, int flags, String event, String detailValue) {
        lock.readLock().lock();
        if (!TextUtils.isEmpty(event)) {
            for (Map.Entry<String, AbsEventAble> entry : ablesByName.entrySet()) {
                AbsEventAble entryValue = entry.getValue();
                if (entryValue != null && entryValue.matchesFlags(flags)) {
                    entryValue.send(context, event, detailValue);
                }
            }
        }
        lock.readLock().unlock();
    }

    public void send(Context context, String event, Map<String, String> map) {
        send(context, Integer.MAX_VALUE, event, map);
    }

    public void send(Context context, int flags, String event, Map<String, String> map) {
        lock.readLock().lock();
        if (!TextUtils.isEmpty(event)) {
            Set<Map.Entry<String, AbsEventAble>> set = ablesByName.entrySet();
            Iterator<Map.Entry<String, AbsEventAble>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AbsEventAble> entry = iterator.next();
                AbsEventAble entryValue = entry.getValue();
                if (entryValue != null && entryValue.matchesFlags(flags)) {
                    entryValue.send(context, event, map);
                }
            }
        }
        lock.readLock().unlock();
    }

    /**
     * Back ends are keyed by getClass().getSimpleName(). Registering a second instance of a class
     * replaces the first and inherits its flag, so existing flag masks keep reaching it. A null
     * argument returns false and changes nothing.
     */
    public synchronized boolean register(AbsEventAble eventAble) {
        lock.writeLock().lock();
        if (eventAble == null) {
            lock.writeLock().unlock();
            return false;
        }
        if (ablesByName.containsKey(eventAble.getClass().getSimpleName())) {
            AbsEventAble oldEvent = ablesByName.get(eventAble.getClass().getSimpleName());
            if (oldEvent != null) {
                eventAble.setFlags(oldEvent.getFlags());
            } else {
                eventAble.setFlags(allocateFlag());
            }
            ablesByName.put(eventAble.getClass().getSimpleName(), eventAble);
            lock.writeLock().unlock();
            return true;
        } else {
            eventAble.setFlags(allocateFlag());
            ablesByName.put(eventAble.getClass().getSimpleName(), eventAble);
            lock.writeLock().unlock();
            return true;
        }
    }

    /**
     * Called only under the write lock in register. The 32nd allocation returns 1<<31, which
     * Integer.MAX_VALUE does not include. Later calls return 0, which matchesFlags accepts for any
     * mask since 0&x is 0.
     */
    private final int allocateFlag() {
        int result = nextFlag;
        nextFlag <<= 1;
        return result;
    }

    /**
     * Passes the Activity to every registered back end as its Context. This runs under the read
     * lock, so register cannot change the map during iteration.
     */
    public void onPause(Activity activity) {
        lock.readLock().lock();
        for (Map.Entry<String, AbsEventAble> entry : ablesByName.entrySet()) {
            AbsEventAble entryValue = entry.getValue();
            if (entryValue != null) {
                entryValue.onPause(activity);
            }
        }
        lock.readLock().unlock();
    }

    public void onResume(Activity activity) {
        lock.readLock().lock();
        for (Map.Entry<String, AbsEventAble> entry : ablesByName.entrySet()) {
            AbsEventAble entryValue = entry.getValue();
            if (entryValue != null) {
                entryValue.onResume(activity);
            }
        }
        lock.readLock().unlock();
    }
}
