package com.renrafen.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.HiddenApps;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The drawer's apps: the installed apps but the hidden ones, sorted A-Z or newest install first,
 * the recent apps, the A-Z sections, and while a search runs its results. The drawer view is
 * bound again on every change.
 */
public class AppListData {

    public static final int SORT_AZ = 0;
    public static final int SORT_INSTALL_TIME = 1;

    private final Context context;
    private final List<AppItemInfo> apps = new ArrayList<>();
    /**
     * The recent apps, by flattened component name, latest first.
     */
    private final List<String> predictedApps = new ArrayList<>();
    private ArrayList<AppEntry> filteredApps;
    private int sortType;
    private AbsDrawerView drawerView;

    public AppListData(Context context) {
        this.context = context;
        sortType = LauncherPrefs.getAllAppSortType(context);
    }

    public void setApps(List<AppItemInfo> apps) {
        this.apps.clear();
        addApps(apps);
    }

    /**
     * Adds the apps; an app already in the list is replaced.
     */
    public void addApps(List<AppItemInfo> added) {
        removeByComponent(added);
        apps.addAll(added);
        refresh();
    }

    public void updateApps(List<AppItemInfo> updated) {
        addApps(updated);
    }

    public void removeApps(List<AppItemInfo> removed) {
        removeByComponent(removed);
        refresh();
    }

    private void removeByComponent(List<AppItemInfo> infos) {
        for (AppItemInfo info : infos) {
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (apps.get(i).componentName.equals(info.componentName)) {
                    apps.remove(i);
                }
            }
        }
    }

    /**
     * The recent apps by flattened component name; null clears them.
     */
    public void setPredictedApps(List<String> components) {
        predictedApps.clear();
        if (components != null) {
            predictedApps.addAll(components);
        }
        refresh();
    }

    /**
     * Shows only the apps given (the search's results); null shows all apps again.
     */
    public void setFilteredApps(ArrayList<AppEntry> filtered) {
        filteredApps = filtered;
        refresh();
    }

    public void setSortType(int type) {
        sortType = type;
        refresh();
    }

    public void setDrawerView(AbsDrawerView drawerView) {
        this.drawerView = drawerView;
    }

    /**
     * Binds the drawer view to the list as it is now.
     */
    public void refresh() {
        if (drawerView != null) {
            drawerView.bindApps(this);
        }
    }

    /**
     * The apps the drawer shows, in the sort order; only the search's results while a search runs.
     */
    public List<AppEntry> getApps() {
        return filteredApps != null ? new ArrayList<>(filteredApps) : getSortedApps();
    }

    /**
     * The recent apps that are installed and not hidden, latest first; none while recent apps
     * are not kept.
     */
    public List<AppEntry> getRecentApps() {
        List<AppEntry> recent = new ArrayList<>();
        if (!LauncherPrefs.isSaveRecentApp(context)) {
            return recent;
        }
        List<AppEntry> visible = getSortedApps();
        for (String component : predictedApps) {
            ComponentName componentName = ComponentName.unflattenFromString(component);
            for (AppEntry entry : visible) {
                if (((AppItemInfo) entry).componentName.equals(componentName)) {
                    recent.add(entry);
                    break;
                }
            }
        }
        return recent;
    }

    /**
     * The apps of getApps under the first letter of their title, "#" for titles that do not
     * start with a letter.
     */
    public TreeMap<String, ArrayList<AppEntry>> getSectionedApps() {
        TreeMap<String, ArrayList<AppEntry>> sections = new TreeMap<>();
        for (AppEntry entry : getApps()) {
            String title = entry.title == null ? "" : entry.title.toString().trim();
            String key = !title.isEmpty() && Character.isLetter(title.charAt(0))
                    ? title.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
            ArrayList<AppEntry> section = sections.get(key);
            if (section == null) {
                section = new ArrayList<>();
                sections.put(key, section);
            }
            section.add(entry);
        }
        return sections;
    }

    /**
     * The shown apps whose title holds the query, case ignored, in the sort order.
     */
    ArrayList<AppEntry> searchApps(String query) {
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        ArrayList<AppEntry> results = new ArrayList<>();
        for (AppEntry entry : getSortedApps()) {
            if (entry.title != null && entry.title.toString().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                results.add(entry);
            }
        }
        return results;
    }

    private List<AppEntry> getSortedApps() {
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        List<AppItemInfo> visible = new ArrayList<>();
        for (AppItemInfo info : apps) {
            if (!hiddenApps.isHidden(info.componentName.flattenToString())) {
                visible.add(info);
            }
        }
        final Collator collator = Collator.getInstance();
        if (sortType == SORT_INSTALL_TIME) {
            final Map<String, Long> installTimes = new HashMap<>();
            for (AppItemInfo info : visible) {
                installTimes.put(info.componentName.getPackageName(), getInstallTime(info.componentName.getPackageName()));
            }
            Collections.sort(visible, (a, b) -> {
                int result = Long.compare(installTimes.get(b.componentName.getPackageName()),
                        installTimes.get(a.componentName.getPackageName()));
                return result != 0 ? result : collator.compare(String.valueOf(a.title), String.valueOf(b.title));
            });
        } else {
            Collections.sort(visible, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        }
        return new ArrayList<AppEntry>(visible);
    }

    private long getInstallTime(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
