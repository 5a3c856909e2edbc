/*
 * Callbacks fired when the persuade view is closed or set as default.
 */
package com.renrafen.launcher.resolverhelper.permission;

public interface PersuadeActionListener {
    void onClose();

    void onSetAsDefault();
}
