package com.renrafen.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Titles and icon bitmaps of the installed activities, each icon as the skin draws it, made once
 * per activity, and the apps last started from the drawer, all kept until clear().
 */
public class IconCache {

    private static class CacheEntry {
        Bitmap icon;
        CharSequence title;
    }

    private final Context context;
    private final PackageManager packageManager;
    private final int iconDpi;
    private final int iconSize;
    private final HashMap<ComponentName, CacheEntry> cache = new HashMap<>();
    private final LinkedList<String> recentApps = new LinkedList<>();

    public IconCache(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        iconDpi = activityManager.getLauncherLargeIconDensity();
        iconSize = activityManager.getLauncherLargeIconSize();
    }

    public synchronized void clear() {
        cache.clear();
        recentApps.clear();
    }

    public synchronized void addRecentApp(ComponentName componentName) {
        recentApps.remove(componentName.flattenToString());
        recentApps.addFirst(componentName.flattenToString());
    }

    /**
     * The apps last started from the drawer, by flattened component name, latest first.
     */
    public synchronized List<String> getRecentApps() {
        return new ArrayList<>(recentApps);
    }

    /**
     * Fills in the title and icon of an app from its installed activity.
     */
    public synchronized void getTitleAndIcon(AppItemInfo info, com.renrafen.launcher.apps.AppEntry entry) {
        CacheEntry cacheEntry = cache.get(info.componentName);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry();
            cacheEntry.title = entry.getLabel();
            cacheEntry.icon = skinIcon(info.componentName, createIconBitmap(entry.getIcon(iconDpi)));
            cache.put(info.componentName, cacheEntry);
        }
        info.title = cacheEntry.title;
        info.iconBitmap = cacheEntry.icon;
    }

    /**
     * The icon of the activity the intent starts; the system's default icon when none does.
     */
    public synchronized Bitmap getIcon(Intent intent, UserHandle user) {
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return createIconBitmap(packageManager.getDefaultActivityIcon());
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
        CacheEntry cacheEntry = cache.get(componentName);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry();
            cacheEntry.title = resolveInfo.loadLabel(packageManager);
            cacheEntry.icon = skinIcon(componentName, createIconBitmap(getFullResIcon(activityInfo)));
            cache.put(componentName, cacheEntry);
        }
        return cacheEntry.icon;
    }

    /**
     * The activity's icon at the launcher's icon density.
     */
    public Drawable getFullResIcon(ActivityInfo info) {
        Drawable icon = null;
        int iconId = info.getIconResource();
        if (iconId != 0) {
            try {
                icon = packageManager.getResourcesForApplication(info.applicationInfo).getDrawableForDensity(iconId, iconDpi);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                icon = null;
            }
        }
        return icon != null ? icon : info.loadIcon(packageManager);
    }

    /**
     * The icon as the current skin draws it; the plain icon when the skin gives none.
     */
    private Bitmap skinIcon(ComponentName componentName, Bitmap icon) {
        Bitmap skinned = SkinLoader.getInstance(context).getIconBitmapFromSkin(componentName, icon);
        return skinned != null ? skinned : icon;
    }

    private Bitmap createIconBitmap(Drawable icon) {
        if (icon == null) {
            icon = packageManager.getDefaultActivityIcon();
        }
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, iconSize, iconSize);
        icon.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }
}
