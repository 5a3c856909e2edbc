/*
 * Picks the app component that should stand for a role such as dialer, camera or browser on a
 * launcher. findComponent maps a key to a find method, which builds a sample intent for that role
 * and loads the role's predefined targets from a raw resource. resolveComponent then asks
 * resolveBestActivity for a ResolveInfo and turns it into a ComponentName. resolveBestActivity
 * weighs the system's default handler, the predefined targets and every activity that handles the
 * intent, preferring results that are also launcher activities.
 */
package com.renrafen.module.resolve;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.renrafen.module.search.RawResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultAppResolver {

    private static boolean enabled = true;

    private final static Object lock = new Object();
    private final static HashMap<ComponentName, List<String>> pkgListCache = new HashMap<>();
    private final static HashMap<ComponentName, String> nameCache = new HashMap<>();

    /**
     * Camera, dialer and contacts pass sysResolve false, so the predefined targets and handler
     * list are consulted even when the system has a default handler.
     */
    private static ComponentName findCameraComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "camera"), false);
    }

    /**
     * Settings, market, sms and browser pass sysResolve true: a system default that maps to a
     * launcher activity is returned without looking at the targets.
     */
    private static ComponentName findSettingsComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "setting"), true);
    }

    private static ComponentName findMarketComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.android.example"));
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "market"), true);
    }

    private static ComponentName findDialerComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:001"));
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "dialer"), false);
    }

    private static ComponentName findContactsComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("content://contacts/people/"));
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "contact"), false);
    }

    private static ComponentName findSmsComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:001"));
        intent.putExtra("sms_body", "test");
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "sms"), true);
    }

    private static ComponentName findBrowserComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.example.com"));
        return resolveComponent(pm, intent, RawResourceLoader.loadCategoryItems(context, "browser"), true);
    }

    /**
     * Null when nothing is chosen; otherwise the component of the chosen activity, which can be
     * the launch activity of the handler's package rather than the handler itself.
     */
    private static ComponentName resolveComponent(PackageManager pm, Intent intent, List<LaunchTarget> targets, boolean sysResolve) {
        ResolveInfo resolveInfo = resolveActivityInfo(pm, intent, targets, sysResolve);
        if (resolveInfo != null) {
            return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
        return null;
    }

    private static ResolveInfo resolveActivityInfo(PackageManager pm, Intent intent, List<LaunchTarget> targets, boolean sysResolve) {
        // defaultLimited is always true from here, so the final fallback may be the first activity
        // the system lists for the intent.
        return resolveBestActivity(pm, intent, targets, true, sysResolve);
    }

    /**
     * Preference starts with the system default, taken only with sysResolve and only when it maps
     * to a launcher activity. Next comes a target whose component class is a launcher activity,
     * then a launcher-activity handler from a launchable target package, then any handler from
     * such a package in query order. After that comes the launcher-activity handler listed last by
     * the system, and finally the first handler or the system default.
     */
    private static ResolveInfo resolveBestActivity(PackageManager pm, Intent intent, List<LaunchTarget> targets, boolean defaultLimited, boolean sysResolve) {
        ResolveInfo bestInfo = resolveLauncherActivity(pm, intent);
        if (!sysResolve || bestInfo == null) {
            // packages of the predefined targets that have a launcher activity
            ArrayList launchablePackages = new ArrayList();
            List launcherInfos;
            // Skipped targets are those with an empty package name or whose package has no
            // launcher activity. launchablePackages holds package name strings.
            if (targets != null) {
                Iterator targetsIterator = targets.iterator();
                if (targetsIterator != null) {
                    Iterator targetItr = targets.iterator();

                    targetLoop:
                    while (true) {
                        LaunchTarget target;
                        do {
                            do {
                                if (!targetItr.hasNext()) {
                                    break targetLoop;
                                }

                                target = (LaunchTarget) targetItr.next();
                            } while (TextUtils.isEmpty(target.getPackageName()));

                            Intent launchIntent = new Intent("android.intent.action.MAIN", null);
                            launchIntent.addCategory("android.intent.category.LAUNCHER");
                            launchIntent.setPackage(target.getPackageName());
                            launcherInfos = pm.queryIntentActivities(launchIntent, 0);
                        } while (launcherInfos == null);

                        if (launcherInfos.size() != 0) {
                            Iterator launcherItr = launcherInfos.iterator();

                            while (launcherItr.hasNext()) {
                                ResolveInfo info = (ResolveInfo) launcherItr.next();
                                // A target with a component wins immediately when its class is a
                                // launcher activity. A package-only target is just recorded in
                                // launchablePackages.
                                if (target.component != null && target.component.getClassName().equals(info.activityInfo.name)) {
                                    return info;
                                }
                            }

                            // Also reached by a component target whose class matched none of its
                            // package's launcher activities, so that package still counts as
                            // launchable; the contains check keeps each package once.
                            if (!launchablePackages.contains(target.getPackageName())) {
                                launchablePackages.add(target.getPackageName());
                            }
                        }
                    }
                }
            }

            List launcherMatches = new ArrayList();
            List queryInfos = pm.queryIntentActivities(intent, 0);

            if (queryInfos != null && !queryInfos.isEmpty()) {
                int i;
                Intent mainIntent;
                // Walks the handlers from last to first, so launcherMatches ends up in reverse
                // query order and its first element is the last-listed handler that is itself a
                // launcher activity.
                for (i = queryInfos.size() - 1; i >= 0; --i) {
                    mainIntent = new Intent("android.intent.action.MAIN", null);
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    String pkgName = ((ResolveInfo) queryInfos.get(i)).activityInfo.packageName;
                    mainIntent.setPackage(pkgName);
                    launcherInfos = pm.queryIntentActivities(mainIntent, 0);
                    if (launcherInfos != null) {
                        Iterator launcherItr = launcherInfos.iterator();
                        if (launcherItr != null) {
                            String handlerClassName = ((ResolveInfo) queryInfos.get(i)).activityInfo.name;
                            Iterator packageLauncherItr = launcherInfos.iterator();

                            while (packageLauncherItr.hasNext()) {
                                ResolveInfo info = (ResolveInfo) packageLauncherItr.next();
                                // Keeps a handler only when its own class is also a launcher
                                // activity of its package, adding the launcher entry rather than
                                // the handler entry.
                                if (TextUtils.equals(handlerClassName, info.activityInfo.name)) {
                                    launcherMatches.add(info);
                                }
                            }
                        }
                    }
                }
            }

            if (launcherMatches != null && !launcherMatches.isEmpty() && launcherMatches.iterator() != null) {
                Iterator matchItr = launcherMatches.iterator();

                while (matchItr.hasNext()) {
                    ResolveInfo info = (ResolveInfo) matchItr.next();
                    // A launcher-activity handler whose package is among the launchable targets
                    // wins over every later choice.
                    if (launchablePackages.indexOf(info.activityInfo.packageName) >= 0) {
                        return info;
                    }
                }
            }

            if (queryInfos != null && !queryInfos.isEmpty() && queryInfos.iterator() != null) {
                Iterator queryItr = queryInfos.iterator();

                while (queryItr.hasNext()) {
                    ResolveInfo info = (ResolveInfo) queryItr.next();
                    // Next, any handler from a launchable target package, even one that is not a
                    // launcher activity, in the system's query order.
                    if (launchablePackages.indexOf(info.activityInfo.packageName) >= 0) {
                        return info;
                    }
                }
            }

            // No launchable target package handles the intent, but a launcher-activity handler is
            // still preferred over a plain one. If handlers are listed as A, B, C and both A and C
            // are launcher activities, C is returned, because the reverse walk added it first.
            if (launcherMatches != null && !launcherMatches.isEmpty()) {
                return (ResolveInfo) launcherMatches.get(0);
            } else {
                // bestInfo is null here when sysResolve was true, since a non-null default with
                // sysResolve returns at once; with sysResolve false it can still carry the system
                // default.
                return defaultLimited && queryInfos != null && !queryInfos.isEmpty() ? (ResolveInfo) queryInfos.get(0) : bestInfo;
            }
        } else {
            return bestInfo;
        }
    }

    /**
     * Asks for the system's default handler and returns it only in launcher-activity form. For an
     * http intent it is rewritten to its package's launch activity. Otherwise the matching entry
     * of the package's launcher list is returned, or null when the handler is not a launcher
     * activity.
     */
    private static ResolveInfo resolveLauncherActivity(PackageManager pm, Intent intent) {
        ResolveInfo bestInfo = null;

        try {
            // Exceptions from the package manager are swallowed and treated as having no default
            // handler.
            bestInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            ;
        }

        if (bestInfo != null && bestInfo.activityInfo != null) {
            // Excludes the platform chooser, which resolveActivity reports under package "android"
            // when no single default exists.
            if (bestInfo.activityInfo.packageName != null && !bestInfo.activityInfo.packageName.equals("android") && intent.getDataString() != null && intent.getDataString().startsWith("http")) {
                Intent launchIntent = pm.getLaunchIntentForPackage(bestInfo.activityInfo.packageName);
                if (launchIntent != null) {
                    // Overwrites the resolved info in place, so the caller sees the launch
                    // activity's package and class instead of the URL handler's.
                    bestInfo.activityInfo.packageName = launchIntent.getComponent().getPackageName();
                    bestInfo.activityInfo.name = launchIntent.getComponent().getClassName();
                    return bestInfo;
                }
            }

            Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setPackage(bestInfo.activityInfo.packageName);
            Iterator launcherItr = pm.queryIntentActivities(mainIntent, 0).iterator();
            if (launcherItr != null) {
                while (launcherItr.hasNext()) {
                    ResolveInfo info = (ResolveInfo) launcherItr.next();
                    // Compares class names only; setPackage on the query already fixes the
                    // package.
                    if (bestInfo.activityInfo.name.equals(info.activityInfo.name)) {
                        return info;
                    }
                }
                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unknown, null or empty keys give null; each known key is also the name passed to
     * loadCategoryItems for that role's targets.
     */
    public static final ComponentName findComponent(Context context, String componentKey) {
        ComponentName cn = null;
        if (!TextUtils.isEmpty(componentKey)) {
            switch (componentKey) {
                case "dialer":
                    cn = findDialerComponent(context);
                    break;
                case "camera":
                    cn = findCameraComponent(context);
                    break;
                case "contact":
                    cn = findContactsComponent(context);
                    break;
                case "market":
                    cn = findMarketComponent(context);
                    break;
                case "setting":
                    cn = findSettingsComponent(context);
                    break;
                case "sms":
                    cn = findSmsComponent(context);
                    break;
                case "browser":
                    cn = findBrowserComponent(context);
                    break;
                default:
                    break;
            }
        }

        return cn;
    }
}
