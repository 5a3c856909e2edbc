package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import com.renrafen.launcher.resolverhelper.home.HomeChecker;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;
import com.renrafen.launcher.resolverhelper.permission.device.DeviceBrandChecker;

/**
 * Points the user at the steps of the system home chooser. On a stock chooser the titles are put
 * over the chooser's own views (ResolverListPresenter and ResolverTitleToaster); elsewhere a
 * floating tip shows the steps while the app is behind the chooser.
 */
public class HomeResolverHelper {
    private static boolean tipsPending;

    /**
     * Called right before the home chooser is brought up.
     */
    public static void prepare(Activity activity) {
        HomeChecker checker = LauncherResolver.getInstance(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (DeviceBrandChecker.isGoogleBrand() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && content != null) {
            ResolverListPresenter presenter = new ResolverListPresenter(activity);
            presenter.setResolverConfig(checker);
            presenter.attach(content, ResolverTitleToaster.show()).display();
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
        if (!tipsPending) {
            return;
        }
        FloatTipsToast tips = FloatTipsToast.getInstance(activity);
        if (ActivityTracker.getInstance().getStartedCount() <= 0) {
            tips.show();
        } else {
            tipsPending = false;
            tips.hide();
        }
    }
}
