/*
 * Holds the data for one custom cell item: the provider name that selects its view, a display type
 * and a removable flag, on top of the entry fields it inherits.
 */
package com.renrafen.launcher.customitem;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.AppEntry;

public class CustomItemInfo extends AppEntry {

    private String providerName = "";

    public int displayType = 0;

    public boolean removable = false;

    protected CustomItemInfo() {
        // Every custom item is stored with item type 6, the same value CustomItemWrapper sets.
        itemType = 6;
    }

    @Override
    public void writeToValues(
            Context context, ContentValues values) {
        super.writeToValues(context, values);
        // The provider name is written only when non-empty, leaving the column to whatever
        // super.writeToValues put there.
        if (!TextUtils.isEmpty(providerName)) {
            values.put("appWidgetProvider", providerName);
        }
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
