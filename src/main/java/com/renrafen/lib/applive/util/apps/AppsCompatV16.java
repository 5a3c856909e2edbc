/*
 * All the work happens in the constructor. It passes the package of each activity matching MAIN
 * with LAUNCHER to checkAndAddPackage, then registers a receiver on the given context for package
 * added and removed broadcasts.
 */
package com.renrafen.lib.applive.util.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

/**
 * Before Lollipop. Seeds the live list from the launcher activities the package manager lists,
 * then tracks installs and removals through the package broadcasts.
 */
public class AppsCompatV16 extends AppsCompat {

    AppsCompatV16(Context context) {
        super(context);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities is passed once per activity.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            checkAndAddPackage(info.activityInfo.packageName);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs; without this scheme the filter matches none of
        // them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a URI of the form package:name, the scheme-specific part is the bare package
                // name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    checkAndAddPackage(packageName);
                } else {
                    removeLivePackage(packageName);
                }
            }
        }, filter);
    }
}
