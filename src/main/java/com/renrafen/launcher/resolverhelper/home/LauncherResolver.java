/*
 * A singleton that answers questions about the device's default home screen through
 * PackageManager. It also reads and writes the system's last-chosen home activity by calling
 * hidden framework classes through reflection. Most queries start by resolving the shared
 * MAIN/HOME intent. hasSystemDefaultHome decides whether a real default exists;
 * getPreferredActivity builds on it by reading preferred-activity entries; hasPreferredHome,
 * isDefaultHome and queryHomeActivities build on getPreferredActivity. Reflection failures are
 * printed and give an empty string or no change.
 */
package com.renrafen.launcher.resolverhelper.home;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.renrafen.launcher.LauncherApplication;
import com.elvishew.xlog.XLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LauncherResolver implements HomeChecker {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LauncherResolver sInstance = null;
    private       PackageManager             mPackageManager;
    private       Context                    mContext;
    /**
     * Every query reads this shared intent; the constructor adds its HOME category.
     */
    private final Intent                     mHomeIntent = new Intent(Intent.ACTION_MAIN);


    /**
     * Only the context from the first call is kept; later calls ignore their argument.
     */
    public static LauncherResolver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherResolver.class) {
                if (sInstance == null) {
                    sInstance = new LauncherResolver(context);
                }
            }
        }
        return sInstance;
    }

    private LauncherResolver(Context context) {
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        if (context == null) {
            throw new IllegalArgumentException("PmpWrapper Constructor: param context is null");
        }
        // A theme-wrapping context such as an activity is swapped for the application context, so
        // the singleton doesn't keep it. Any other context is kept as given.
        mContext = context instanceof ContextThemeWrapper ? context.getApplicationContext() : context;
        mPackageManager = mContext.getPackageManager();
    }


    // 通过隐藏的 IPackageManager 接口读取上次选择的桌面包名
    public String getLastChosenPackageName() {
        ContentResolver resolver = mContext.getContentResolver();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(null);
        // The hidden lookup takes the resolved MIME type alongside the intent.
        String type = intent.resolveTypeIfNeeded(resolver);

        try {
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method = appGlobalsClass.getMethod("getPackageManager");
            // AppGlobals.getPackageManager is static, so the receiver passed to invoke is ignored.
            Object pm = method.invoke(appGlobalsClass);

            Class<?> iPMClass = Class.forName("android.content.pm.IPackageManager");
            Method getLastChosenActivity = iPMClass.getMethod("getLastChosenActivity", new Class[]{
                    Intent.class, String.class, int.class
            });
            ResolveInfo resolveInfo = (ResolveInfo) getLastChosenActivity.invoke(pm, intent, type, 0xFFFF);
            // Returns the recorded package name, or an empty string when no choice is recorded.
            return resolveInfo == null ? "" : resolveInfo.activityInfo.packageName;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and reported as an empty string, the same as when no
        // choice is recorded.
        return "";
    }


    // 通过隐藏的 IPackageManager 接口写入上次选择的桌面
    public void setDefaultHome() {
        Context context = mContext;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ContentResolver resolver = context.getContentResolver();
        String type = intent.resolveTypeIfNeeded(resolver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method = appGlobalsClass.getMethod("getPackageManager");
            Object pm = method.invoke(appGlobalsClass);

            Class<?> iPMClass = Class.forName("android.content.pm.IPackageManager");
            Method setLastChosenActivity = iPMClass.getMethod("setLastChosenActivity", new Class[]{
                    Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class
            });

            int userAction = 0x00108000;
            ComponentName componentName = null;
            // Scans the default-matching home activities and keeps the last one from this app's
            // package. If none matches, componentName stays null and null is passed on.
            for (ResolveInfo info : mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (context.getPackageName().equals(info.activityInfo.packageName)) {
                    componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            // An exception thrown inside the hidden call arrives as InvocationTargetException and
            // is only printed, so the caller gets no sign of success or failure.
            setLastChosenActivity.invoke(pm, intent, type, 0xFFFF,
                    filter, userAction, componentName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves the home intent to its default match. Returns false when there is no package
     * manager, nothing resolves, or resolution throws.
     */
    public boolean hasSystemDefaultHome() {
        boolean hasDefault = false;
        if (mPackageManager != null) {
            ResolveInfo resolvedHome = null;
            try {
                resolvedHome = mPackageManager.resolveActivity(mHomeIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolvedHome == null) {
                    return hasDefault;
                }
            } catch (Throwable e) {
                return hasDefault;
            }

            final String activityName = resolvedHome.activityInfo.name;

            // 解析结果为选择器或 FallBackHome 时视为没有默认桌面
            boolean defaultHome = !TextUtils.isEmpty(activityName) &&
                    (!activityName.contains("ResolverActivity") &&
                            !activityName.contains("FallBackHome"));

            hasDefault = defaultHome;
        }
        return hasDefault;
    }

    @Override
    public boolean isDefaultHomePackage(String defaultPkg) {
        // An empty or null package name raises an exception instead of returning false.
        if (TextUtils.isEmpty(defaultPkg)) {
            throw new IllegalArgumentException("param packageName is Empty");
        }

        boolean defaultHome = false;

        // Unlike hasSystemDefaultHome, this does not filter out the chooser or FallBackHome. Any
        // exception during resolution yields false.
        try {
            ResolveInfo res = mPackageManager.resolveActivity(mHomeIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (res != null) {
                defaultHome = defaultPkg.equals(res.activityInfo.packageName);
            }
        } catch (Throwable e) {
        }
        return defaultHome;
    }

    /**
     * Lists installed home activities, minus FallBackHome entries and, above KitKat, minus every
     * activity from the current preferred home's package.
     */
    public List<ResolveInfo> queryHomeActivities() {
        List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(mHomeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // This is null when no concrete default resolves, so in that case no entry is removed
        // below for being preferred.
        PreferredActivity preferredActivity = getPreferredActivity();


        if (resolveInfos != null && resolveInfos.size() > 0) {
            Iterator<ResolveInfo> iterator = resolveInfos.iterator();
            while (iterator.hasNext()) {
                //移除fallback home
                ResolveInfo item = iterator.next();

                String name = item.activityInfo.name;
                if (!TextUtils.isEmpty(name) && name.contains("FallBackHome")) {
                    iterator.remove();
                    continue;
                }
                // 移除当前首选的桌面
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (preferredActivity != null) {
                        // Matching is by package, so every home activity of the preferred package
                        // is dropped, not just the preferred component.
                        if (item.activityInfo.packageName.equals(preferredActivity.getComponent().getPackageName())) {
                            iterator.remove();
                            continue;
                        }
                    }
                }
            }
        }
        // Returned as given by queryIntentActivities, after the removals above.
        return resolveInfos;
    }

    @Override
    public boolean hasPreferredHome() {
        // Goes through getPreferredActivity, so this is also false when the resolved default is
        // the chooser or FallBackHome, even if a preference entry exists.
        return getPreferredActivity() != null;
    }

    @Override
    public boolean isDefaultHome() {
        PreferredActivity preferredActivity = getPreferredActivity();
        if (preferredActivity == null) {
            return false;
        }
        // Compares against the package from LauncherApplication's context rather than mContext.
        return TextUtils.equals(preferredActivity.component.getPackageName(), LauncherApplication.getContext().getPackageName());
    }


    /**
     * Returns null when no concrete default resolves or no home preference exists. Otherwise it
     * returns the first home-filter entry and logs it.
     */
    public PreferredActivity getPreferredActivity() {
        if (!hasSystemDefaultHome()) {
            return null;
        }
        List<PreferredActivity> activities = getPreferredActivities();
        if (activities == null || activities.size() == 0) {
            return null;
        }
        // Only the first home entry is used, in the order getPreferredActivities returns them.
        PreferredActivity preferredActivity = activities.get(0);
        XLog.d(preferredActivity.toString());
        return preferredActivity;
    }


    /**
     * Pairs each home filter with the component at the same index, since PackageManager fills the
     * two lists in parallel. Always returns a list, empty when nothing matches.
     */
    public List<PreferredActivity> getPreferredActivities() {
        List<PreferredActivity> acts = new ArrayList<>();
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> components = new ArrayList<>();
        // A null package name asks for the preferred activities of all packages.
        mPackageManager.getPreferredActivities(filters, components, null);

        for (int i = 0; filters.size() > 0 && i < filters.size(); i++) {
            IntentFilter filter = filters.get(i);
            if (isHomeFilter(filter)) {
                // Guards against a component list shorter than the filter list; a filter with no
                // matching component is skipped.
                if (components != null && components.size() > 0 && i < components.size()) {
                    acts.add(new PreferredActivity(components.get(i), filter));
                }
            }
        }
        return acts;
    }

    /**
     * A filter counts as a home filter only when it has the MAIN action and both the DEFAULT and
     * HOME categories.
     */
    private boolean isHomeFilter(IntentFilter filter) {
        return filter != null &&
                filter.hasAction(Intent.ACTION_MAIN) &&
                filter.hasCategory(Intent.CATEGORY_DEFAULT) &&
                filter.hasCategory(Intent.CATEGORY_HOME);
    }

}
