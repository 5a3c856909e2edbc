/*
 * Switches system accessibility off for a WebView on API 16 when a URL fails to encode with a "bad
 * parameter" error, and can switch it back later. guardUrl acts at most once per instance because
 * it records the old state in savedState. restoreAccessibility reapplies that state only if
 * guardUrl switched it off.
 */
package com.cydetro.compat.web.core.support;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

public class AccessibilityWorkaround {

    private final WebView webView;
    /**
     * Null until guardUrl disables accessibility, then true, which is the state to restore.
     */
    private Boolean savedState;
    private Context context;

    public AccessibilityWorkaround(final WebView webView) {
        this.webView = webView;
        context = webView.getContext();
    }

    // On API 16, turns accessibility off when encoding the URL fails with "bad parameter"
    public void guardUrl(final String url) {
        if (Build.VERSION.SDK_INT == 16 && webView.getSettings().getJavaScriptEnabled() &&
                this.savedState == null && isAccessibilityEnabled()) {
            try {
                try {
                    // Only the IllegalArgumentException from this parse and encode is tested; any
                    // other Throwable, such as a URISyntaxException, is only logged.
                    URLEncoder.encode(String.valueOf(new URI(url)), "utf-8");
                } catch (IllegalArgumentException e) {
                    if ("bad parameter".equals(e.getMessage())) {
                        this.savedState = true;
                        setAccessibilityState(false);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    private void setAccessibilityState(boolean state) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null) {
            try {
                // Looks up setAccessibilityState(boolean) by reflection on the manager's runtime
                // class; any failure is logged and the state stays unchanged.
                Method method = manager.getClass().getDeclaredMethod("setAccessibilityState", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(manager, state);
                method.setAccessible(false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void restoreAccessibility() {
        if (this.savedState != null) {
            setAccessibilityState(this.savedState);
        }
    }
}
