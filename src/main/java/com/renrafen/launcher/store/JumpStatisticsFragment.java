/*
 * Measures how long the user stays away after leaving for an app store page, and logs it when the
 * fragment resumes. Subclasses call markLeaveTime when they send the user off. Each onResume runs
 * reportBackRunnable on a new thread, which logs the elapsed seconds together with the store apps
 * able to open market links. It then clears the mark, so one departure is reported once. Both the
 * mark and the report lock on the fragment instance, so setting and clearing it don't interleave.
 */
package com.renrafen.launcher.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renrafen.launcher.event.AnalyticsEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JumpStatisticsFragment extends Fragment{

    /**
     * Zero means there is no pending departure to report.
     */
    private long leaveTimeMillis = 0;
    private List<String> marketPackages = null;
    private Runnable reportBackRunnable = () -> {
        synchronized (this) {
            if (leaveTimeMillis != 0) {
                Map<String, String> params = new HashMap<>();
                long timeInterval = System.currentTimeMillis() - leaveTimeMillis;
                // A negative interval skips logging and leaves the mark set.
                if (timeInterval >= 0) {
                    // Seconds with one decimal and a dot separator; for example, 2500 ms away
                    // gives "2.5".
                    params.put("backtime", String.format(Locale.US, "%.1f", timeInterval / 1000d));
                    // Recomputed while the list is empty, so an earlier empty query is retried on
                    // the next report.
                    if (marketPackages == null || marketPackages.size() == 0) {
                        marketPackages = getMarketPackages(getContext());
                    }
                    params.put("intents", String.valueOf(marketPackages.size()));
                    params.put("havegp", String.valueOf(marketPackages.contains("com.android.vending")));
                    AnalyticsEvents.logEvent("pro_store_gpback", params);
                    leaveTimeMillis = 0;
                }
            }
        }
    };

    protected synchronized void markLeaveTime() {
        leaveTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        reportBackTimeAsync();
    }

    private void reportBackTimeAsync() {
        new Thread(reportBackRunnable).start();
    }

    /**
     * Returns the distinct, non-empty package names of activities that handle a VIEW intent with a
     * market details URI; the list is empty for a null context, a failed query or no matches.
     */
    public static synchronized List<String> getMarketPackages(Context context) {
        List<String> packages = new ArrayList<>();
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("market://details?id="));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> plist = null;
            try {
                plist = pm.queryIntentActivities(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (plist != null && plist.size() != 0) {
                for (ResolveInfo resolveInfo : plist) {
                    if (resolveInfo != null) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null) {
                            if (!TextUtils.isEmpty(activityInfo.packageName)
                                    && !packages.contains(activityInfo.packageName)) {
                                packages.add(activityInfo.packageName);
                            }
                        }
                    }
                }
            }
        }
        return packages;
    }
}
