package com.renrafen.launcher.allapps;

/**
 * What the drawer's views are told.
 */
public final class DrawerEvents {

    private DrawerEvents() {
    }

    /**
     * A drawer view: it shows the apps of the list it is bound to.
     */
    public interface DrawerCallback {
        void bindApps(AppListData appListData);
    }
}
