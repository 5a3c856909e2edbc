package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;

import com.renrafen.fwindow.launch.WindowLauncher;
import com.renrafen.launcher.resolverhelper.component.PersuWindowComponent;
import com.renrafen.launcher.resolverhelper.home.HomeChecker;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;
import com.renrafen.launcher.resolverhelper.permission.device.DeviceBrandChecker;

/**
 * Points the user at the steps of the system home chooser. On a stock chooser the titles are put
 * over the chooser's own views (ResolverListPresenter and ResolverTitleToaster); elsewhere a
 * floating tip shows the steps while the app is behind the chooser. When the app goes behind
 * another home that the user made the default, the persuade window asks to set this one again.
 */
public class HomeResolverHelper {
    private static boolean tipsPending;
    private static boolean guidePending;

    /**
     * Called right before the home chooser is brought up.
     */
    public static void prepare(Activity activity) {
        HomeChecker checker = LauncherResolver.getInstance(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        guidePending = true;
        if (DeviceBrandChecker.isGoogleBrand() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && content != null) {
            ResolverListPresenter presenter = new ResolverListPresenter(activity);
            presenter.setResolverConfig(checker);
            presenter.attach(content, ResolverTitleToaster.getInstance()).display();
        } else {
            FloatTipsToast.getInstance(activity).updateTips(checker);
            tipsPending = true;
        }
    }

    /**
     * ActivityTracker calls this when the app goes behind another window (no started activity) and
     * when it comes back (first resumed activity).
     */
    public static void onAppStateChanged(Activity activity) {
        boolean behind = ActivityTracker.getInstance().getStartedCount() <= 0;
        if (guidePending && behind) {
            LauncherResolver resolver = LauncherResolver.getInstance(activity);
            if (resolver.hasSystemDefaultHome() && !resolver.isDefaultHomePackage(activity.getPackageName())) {
                guidePending = false;
                tipsPending = false;
                WindowLauncher.launch(activity.getApplicationContext(),
                        new Intent(activity, PersuWindowComponent.class));
                return;
            }
        } else if (!behind) {
            guidePending = false;
        }
        if (!tipsPending) {
            return;
        }
        FloatTipsToast tips = FloatTipsToast.getInstance(activity);
        if (behind) {
            tips.show();
        } else {
            tipsPending = false;
            tips.hide();
        }
    }
}
