/*
 * Groups installed app widget providers and shortcut-creating activities by package, then orders
 * the packages by their display label. load fills it in one pass. add makes a group the first time
 * a package appears, reads its label once, and appends items in arrival order, so a package's
 * widgets come before its shortcut activities. The index getters read through the sorted packages
 * list, so one index names the same package for both label and items.
 */
package com.renrafen.launcher.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.DeviceProfile;
import com.renrafen.launcher.widget.WidgetInfo;
import com.renrafen.launcher.widget.WidgetShortcutInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's widgets and the activities that make shortcuts, by package, the packages sorted
 * by their label.
 */
public class WidgetList {

    /**
     * Only this list gets sorted; the two maps keep insertion order and are reached through it by
     * package name.
     */
    private final List<String> packages = new ArrayList<>();
    private final Map<String, CharSequence> labels = new LinkedHashMap<>();
    private final Map<String, List<AppEntry>> items = new LinkedHashMap<>();

    /**
     * Reads the installed widget providers and shortcut activities.
     */
    public static WidgetList load(Context context, DeviceProfile profile) {
        WidgetList list = new WidgetList();
        PackageManager pm = context.getPackageManager();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            list.add(pm, info.provider.getPackageName(), new WidgetInfo(context, info, profile));
        }
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            list.add(pm, info.activityInfo.packageName, new WidgetShortcutInfo(context, info.activityInfo));
        }
        // Collator compares by the default locale's rules rather than by raw char codes.
        final Collator collator = Collator.getInstance();
        // String.valueOf would turn a missing label into the text null, but add stores a label for
        // every package it lists.
        Collections.sort(list.packages, (a, b) -> collator.compare(String.valueOf(list.labels.get(a)),
                String.valueOf(list.labels.get(b))));
        return list;
    }

    private void add(PackageManager pm, String packageName, AppEntry item) {
        List<AppEntry> packageItems = items.get(packageName);
        if (packageItems == null) {
            packageItems = new ArrayList<>();
            items.put(packageName, packageItems);
            packages.add(packageName);
            // When the package lookup fails, the raw package name is kept as the label and still
            // sorts with the rest.
            CharSequence label = packageName;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                label = appInfo.loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // The package name stands for its label.
            }
            labels.put(packageName, label);
        }
        packageItems.add(item);
    }

    public int getPackageCount() {
        return packages.size();
    }

    public CharSequence getPackageLabel(int index) {
        return labels.get(packages.get(index));
    }

    public List<AppEntry> getItems(int index) {
        return items.get(packages.get(index));
    }
}
