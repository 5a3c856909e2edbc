package com.renrafen.launcher.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.renrafen.launcher.AppEntry;

/**
 * An activity of the widgets panel that makes a shortcut (ACTION_CREATE_SHORTCUT); its shortcut
 * takes one cell.
 */
public class WidgetShortcutInfo extends AppEntry {

    public final ActivityInfo activityInfo;

    public WidgetShortcutInfo(Context context, ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        itemType = ITEM_TYPE_SHORTCUT;
        title = activityInfo.loadLabel(context.getPackageManager());
    }
}
