/*
 * Wraps a handful of resource, window and package-manager calls. Most are independent static
 * reads. setStatusBarTransparent ends by calling setStatusBarColor, and getTypeface keeps loaded
 * fonts in a static map shared by all callers.
 */
package com.renrafen.lib.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers for sizes, windows and package facts shared by the launcher and its libraries.
 */
public class ToolUtils {

    /**
     * Keyed by package and asset name. A failed load is stored as null, so it is not retried.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static int dpToPx(Context context, float dp) {
        // Truncates: 1.5 dp at density 3 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimension by name. An id of 0 means it was not found, and
        // the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        // Pixels for the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException instead of returning null, and the
            // catch turns that into false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Before Lollipop the window has no status bar color, so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Lets the content extend under the status bar while its layout stays stable; the
            // transparent color then shows that content.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setStatusBarColor(activity, Color.TRANSPARENT);
        }
    }

    /**
     * Translucent status and navigation bars over the window's content.
     */
    public static void applyTranslucentWindow(Activity activity) {
        // No version check here; both translucent flags exist from API 19 on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info can't be read; otherwise milliseconds since the epoch.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A font from the context's assets, loaded once; null when the asset is missing.
     */
    public static Typeface getTypeface(Context context, String assetName) {
        // Including the package name keeps the same asset name of different packages apart.
        String key = context.getPackageName() + "/" + assetName;
        // Checking, loading and storing all happen under the lock, so two threads asking at once
        // load a font only once.
        synchronized (TYPEFACES) {
            if (!TYPEFACES.containsKey(key)) {
                Typeface typeface = null;
                try {
                    // A missing asset throws a RuntimeException here; it is caught, so null is
                    // stored and returned.
                    typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                TYPEFACES.put(key, typeface);
            }
            return TYPEFACES.get(key);
        }
    }

    /**
     * Month and day in the order of the user's locale, e.g. "MM/dd" or "dd.MM".
     */
    public static String getDateFormat(Context context) {
        // The skeleton MMdd asks for a two-digit month and day; the locale decides their order and
        // separator.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMdd");
    }
}
