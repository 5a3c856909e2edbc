/*
 * Answers queries for launchable apps by asking the package manager for activities that match a
 * MAIN intent of the LAUNCHER category, wrapping each in an AppEntry and keeping those the filter
 * accepts. One shared instance holds the application context.
 */
package com.renrafen.launcher.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that show on the home screen: the activities of the main/launcher category.
 */
public class AppRepository {

    @SuppressLint("StaticFieldLeak")
    private static AppRepository instance;

    private final Context context;

    private AppRepository(Context context) {
        this.context = context;
    }

    public static synchronized AppRepository getInstance(Context context) {
        // The shared instance is rebuilt whenever the application context differs, by identity,
        // from the stored one; synchronized so concurrent callers get a single instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The launchable activities of one package, or of every package when packageName is null,
     * that the filter accepts.
     */
    public List<AppEntry> queryApps(String packageName, AppQueryFilter filter) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a package the intent matches launchable activities of all packages.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        List<AppEntry> apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            AppEntry entry = new AppEntry(context, info);
            // A null filter accepts every entry, as the default filter does.
            if (filter == null || filter.accept(entry)) {
                apps.add(entry);
            }
        }
        return apps;
    }

    /**
     * Uses the package manager passed in, not the stored context's; a package not found gives
     * false instead of an exception.
     */
    public boolean isPackageInstalled(PackageManager packageManager, String packageName, int flags) {
        try {
            return packageManager.getPackageInfo(packageName, flags) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
