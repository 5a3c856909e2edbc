/*
 * On Lollipop and later, fills the live-package list during construction by scanning the launcher
 * activities of every user profile, and then keeps it current through a LauncherApps callback.
 * Each activity's package goes through checkAndAddPackage, so a package that has several launcher
 * activities or appears in several profiles is listed once. The scan runs synchronously inside the
 * constructor, which getInstance calls while it holds the singleton lock.
 */
package com.renrafen.lib.applive.util.apps;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppsCompatVL extends AppsCompat {

    protected UserManager mUserManager;
    private Context mContext;
    /**
     * Separate from the parent's private PackageManager field; it is filled in loadLiveApps.
     */
    private PackageManager mPackageManager;
    private LauncherApps mLauncherApps;

    AppsCompatVL(Context context) {
        super(context);
        mContext = context;
        // Runs after super(), so the parent's package manager and prefix list are ready when
        // checkAndAddPackage is called.
        loadLiveApps();
    }

    private void loadLiveApps() {
        mPackageManager = mContext.getPackageManager();
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // If any service is missing, there is no scan and no callback, and the list stays empty.
        if(mPackageManager==null || mUserManager == null || mLauncherApps == null){
            return;
        }
        List<UserHandle> profiles = mUserManager.getUserProfiles();
        for (UserHandle user : profiles) {
            List<LauncherActivityInfo> apps = null;
            try {
                // A null package argument asks for the launcher activities of every package for
                // this user. If the call throws, apps stays null and this profile is skipped.
                apps = mLauncherApps.getActivityList(null, user);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(apps == null || apps.isEmpty()){
                continue;
            }

            for (LauncherActivityInfo info : apps){
                if(info==null){
                    continue;
                }
                ComponentName componentName = info.getComponentName();
                if(componentName==null){
                    continue;
                }
                String packageName = componentName.getPackageName();
                if(TextUtils.isEmpty(packageName)){
                    continue;
                }

                checkAndAddPackage(packageName);
            }
        }
        // Registered only once, and only when the initial scan was reached.
        mLauncherApps.registerCallback(new LauncherApps.Callback() {

            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                // The list is keyed by package name alone, so a removal in any one profile drops
                // the entry.
                removeLivePackage(packageName);
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                checkAndAddPackage(packageName);
            }

            // Changes, and packages becoming available or unavailable, leave the list as it is.
            @Override
            public void onPackageChanged(String packageName, UserHandle user) {

            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {

            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                                              boolean replacing) {

            }
        });
    }

}
