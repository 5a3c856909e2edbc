/*
 * Callbacks for a page-load progress view: start, setProgress, finish, reset.
 */
package com.cydetro.compat.web.core.useage;

public interface ProgressIndicator {
    void start();
    void finish();
    void reset();
    void setProgress(int newProgress);
}
