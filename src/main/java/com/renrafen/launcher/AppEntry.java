package com.renrafen.launcher;

import android.content.ContentValues;
import android.content.Context;

/**
 * An item of the home screen: where it lies (the hotseat or a workspace page, and its cell) and
 * its title.
 */
public class AppEntry extends CellItemInfo {

    public static final int CONTAINER_DESKTOP = -100;
    public static final int CONTAINER_HOTSEAT = -101;

    public int container = CONTAINER_DESKTOP;
    public int screenId;
    public int cellX = -1;
    public int cellY = -1;
    public CharSequence title;

    public void writeToValues(Context context, ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("title", title == null ? null : title.toString());
    }
}
