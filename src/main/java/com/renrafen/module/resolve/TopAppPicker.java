/*
 * Chooses the leading packages from a country-specific ranked list bundled as raw resources.
 * loadTopList picks the list through topListResId from the device's country code and reads it line
 * by line. pickTopApps then takes the first topCount distinct names from it, optionally keeping
 * only packages installed on the device.
 */
package com.renrafen.module.resolve;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.CountryResolver;
import com.renrafen.module.search.RawResourceLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopAppPicker {

    private static TopAppPicker instance = new TopAppPicker();

    /**
     * Returns at most topCount names in ranking order, or an empty list when topCount is zero or
     * less. It returns null when the package manager is missing, or, with withFilter, when no
     * installed packages are reported.
     */
    public static List<String> pickTopApps(Context context, boolean withFilter, int topCount) {
        List<String> allTopList = loadTopList(context);
        List<String> installedAppList = new ArrayList<>();
        List<String> pickList = new LinkedList<>();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }

        // Duplicates are skipped without using up the count: with the list a, b, a, c and topCount
        // 2 the result is a, b.
        if (!withFilter) {
            int pickCount = 0;
            for (String pkg : allTopList) {
                if (pickCount < topCount) {
                    if (!pickList.contains(pkg)) {
                        pickList.add(pkg);
                        pickCount++;
                    }
                } else {
                    break;
                }
            }
        } else {
            List<PackageInfo> installedPkgList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            if (installedPkgList == null || installedPkgList.size() == 0) {
                return null;
            }
            // Collects each installed package name once, skipping null entries and empty names.
            for (PackageInfo packageInfo : installedPkgList) {
                if (packageInfo != null
                        && !TextUtils.isEmpty(packageInfo.packageName)
                        && !installedAppList.contains(packageInfo.packageName)) {
                    installedAppList.add(packageInfo.packageName);
                }
            }
            int pickCount = 0;
            for (String pkg : allTopList) {
                if (pickCount < topCount) {
                    // A ranked package is taken only if it is installed and not already picked, so
                    // a missing app leaves its place to the next installed one. With the list a,
                    // b, c, only a and c installed, and topCount 2, the result is a, c.
                    if (installedAppList.contains(pkg) && !pickList.contains(pkg)) {
                        pickList.add(pkg);
                        pickCount++;
                    }
                } else {
                    break;
                }
            }
        }
        return pickList;
    }

    /**
     * Never returns null: an unreadable or empty resource yields a fresh empty list, so
     * pickTopApps loops over nothing instead of failing.
     */
    private static List<String> loadTopList(Context context) {
        String country = CountryResolver.getCountryCode(context);
        int resId = topListResId(country);
        List<String> list = RawResourceLoader.readRawLines(context, resId);
        if (list == null || list.size() == 0) {
            return new ArrayList<String>();
        }
        return list;
    }

    /**
     * Matches the lowercased code exactly, so "US" selects the us list. An empty code, or one not
     * listed such as "fr", falls back to the default toplist.
     */
    private static int topListResId(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return R.raw.toplist;
        }
        switch (countryCode.toLowerCase()) {
            case "ar":
                return R.raw.toplist_ar;
            case "br":
                return R.raw.toplist_br;
            case "cn":
                return R.raw.toplist_cn;
            case "co":
                return R.raw.toplist_co;
            case "de":
                return R.raw.toplist_de;
            case "es":
                return R.raw.toplist_es;
            case "id":
                return R.raw.toplist_id;
            case "in":
                return R.raw.toplist_in;
            case "ita":
                return R.raw.toplist_ita;
            case "jp":
                return R.raw.toplist_jp;
            case "ko":
                return R.raw.toplist_ko;
            case "mex":
                return R.raw.toplist_mex;
            case "my":
                return R.raw.toplist_my;
            case "ru":
                return R.raw.toplist_ru;
            case "sa":
                return R.raw.toplist_sa;
            case "tha":
                return R.raw.toplist_tha;
            case "tur":
                return R.raw.toplist_tur;
            case "tw":
                return R.raw.toplist_tw;
            case "us":
                return R.raw.toplist_us;
            case "vn":
                return R.raw.toplist_vn;
            default:
                return R.raw.toplist;
        }
    }
}
