package com.renrafen.launcher;

/**
 * Something that takes cells on a CellLayout: its kind and how many cells it spans.
 */
public class CellItemInfo {

    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;

    public int itemType;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
}
