/*
 * Holds one bridge's interface name, priority and enabled flag, and keeps the WebView only through
 * a weak reference so the entry does not keep it reachable.
 */
package com.cydetro.compat.web.core.js;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class JsBridgeEntry {
    private WeakReference<WebView> viewRef;
    private String interfaceName;
    private boolean enabled = true;
    private int priority;

    public JsBridgeEntry(WebView view, String name, int priority) {
        this.viewRef = new WeakReference<>(view);
        this.interfaceName = name;
        this.priority = priority;
    }

}
