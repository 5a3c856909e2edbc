package com.renrafen.launcher.apps;

/**
 * Decides which of the installed launchable activities a query returns.
 */
public class AppQueryFilter {

    private static final AppQueryFilter DEFAULT = new AppQueryFilter();

    /**
     * Accepts every launchable activity.
     */
    public static AppQueryFilter getDefault() {
        return DEFAULT;
    }

    public boolean accept(AppEntry entry) {
        return true;
    }
}
