package com.cydetro.compat.web.core;

/**
 * The host's lifecycle calls that a web view follows.
 */
public interface LifecycleCallback {
    void onPause();
    void onResume();
}
