/*
 * Replacement for firebase-common's Event (not served by a registry): a typed payload, as the project's
 * EventBus publishes it.
 */
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
