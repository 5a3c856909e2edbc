package com.renrafen.launcher.resolverhelper;

/**
 * Told when a floating tip is hidden.
 */
public interface DismissListener {
    void onDismiss();
}
