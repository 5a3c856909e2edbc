/*
 * Counts the app's started and resumed activities and keeps a weak reference to the last started
 * activity whose window is touch-modal. It shares one instance through getInstance(), and its
 * callbacks only run once that instance is registered with an Application.
 * HomeResolverHelper.onAppStateChanged is called when the resumed count reaches one and when the
 * started count falls to zero or below. That means it fires as the app comes to the foreground and
 * as it leaves it.
 */
package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so the tracked activity can still be collected; getCurrentActivity() then returns
     * null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Neither counter is clamped, so unmatched pause or stop callbacks can drive it below zero.
     */
    private int resumedCount = 0;
    private int startedCount = 0;

    private ActivityTracker() {
    }

    /**
     * The holder class is only loaded on the first getInstance() call, so the JVM builds the
     * instance lazily and exactly once without locking.
     */
    private static class SingletonHolder{
        private static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker getInstance(){
        return SingletonHolder.instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        int wFlags = activity.getWindow().getAttributes().flags;
        // Windows that are not touch-modal are not tracked as the current activity
        if ((WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL & wFlags) != WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) {
            setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // Android pauses the old activity before resuming the new one, so when one activity hands
        // over to another the count goes 1, 0, 1 and this branch runs again.
        if (resumedCount == 1) {
            HomeResolverHelper.onAppStateChanged(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Uses <= rather than == so the callback still fires when the count has already gone
        // negative.
        if (startedCount <= 0) {
            HomeResolverHelper.onAppStateChanged(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the tracked activity itself is destroyed.
        if (getCurrentActivity() == activity) {
            activityRef = null;
        }
    }

    public Activity getCurrentActivity(){
        return activityRef != null ? activityRef.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public int getStartedCount() {
        return startedCount;
    }

    public int getResumedCount() {
        return resumedCount;
    }
}
