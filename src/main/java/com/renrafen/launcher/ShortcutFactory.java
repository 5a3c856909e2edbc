package com.renrafen.launcher;

import android.content.Context;

/**
 * Makes home-screen items.
 */
public class ShortcutFactory {

    /**
     * The home-screen item that starts the installed activity.
     */
    public static AppEntry create(com.renrafen.launcher.apps.AppEntry activity, Context context) {
        return new AppItemInfo(context, activity, activity.getUser(), DeviceProfileHolder.getInstance().getIconCache());
    }
}
