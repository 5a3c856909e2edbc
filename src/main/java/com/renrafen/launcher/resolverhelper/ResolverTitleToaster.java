package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.launcher.lib.R;

import java.lang.ref.SoftReference;

/**
 * Singleton TitleListener.
 */
public class ResolverTitleToaster implements TitleListener {
    /**
     * volatile for the double-checked locking in getInstance().
     */
    private static volatile ResolverTitleToaster instance;

    private ResolverTitleToaster() {
    }

    public static ResolverTitleToaster getInstance() {
        if (instance == null) {
            synchronized (ResolverTitleToaster.class) {
                if (instance == null) {
                    instance = new ResolverTitleToaster();
                }
            }
        }
        return instance;
    }

    @Override
    public void showTitles(ToastParams params, int... highlightIds) {
        if (!isParamValid(params)) {
            return;
        }

        for (int i = 0; i < params.targetIds.length; i++) {
            final int destId = params.targetIds[i];
            final View rootView = params.view;
            final TextView destTv = rootView.findViewById(destId);
            // Missing ids are skipped with continue, so index i still lines up with shiftAbove[i].
            if (destTv == null) continue;

            Rect inRect = new Rect();
            destTv.getGlobalVisibleRect(inRect);
            Toast toast = new Toast(rootView.getContext());

            final TextView titleView = (TextView) (LayoutInflater.from(rootView.getContext())).inflate(R.layout.layout_resolver_title, null);
            titleView.setText(destTv.getText());
            toast.setView(titleView);
            toast.setDuration(Toast.LENGTH_SHORT);

            int gravity = Gravity.LEFT | Gravity.TOP;
            // Above KITKAT an end-aligned title stretches across the full width instead of
            // starting at the view's left edge.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && params.endAligned) {
                gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
            }

            int toastTranslateX = inRect.left;
            int toastTranslateY = 0;
            // Anchored (dialog) case: corrects for the difference between anchor and root heights;
            // for example, heights of 1000 and 1920 give (1000 - 1920) / 2 = -460.
            if (params.anchored) {
                Rect anchorRect = new Rect();
                params.anchorView.getGlobalVisibleRect(anchorRect);

                Rect rootViewRect = new Rect();
                rootView.getRootView().getGlobalVisibleRect(rootViewRect);
                toastTranslateY = (anchorRect.height() - rootViewRect.height()) / 2;
            }

            // Example with an AppCompat activity: top 500, bottom 560 and no anchor give 500 + 0 -
            // 30 - 0 = 470. KITKAT or lower adds 60/4 = 15, giving 485, and a shiftAbove entry
            // then subtracts 60, giving 425.
            toastTranslateY = inRect.top + toastTranslateY - (inRect.bottom - inRect.top) / 2 - getActionBarHeight(params.activityRef);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                toastTranslateY += inRect.height() / 4;
            }

            if (params.shiftAbove[i]) {
                toastTranslateY -= inRect.height();
            }

            toast.setGravity(gravity, toastTranslateX, toastTranslateY);
            toast.show();
        }
    }

    /**
     * Returns half the action bar height to subtract from the toast's y offset. It is 0 for
     * AppCompat activities in every branch and 0 when the activity is gone. Otherwise it is half
     * the bar's height, or half the theme's actionBarSize when there is no bar.
     */
    private int getActionBarHeight(SoftReference<Activity> activityRef) {
        int resultH = 0;

        if (activityRef == null || activityRef.get() == null) return resultH;
        Activity activity = activityRef.get();
        if (activity == null) return resultH;

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            resultH = actionBar == null ? 0 : (actionBar.isShowing() ? 0 : 0);
        } else {
            resultH = activity.getActionBar() == null ? getActionBarSize(activity) / 2 : activity.getActionBar().getHeight() / 2;
        }

        return resultH;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the screen density; 0 when it
     * does not resolve.
     */
    public int getActionBarSize(Activity mContext) {
        int result = 0;
        if (mContext == null) return 0;

        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                result = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        } else {
            result = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        return result;
    }

    /**
     * Params are usable only with a view, at least one target id, a shiftAbove of the same length,
     * and an anchorView whenever anchored is set.
     */
    private boolean isParamValid(ToastParams params) {
        return !(params == null || params.view == null || params.targetIds == null || params.targetIds.length == 0 || params.shiftAbove == null ||
                params.shiftAbove.length != params.targetIds.length || (params.anchored && params.anchorView == null));
    }
}
