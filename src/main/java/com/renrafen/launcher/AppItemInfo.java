package com.renrafen.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;

/**
 * An installed app as the home screen and the drawer show it: its title and icon from the
 * IconCache and the intent that starts it.
 */
public class AppItemInfo extends AppEntry {

    public ComponentName componentName;
    public UserHandle user;
    public Intent intent;
    public Bitmap iconBitmap;
    /**
     * Where the app was started from, for the statistics ("drawer", "search_d", ...).
     */
    public String launchSource;
    public boolean selected;

    public AppItemInfo(Context context, com.renrafen.launcher.apps.AppEntry entry, UserHandle user, IconCache iconCache) {
        this.componentName = entry.getComponentName();
        this.user = user;
        this.itemType = ITEM_TYPE_APPLICATION;
        this.intent = makeLaunchIntent(componentName);
        iconCache.getTitleAndIcon(this, entry);
    }

    /**
     * A shortcut another app asked for: its title, icon and the intent it starts.
     */
    public AppItemInfo(CharSequence title, Intent intent, Bitmap icon) {
        this.title = title;
        this.intent = intent;
        this.iconBitmap = icon;
        this.componentName = intent.getComponent();
        this.itemType = ITEM_TYPE_SHORTCUT;
    }

    public static Intent makeLaunchIntent(ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
