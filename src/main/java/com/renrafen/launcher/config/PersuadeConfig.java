package com.renrafen.launcher.config;

import android.content.Context;

/**
 * Remote switches of the persuade (set as default home) window.
 */
public class PersuadeConfig {

    /**
     * Whether the animated "inadvertently" persuade layout may be shown; off unless the remote
     * configuration turns it on.
     */
    public static boolean isInadvertentEnabled(Context context) {
        return RemoteConfig.getConfig().getBoolean("persuade_inadvertent_enabled");
    }
}
