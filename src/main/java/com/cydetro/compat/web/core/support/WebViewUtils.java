/*
 * Static helpers around WebView: removing the searchBoxJavaBridge_ interface on older APIs,
 * detaching a view from its parent, classifying WebView startup failures from a stack trace, and
 * reading the app's label.
 */
package com.cydetro.compat.web.core.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public final class WebViewUtils {
    /**
     * Removes the searchBoxJavaBridge_ interface on API 11 to 16.
     */
    public static boolean removeSearchBoxBridge(WebView view) {
        try {
            // removeJavascriptInterface is called by reflection, and the method returns true only
            // when that call succeeds on API 11 to 16.
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
                view.getClass().getMethod("removeJavascriptInterface", String.class)
                        .invoke(view, "searchBoxJavaBridge_");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void detachFromParent(WebView view) {
        ViewParent parent = view.getParent();
        // Clears every child of the parent ViewGroup in layout, not just this WebView.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViewsInLayout();
        }
    }

    public static Pair<Boolean, String> classifyError(Throwable t) {
        // The cause's text is used as the reason when a cause exists, otherwise the throwable's
        // own text.
        String reason = t.getCause() == null ? t.toString() : t.getCause().toString();
        String err = Log.getStackTraceString(t);
        // For example, a trace containing "Cannot load WebView" gives (true, "WebView load failed,
        // " + reason); any trace that matches none of the three gives (false, reason).
        if (err.contains("android.content.pm.PackageManager$NameNotFoundException")
                || err.contains("java.lang.RuntimeException: Cannot load WebView")
                || err.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
            return new Pair<>(true, "WebView load failed, " + reason);
        }
        return new Pair<>(false, reason);
    }

    public static String getAppLabel(Context context) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return (String) pm.getApplicationLabel(ai);
    }
}
