/*
 * Decides when to offer the set-default-launcher guide and runs the flow that asks the user to
 * make this app the home app. showGuide checks a GuideCallback against the launcher state, the
 * current default home, and two last-shown times: one per callback key and one global, both kept
 * in memory and in a private preference table. startGuide stores a PromoteRecord and its activity
 * under lock, enables FakeHome only while HomeSwitchHelper.start runs, and marks the record
 * clicked. When an activity resumes, onActivityResumed or tryStartGuide shows a retry dialog
 * through showResolverDialog, and the pending pair is cleared once the app is default or the
 * dialog is dismissed.
 */
package com.renrafen.launcher.guide;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.renrafen.launcher.FakeHome;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.guide.helper.HomeSwitchHelper;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.resolverhelper.HomeResolverHelper;
import com.renrafen.launcher.resolverhelper.SetAsDefaultDialog;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;
import com.renrafen.launcher.settings.LauncherSettingsActivity;
import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Process-wide singleton. Lifecycle callbacks reach it only after it is registered with the
 * Application, and only onActivityResumed does any work; the other callbacks are empty.
 */
public class DefaultGuideManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private volatile static DefaultGuideManager instance = null;
    /**
     * Activity that started the pending guide. It is held weakly so a destroyed activity can be
     * collected, and it is set and cleared together with pendingRecord under lock.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Guide whose outcome is still open. While it is non-null, showGuide reports hasRecord and
     * shows nothing; it is cleared when the app turns out to be default or the retry dialog is
     * dismissed.
     */
    private PromoteRecord pendingRecord = null;
    private final Object lock = new Object();
    /**
     * Per-key last-shown times, loaded lazily from config. Its monitor also guards the
     * lastShowTime update and the persisted writes in showGuide.
     */
    private final HashMap<String, Long> lastTimes = new HashMap<>();
    private GuideTimeConfig config;
    /**
     * Global last-shown time across all guides, passed to shouldShow as globalLastTime.
     */
    private long lastShowTime;
    private HomeSwitchHelper homeHelper;

    /**
     * The global time is read from preferences once here; after that it changes only in showGuide.
     */
    private DefaultGuideManager() {
        config = new GuideTimeConfig(LauncherApplication.getContext());
        lastShowTime = config.getLastTime();
        homeHelper = new HomeSwitchHelper();
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static DefaultGuideManager getInstance() {
        if (instance == null) {
            synchronized (DefaultGuideManager.class) {
                if (instance == null) {
                    instance = new DefaultGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: a key last shown at 1000 with the global time at 5000 calls shouldShow(context,
     * 1000, 5000); if that returns true, show runs and both times become the current clock value,
     * in memory and in config. onStatus fires on every call that gets past the launcher check,
     * even when nothing is shown.
     */
    public void showGuide(Context context, GuideCallback guideCallback) {
        if (context == null || guideCallback == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        // With no Launcher instance, or with its guide blocker missing or blocking, the method
        // returns before onStatus is called.
        if (launcher == null || launcher.getGuideBlocker() == null || launcher.getGuideBlocker().isBlocking()) {
            return;
        }

        // A pending record means a guide flow is already in progress, so a second guide is not
        // offered on top of it.
        boolean hasRecord = pendingRecord != null;
        boolean isDefault = isDefaultLauncher(context);
        guideCallback.onStatus(hasRecord, isDefault);

        if (hasRecord || isDefault) {
            return;
        }

        long lastTime;
        // On the first lookup of a key, its stored time is read (0 when never shown) and cached,
        // so later calls skip the preference read.
        synchronized (lastTimes) {
            if (lastTimes.containsKey(guideCallback.getKey())) {
                lastTime = lastTimes.get(guideCallback.getKey());
            } else {
                lastTime = config.getConfig(LauncherApplication.getContext(), guideCallback.getKey(),
                        0L);
                lastTimes.put(guideCallback.getKey(), lastTime);
            }
        }

        boolean should = guideCallback.shouldShow(context, lastTime, lastShowTime);
        // show runs before any time is recorded, so if show throws, neither time is updated.
        if (should) {
            guideCallback.show(context);
            synchronized (lastTimes) {
                // The per-key and global times get the same timestamp, and both are persisted so
                // the spacing rules survive a process restart.
                lastShowTime = System.currentTimeMillis();
                lastTimes.put(guideCallback.getKey(), lastShowTime);
                config.setConfig(LauncherApplication.getContext(), guideCallback.getKey(),
                        lastShowTime);
                config.setLastTime(lastShowTime);
            }
        }
    }

    /**
     * Resolves the MAIN/HOME intent with MATCH_DEFAULT_ONLY and compares the resolved package with
     * this app's package. A null result, any other package or an exception gives false.
     */
    public static boolean isDefaultLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            ResolveInfo resolvedHome = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedHome != null) {
                String packageName = resolvedHome.activityInfo.packageName;
                String myPackageName = context.getPackageName();
                if (myPackageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With save true, the activity and record become the pending guide that onActivityResumed and
     * showResolverDialog follow up on. A null activity or record makes this a no-op.
     */
    public void startGuide(Activity activity, PromoteRecord statistics, boolean save) {
        if (activity == null || statistics == null) {
            return;
        }
        if (save) {
            synchronized (lock) {
                this.activityRef = new WeakReference<Activity>(activity);
                this.pendingRecord = statistics;
            }
        }
        // setDefaultHome runs only when the last chosen home package is some other package.
        // Failures there are printed and ignored so the FakeHome step and the switch flow still
        // run.
        HomeResolverHelper.prepare(activity);
        try {
            String lastChosenPackageName = LauncherResolver.getInstance(activity)
                    .getLastChosenPackageName();
            if (!activity.getPackageName().equals(lastChosenPackageName)) {
                LauncherResolver.getInstance(activity).setDefaultHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //暂时启用 FakeHome
        PackageManager pm = activity.getPackageManager();
        // FakeHome stays enabled only for the duration of homeHelper.start and is disabled right
        // after. DONT_KILL_APP keeps this process running through both state changes.
        ComponentName componentName = new ComponentName(activity, FakeHome.class);
        pm.setComponentEnabledSetting(componentName, PackageManager
                        .COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        //start guide flow
        homeHelper.start(activity);
        //恢复 ComponentName 的状态
        pm.setComponentEnabledSetting(componentName, PackageManager
                        .COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        // The attempt time is saved on every call. markClicked reports a click only once per
        // record, even when the retry dialog calls startGuide again.
        LauncherPrefs.setLastGuideSetDefaultTime(activity, System.currentTimeMillis());
        statistics.markClicked();
    }

    /**
     * Acts only for the Launcher activity. It uses the in-memory pending record, or else one
     * restored from preferences after a restart, and either shows the retry dialog or settles the
     * record if the app is already default.
     */
    public void tryStartGuide(Activity activity) {
        if (activity instanceof Launcher) {
            PromoteRecord record = pendingRecord != null ? pendingRecord :
                    PromoteRecord.restore();
            if (record != null) {
                showResolverDialog(activity, record);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Copies the pending pair under lock and acts outside it. The dialog appears again when the
     * guide's own activity resumes, or when the Launcher resumes while that activity is a
     * LauncherSettingsActivity that is finishing.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        WeakReference<Activity> activityRef;
        PromoteRecord statistics;
        synchronized (lock) {
            activityRef = this.activityRef;
            statistics = this.pendingRecord;
        }
        if (activityRef == null || statistics == null) {
            return;
        }
        Activity selectActivity = activityRef.get();
        if (selectActivity != null) {
            if (activity == selectActivity) {
                showResolverDialog(selectActivity, statistics);
            } else if (selectActivity instanceof LauncherSettingsActivity && selectActivity.isFinishing()) {
                if (activity instanceof Launcher) {
                    showResolverDialog(activity, statistics);
                }
            }
        }
    }

    /**
     * If the app is already default, the record is marked successful and cleared. Otherwise,
     * unless a retry dialog is already showing for this record, a SetAsDefaultDialog is shown and
     * the retry is marked shown.
     */
    private void showResolverDialog(Activity activity, PromoteRecord statistics) {
        boolean defaultLauncher = isDefaultLauncher(activity);
        if (!defaultLauncher) {
            if (!statistics.isShowing()) {
                try {
                    SetAsDefaultDialog dialog = new SetAsDefaultDialog(activity);
                    dialog.setListener(new SetAsDefaultDialog.SetAsDefaultListener() {
                        @Override
                        public void onSetAsDefault() {
                            // An activity that itself implements the listener is told first. The
                            // guide then restarts with save true, so the record stays pending for
                            // the next resume.
                            if (activity instanceof SetAsDefaultDialog.SetAsDefaultListener){
                                ((SetAsDefaultDialog.SetAsDefaultListener) activity).onSetAsDefault();
                            }
                            startGuide(activity, statistics, true);
                            if (statistics != null) {
                                statistics.markRetryClicked();
                            }
                        }

                        @Override
                        public void onDismissed(boolean shouldNotify) {
                            if (activity instanceof SetAsDefaultDialog.SetAsDefaultListener){
                                ((SetAsDefaultDialog.SetAsDefaultListener) activity).onDismissed(shouldNotify);
                            }
                            if (statistics != null) {
                                // shouldNotify is passed to markResult as its isDefault argument.
                                // markSuccess(false) then finishes the record, so its stored type
                                // name is emptied.
                                statistics.markResult(shouldNotify);
                                statistics.markSuccess(false);
                            }
                            synchronized (lock) {
                                // The pair is cleared only while the pending record is still this
                                // one, so a newer guide started in the meantime is kept.
                                if (DefaultGuideManager.this.pendingRecord == statistics) {
                                    DefaultGuideManager.this.activityRef = null;
                                    DefaultGuideManager.this.pendingRecord = null;
                                }
                            }
                        }
                    });
                    dialog.show();
                    if (statistics != null) {
                        statistics.markRetryShown();
                    }
                } catch (Exception e) {
                    // If building or showing the dialog fails, markRetryShown is skipped, so
                    // isShowing stays false and a later resume can try again.
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the app is already default. This path reports success without showing
            // any dialog.
            if (statistics != null) {
                statistics.markSuccess(true);
            }
            synchronized (lock) {
                // Same identity check as in onDismissed; a record restored in tryStartGuide is
                // never pendingRecord, so it leaves the pair untouched.
                if (DefaultGuideManager.this.pendingRecord == statistics) {
                    DefaultGuideManager.this.activityRef = null;
                    DefaultGuideManager.this.pendingRecord = null;
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Private preference table app_default_guide_time. The per-callback times and the global time
     * sit side by side in it, the global one under last_guide_time.
     */
    private static class GuideTimeConfig extends AbsConfigSharedPreference {

        private final String key;

        public GuideTimeConfig(Context context) {
            super(context);
            key = "last_guide_time";
        }

        /**
         * Both accessors use the application context, not the context given to the constructor.
         */
        public void setLastTime(long time){
            setConfig(LauncherApplication.getContext(), key, time);
        }

        public long getLastTime(){
            return getConfig(LauncherApplication.getContext(), key, 0L);
        }

        @Override
        protected String getTabName(Context context) {
            return "app_default_guide_time";

        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }
    }

}
