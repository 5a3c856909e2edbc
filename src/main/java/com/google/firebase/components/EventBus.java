package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * An event bus
 */
class EventBus implements Subscriber, Publisher {
    // map event-class to the current handlers and the executor each one runs on
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
            subscribersByType = new HashMap();
    /**
     * A non-null queue means the bus is still initializing and publish() only collects events;
     * flushPendingEvents() sets it to null for good, after which events are dispatched at once.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    /**
     * Publish an event to all registrants of its class.
     */
    public void publish(Event<?> event) {
        // Null events are rejected before taking the lock, so a null never reaches the pending
        // queue.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;  // as we are in initialization mode, don't dispatch yet
            }
        }

        // Handlers are dispatched outside the lock. The entry set is a live ConcurrentHashMap
        // view, so a concurrent subscribe() cannot throw here, and a handler added during the loop
        // may or may not be reached.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            entry.getValue().execute(() -> entry.getKey().handle(event));
        }
    }

    /**
     * Locked because subscribersByType is a plain HashMap that subscribe() mutates.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> e) {
        Map<EventHandler<Object>, Executor> subscribers = subscribersByType.get(e.getType());
        return subscribers == null
                ? Collections.emptySet()
                : subscribers.entrySet();
    }

    /**
     * Synchronously initialize the EventBus. If called in hard-dependency order, can ensure that
     * events published during init are all delivered.
     */
    final void flushPendingEvents() {
        // The queue is swapped out under the lock and replayed outside it. Events are replayed in
        // publish order, and a second call does nothing.
        Queue<Event<?>> events = null;
        synchronized (this) {
            if (pendingEvents != null) {
                events = pendingEvents;
                pendingEvents = null;
            }
        }
        if (events != null) {
            for (Event<?> e : events) {
                publish(e);
            }
        }
    }

    /**
     * Register the handler to receive events of the given type. This handler will be called using
     * the provided executor each time that an event of the given type is published.
     */
    @Override
    public synchronized <T> void subscribe(
            Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);


        // The map is keyed by handler, so subscribing the same handler twice keeps one entry with
        // the latest executor.
        if (!subscribersByType.containsKey(type)) {
            subscribersByType.put(type, new ConcurrentHashMap<>());
        }
        subscribersByType.get(type).put((EventHandler<Object>) handler, executor);
    }

    /**
     * Register the handler to receive events of the given type. This handler will be called using
     * the default executor each time that an event of the given type is published.
     */
    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Uses the executor given to the constructor.
        subscribe(type, defaultExecutor, handler);
    }
}
