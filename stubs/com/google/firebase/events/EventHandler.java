/*
 * Replacement for firebase-common's EventHandler (not served by a registry).
 */
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<? extends T> event);
}
