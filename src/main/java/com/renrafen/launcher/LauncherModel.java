package com.renrafen.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.priletix.launcher.ComponentClassifier;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The items of the home screen and where they lie. At load the installed apps fill it: those of
 * the dock categories (phone, contacts, messages, browser, camera) go to the hotseat, the others
 * to the workspace pages in the order of their titles. Installed, removed and changed packages
 * update it.
 */
public class LauncherModel extends BroadcastReceiver {

    public static final String ACTION_SKIN_PKG_UPDATE = "action_skin_pkg_update";

    private static final int[] HOTSEAT_CATEGORIES = {
            ComponentClassifier.CATEGORY_DIALER, ComponentClassifier.CATEGORY_CONTACTS,
            ComponentClassifier.CATEGORY_MMS, ComponentClassifier.CATEGORY_BROWSER,
            ComponentClassifier.CATEGORY_CAMERA};

    /**
     * What the Launcher shows of the model.
     */
    public interface Callbacks {
        void bindItems(List<com.renrafen.launcher.AppEntry> items);

        void bindItemsRemoved(List<com.renrafen.launcher.AppEntry> items);
    }

    public interface AppsChangedListener {
        void onPackagesChanged(String[] packages);

        void onAppsAdded(List<AppItemInfo> apps);

        void onAppsRemoved(List<AppItemInfo> removed);
    }

    private final Context context;
    private final IconCache iconCache;
    private final DeviceProfile profile;
    private final ArrayList<com.renrafen.launcher.AppEntry> items = new ArrayList<>();
    private final ArrayList<AppItemInfo> apps = new ArrayList<>();
    private final List<AppsChangedListener> appsChangedListeners = new ArrayList<>();
    private WeakReference<Callbacks> callbacks;
    private boolean loaded;

    LauncherModel(Context context, IconCache iconCache, DeviceProfile profile) {
        this.context = context;
        this.iconCache = iconCache;
        this.profile = profile;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void addAppsChangedListener(AppsChangedListener listener) {
        appsChangedListeners.add(listener);
    }

    public void removeAppsChangedListener(AppsChangedListener listener) {
        appsChangedListeners.remove(listener);
    }

    public List<AppItemInfo> getApps() {
        return apps;
    }

    /**
     * Loads the model the first time and binds all its items to the callbacks.
     */
    public void startLoader(Callbacks callbacks) {
        this.callbacks = new WeakReference<>(callbacks);
        if (!loaded) {
            loaded = true;
            loadApps();
        }
        callbacks.bindItems(new ArrayList<>(items));
    }

    /**
     * Keeps the items where they lie for the next startLoader: the icons of the apps and of the
     * shortcuts to an activity are made again (in a new skin), and the items that no longer fit
     * the grid take the first free cells of the workspace.
     */
    public void reset() {
        ArrayList<com.renrafen.launcher.AppEntry> moved = new ArrayList<>();
        for (com.renrafen.launcher.AppEntry item : items) {
            if (item.container == com.renrafen.launcher.AppEntry.CONTAINER_DESKTOP
                    && (item.cellX + item.spanX > profile.numWorkspaceColumns || item.cellY + item.spanY > profile.numWorkspaceRows)) {
                moved.add(item);
            }
        }
        items.removeAll(moved);
        placeOnWorkspace(moved);
        Set<com.renrafen.launcher.AppEntry> all = new LinkedHashSet<>(apps);
        all.addAll(items);
        for (com.renrafen.launcher.AppEntry item : all) {
            if (item instanceof AppItemInfo && ((AppItemInfo) item).componentName != null) {
                ((AppItemInfo) item).iconBitmap = iconCache.getIcon(((AppItemInfo) item).intent, ((AppItemInfo) item).user);
            }
        }
    }

    private void loadApps() {
        List<AppItemInfo> loaded = new ArrayList<>();
        for (AppEntry entry : AppRepository.getInstance(context).queryApps(null, AppQueryFilter.getDefault())) {
            loaded.add(new AppItemInfo(context, entry, entry.getUser(), iconCache));
        }
        apps.addAll(loaded);
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        loaded.removeIf(info -> hiddenApps.isHidden(info.componentName.flattenToString()));
        final Collator collator = Collator.getInstance();
        Collections.sort(loaded, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));

        ArrayList<AppItemInfo> hotseat = new ArrayList<>();
        for (int category : HOTSEAT_CATEGORIES) {
            for (AppItemInfo info : loaded) {
                if (hotseat.size() < profile.numHotseatIcons && !hotseat.contains(info)
                        && ComponentClassifier.classify(info.componentName, null) == category) {
                    hotseat.add(info);
                    break;
                }
            }
        }
        for (int i = 0; i < hotseat.size(); i++) {
            AppItemInfo info = hotseat.get(i);
            info.container = com.renrafen.launcher.AppEntry.CONTAINER_HOTSEAT;
            info.cellX = i < profile.getAllAppsButtonRank() ? i : i + 1;
            info.cellY = 0;
            items.add(info);
        }
        loaded.removeAll(hotseat);
        placeOnWorkspace(loaded);
    }

    /**
     * Puts the items on the first free cells of the workspace pages, after the items already
     * there, adding pages as needed.
     */
    private void placeOnWorkspace(List<? extends com.renrafen.launcher.AppEntry> added) {
        int countX = profile.numWorkspaceColumns;
        int countY = profile.numWorkspaceRows;
        ArrayList<boolean[][]> pages = new ArrayList<>();
        for (com.renrafen.launcher.AppEntry item : items) {
            if (item.container == com.renrafen.launcher.AppEntry.CONTAINER_DESKTOP) {
                markCells(pages, item, countX, countY);
            }
        }
        for (com.renrafen.launcher.AppEntry item : added) {
            item.container = com.renrafen.launcher.AppEntry.CONTAINER_DESKTOP;
            findCell(pages, item, countX, countY);
            markCells(pages, item, countX, countY);
            items.add(item);
        }
    }

    private static void findCell(List<boolean[][]> pages, com.renrafen.launcher.AppEntry item, int countX, int countY) {
        item.spanX = Math.min(item.spanX, countX);
        item.spanY = Math.min(item.spanY, countY);
        for (int screen = 0; ; screen++) {
            if (screen == pages.size()) {
                pages.add(new boolean[countX][countY]);
            }
            boolean[][] occupied = pages.get(screen);
            for (int y = 0; y + item.spanY <= countY; y++) {
                for (int x = 0; x + item.spanX <= countX; x++) {
                    if (isVacant(occupied, x, y, item.spanX, item.spanY)) {
                        item.screenId = screen;
                        item.cellX = x;
                        item.cellY = y;
                        return;
                    }
                }
            }
        }
    }

    private static boolean isVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void markCells(List<boolean[][]> pages, com.renrafen.launcher.AppEntry item, int countX, int countY) {
        while (pages.size() <= item.screenId) {
            pages.add(new boolean[countX][countY]);
        }
        boolean[][] occupied = pages.get(item.screenId);
        for (int x = item.cellX; x < Math.min(countX, item.cellX + item.spanX); x++) {
            for (int y = item.cellY; y < Math.min(countY, item.cellY + item.spanY); y++) {
                occupied[x][y] = true;
            }
        }
    }

    /**
     * Adds the items to the first free cells of the workspace and shows them.
     */
    public void addItemsToWorkspace(Context context, ArrayList<? extends com.renrafen.launcher.AppEntry> added) {
        placeOnWorkspace(added);
        Callbacks cb = callbacks != null ? callbacks.get() : null;
        if (cb != null) {
            cb.bindItems(new ArrayList<com.renrafen.launcher.AppEntry>(added));
        }
    }

    /**
     * Adds the item on the cell it names (where it was dropped) and shows it.
     */
    public void addItem(com.renrafen.launcher.AppEntry item) {
        items.add(item);
        Callbacks cb = callbacks != null ? callbacks.get() : null;
        if (cb != null) {
            cb.bindItems(Collections.singletonList(item));
        }
    }

    /**
     * Takes the items off the home screen.
     */
    public void removeItems(List<? extends com.renrafen.launcher.AppEntry> removed) {
        items.removeAll(removed);
        Callbacks cb = callbacks != null ? callbacks.get() : null;
        if (cb != null) {
            cb.bindItemsRemoved(new ArrayList<com.renrafen.launcher.AppEntry>(removed));
        }
    }

    /**
     * Tells the listeners that what the packages show has changed, e.g. that their apps were
     * hidden or shown again: hidden apps leave the home screen, apps shown again take the first
     * free cells of the workspace.
     */
    public void notifyPackagesChanged(String[] packages) {
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        ArrayList<AppItemInfo> hidden = new ArrayList<>();
        ArrayList<AppItemInfo> shown = new ArrayList<>();
        for (AppItemInfo info : apps) {
            if (Arrays.asList(packages).contains(info.componentName.getPackageName())) {
                boolean isHidden = hiddenApps.isHidden(info.componentName.flattenToString());
                if (isHidden == items.contains(info)) {
                    (isHidden ? hidden : shown).add(info);
                }
            }
        }
        if (!hidden.isEmpty()) {
            removeItems(hidden);
        }
        if (!shown.isEmpty()) {
            addItemsToWorkspace(context, shown);
        }
        for (AppsChangedListener listener : new ArrayList<>(appsChangedListeners)) {
            listener.onPackagesChanged(packages);
        }
    }

    /**
     * Reads the package's launchable activities again: new ones are added to the home screen,
     * those that are gone removed.
     */
    public void updateAppsForPackage(String packageName, AppQueryFilter filter) {
        List<AppEntry> entries = AppRepository.getInstance(context).queryApps(packageName, filter);
        ArrayList<AppItemInfo> removed = new ArrayList<>();
        for (AppItemInfo info : apps) {
            if (info.componentName.getPackageName().equals(packageName) && !contains(entries, info)) {
                removed.add(info);
            }
        }
        ArrayList<AppItemInfo> added = new ArrayList<>();
        for (AppEntry entry : entries) {
            if (findApp(entry) == null) {
                added.add(new AppItemInfo(context, entry, entry.getUser(), iconCache));
            }
        }
        apps.removeAll(removed);
        apps.addAll(added);
        items.removeAll(removed);

        Callbacks cb = callbacks != null ? callbacks.get() : null;
        if (cb != null && !removed.isEmpty()) {
            cb.bindItemsRemoved(new ArrayList<com.renrafen.launcher.AppEntry>(removed));
        }
        if (!added.isEmpty()) {
            addItemsToWorkspace(context, added);
        }
        for (AppsChangedListener listener : new ArrayList<>(appsChangedListeners)) {
            listener.onPackagesChanged(new String[]{packageName});
            if (!added.isEmpty()) {
                listener.onAppsAdded(added);
            }
            if (!removed.isEmpty()) {
                listener.onAppsRemoved(removed);
            }
        }
    }

    private AppItemInfo findApp(AppEntry entry) {
        for (AppItemInfo info : apps) {
            if (info.componentName.equals(entry.getComponentName())) {
                return info;
            }
        }
        return null;
    }

    private static boolean contains(List<AppEntry> entries, AppItemInfo info) {
        for (AppEntry entry : entries) {
            if (entry.getComponentName().equals(info.componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A package came, went or changed: the store's screens hear it (action_skin_pkg_update) to
     * show what is installed, and the model reads the package's apps again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            context.sendBroadcast(new Intent(ACTION_SKIN_PKG_UPDATE),
                    context.getString(R.string.receive_launch_broadcasts_permission));
        }
        if (intent.getData() != null && loaded) {
            updateAppsForPackage(intent.getData().getSchemeSpecificPart(), AppQueryFilter.getDefault());
        }
    }
}
