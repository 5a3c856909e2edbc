package com.cydetro.compat.web.core.listeners;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Callbacks for the stages of a page load, plus a hook that forwards the current page title.
 */
public interface PageListener {

    void onLoadStarted(WebView view, String url);
    void onLoadCommitted(WebView view, String url, Bitmap icon);
    void onProgress(WebView view, int newProgress);
    void onError(WebView view, int errorCode, String description, String failingUrl);
    void forwardTitle(WebView view, String url);
}
