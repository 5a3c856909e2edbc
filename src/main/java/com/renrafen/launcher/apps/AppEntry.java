/*
 * Wraps one ResolveInfo from the package manager and reads the activity's label, application info
 * and icon from it, tagged with its component name and a user. Label and icon are loaded anew on
 * each call and not kept. Entries are built by AppRepository's query through the package-private
 * constructor, or by fromResolveInfo, which does the same.
 */
package com.renrafen.launcher.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

/**
 * An installed activity that the home screen can start, as the package manager lists it.
 */
public class AppEntry {
    private final ResolveInfo resolveInfo;
    private final PackageManager packageManager;
    private final UserHandle user;
    private final ComponentName componentName;

    AppEntry(Context context, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
        this.packageManager = context.getPackageManager();
        // The user is always the calling process's own; it is not read from the ResolveInfo.
        this.user = Process.myUserHandle();
        this.componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    }

    /**
     * The entry of an activity the package manager resolved.
     */
    public static AppEntry fromResolveInfo(ResolveInfo resolveInfo, Context context) {
        return new AppEntry(context, resolveInfo);
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public UserHandle getUser() {
        return user;
    }

    public CharSequence getLabel() {
        return resolveInfo.loadLabel(packageManager);
    }

    public ApplicationInfo getApplicationInfo() {
        return resolveInfo.activityInfo.applicationInfo;
    }

    /**
     * The activity's icon at the given screen density, falling back to the package's default.
     */
    public Drawable getIcon(int density) {
        Drawable icon = null;
        int iconRes = resolveInfo.getIconResource();
        // A density of 0, or an activity with no icon resource of its own, skips the density
        // lookup and goes straight to the fallback.
        if (density != 0 && iconRes != 0) {
            try {
                icon = packageManager.getResourcesForApplication(getApplicationInfo()).getDrawableForDensity(iconRes, density);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                icon = null;
            }
        }
        return icon != null ? icon : resolveInfo.loadIcon(packageManager);
    }
}
