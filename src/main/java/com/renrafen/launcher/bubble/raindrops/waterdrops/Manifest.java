/*
 * Holds permission name strings as constants in a nested class, so code refers to them as
 * Manifest.permission.NAME. One uses the com.android.launcher prefix, and the other four share the
 * skin launcher's own prefix.
 */
package com.renrafen.launcher.bubble.raindrops.waterdrops;

/**
 * Declares the manifest permission names for your skin.
 */
public final class Manifest {
    public static final class permission {
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String RECEIVE_LAUNCH_BROADCASTS = "com.renrafen.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";
        public static final String RECEIVE_FIRST_LOAD_BROADCAST = "com.renrafen.launcher.permission.RECEIVE_FIRST_LOAD_BROADCAST";
        public static final String READ_SETTINGS = "com.renrafen.launcher.permission.READ_SETTINGS";
        public static final String WRITE_SETTINGS = "com.renrafen.launcher.permission.WRITE_SETTINGS";
    }
}
