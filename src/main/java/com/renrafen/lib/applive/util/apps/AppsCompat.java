/*
 * Keeps a list of installed packages counted as "live": a package qualifies when its manifest
 * application meta-data holds a specific key, or when its name starts with one of the prefixes in
 * a string-array resource. getInstance builds one process-wide instance and picks the subclass by
 * SDK level. Subclasses feed package names into checkAndAddPackage and removeLivePackage, and
 * callers read snapshots through getLivePackages. Every read and write of the list happens while
 * holding mLivePackages as the lock.
 */
package com.renrafen.lib.applive.util.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renrafen.lib.applive.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class AppsCompat {

    /**
     * Created lazily inside getInstance under sLock and never replaced afterwards.
     */
    private static AppsCompat sInstance;

    private static final Object sLock = new Object();

    private PackageManager mPackageManager;
    /**
     * Prefixes read once from the resource array; Arrays.asList gives a fixed-size list.
     */
    private List<String> mSelfPackages;
    /**
     * Serves as both the package list and the monitor that guards it; entries are unique because
     * every add checks contains first.
     */
    private final List<String> mLivePackages = new ArrayList<>();

    AppsCompat(Context context) {
        mPackageManager = context.getPackageManager();
        mSelfPackages = Arrays.asList(context.getResources().getStringArray(R.array.self_package));
    }

    /**
     * Only the first call's context matters; later calls return the existing instance and ignore
     * their argument. The application context is passed so the long-lived instance holds no
     * reference to an Activity.
     */
    public static AppsCompat getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sInstance = new AppsCompatVL(context.getApplicationContext());
                } else {
                    sInstance = new AppsCompatV16(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    /**
     * The first membership check skips repeat lookups, and the lock is released before the
     * PackageManager query so a slow query does not block readers. Two threads can both pass this
     * check, and addLivePackage re-checks so the name still ends up listed once.
     */
    void checkAndAddPackage(String packageName) {
        synchronized (mLivePackages) {
            if(mLivePackages.contains(packageName)){
                return;
            }
        }
        if (mPackageManager == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is needed or info.metaData stays null and the key check below can
            // never match.
            info = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the key's presence counts; its value is ignored.
        if (info != null && info.metaData != null && info.metaData.containsKey("AMBER_LIVE_APP")) {
            addLivePackage(packageName);
        } else if (isSelfPackage(packageName)) {
            addLivePackage(packageName);
        }
    }

    /**
     * This is a prefix match: the entry "com.renrafen" matches "com.renrafen.weather". Empty entries are
     * skipped because otherwise every package would match.
     */
    private boolean isSelfPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (mSelfPackages != null) {
            for (String s : mSelfPackages) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (packageName.startsWith(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The contains check and the add share one lock hold, so concurrent callers cannot insert the
     * same name twice.
     */
    private void addLivePackage(String packageName) {
        synchronized (mLivePackages) {
            if (!mLivePackages.contains(packageName)) {
                mLivePackages.add(packageName);
            }
        }
    }

    /**
     * Removing a name that is not listed does nothing.
     */
    void removeLivePackage(String packageName) {
        synchronized (mLivePackages) {
            if (mLivePackages.contains(packageName)) {
                mLivePackages.remove(packageName);
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate or modify it without holding the lock or affecting
     * the stored list.
     */
    public final List<String> getLivePackages() {
        synchronized (mLivePackages) {
            return new ArrayList<>(mLivePackages);
        }
    }

}
