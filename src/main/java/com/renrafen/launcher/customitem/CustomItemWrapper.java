/*
 * Wraps a CustomItemInfo as a cell item, copying its four span values once at construction and
 * fixing the item type to 6.
 */
package com.renrafen.launcher.customitem;

import com.renrafen.launcher.CellItemInfo;

public class CustomItemWrapper extends CellItemInfo {
    public CustomItemInfo itemInfo;

    public CustomItemWrapper(CustomItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        itemType = 6;
        minSpanX = itemInfo.minSpanX;
        minSpanY = itemInfo.minSpanY;
        spanX = itemInfo.spanX;
        spanY = itemInfo.spanY;
    }
}
