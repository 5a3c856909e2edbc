package com.cydetro.compat.web.core;

import android.webkit.WebView;

/**
 * Pauses and resumes one web view, its JavaScript timers included, with its host.
 */
public class WebViewLifecycle implements LifecycleCallback {
    private final WebView webView;

    public WebViewLifecycle(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        webView.resumeTimers();
        webView.onResume();
    }
}
