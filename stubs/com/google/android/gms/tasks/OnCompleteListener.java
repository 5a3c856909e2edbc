/*
 * Replacement for Play services' OnCompleteListener (not served by a registry).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
