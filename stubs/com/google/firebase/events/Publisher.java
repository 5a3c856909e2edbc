/*
 * Replacement for firebase-common's Publisher (not served by a registry).
 */
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
