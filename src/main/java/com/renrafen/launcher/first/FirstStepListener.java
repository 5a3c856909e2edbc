/*
 * Callback through which the first-run fragments report the next step number to their host.
 */
package com.renrafen.launcher.first;

public interface FirstStepListener {
    void onStepChanged(int nextStep);
}
