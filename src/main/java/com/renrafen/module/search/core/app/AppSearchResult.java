/*
 * An app search hit that carries the package name and the launcher AppEntry behind it. Equality
 * and hash code use only the package name, so two entries from one package count as one result.
 * AppSearchProvider relies on this to drop duplicates across matchers.
 */
package com.renrafen.module.search.core.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.module.search.results.SearchItem;

public class AppSearchResult extends SearchItem {
    private String packageName;
    private AppEntry launcherItem;
    public AppSearchResult(int provider, CharSequence title, CharSequence titleHigh, CharSequence summary, CharSequence summaryHigh, Drawable icon,
            String packageName, AppEntry launcherItem) {
        super(provider, title, titleHigh, summary, summaryHigh, icon);
        this.packageName = packageName;
        this.launcherItem = launcherItem;
    }

    public AppEntry getLauncherItem() {
        return launcherItem;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof AppSearchResult)) {
            return false;
        }
        return TextUtils.equals(((AppSearchResult) obj).packageName, packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Returns null when no AppEntry was given. Otherwise it builds a MAIN/LAUNCHER intent for the
     * entry's component, with NEW_TASK so it can be started from a non-activity context.
     */
    public Intent createLaunchIntent(Context context) {
        Intent launchIntent =null;
        if(launcherItem != null){
            launchIntent =new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(launcherItem.getComponentName());
        }
        return launchIntent;
    }
}
