/*
 * Callback contract for the stages of a page load, from start through commit, progress and error
 * to finish, each given the WebView concerned.
 */
package com.cydetro.compat.web.core.listeners;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Callbacks for the stages of a page load.
 */
public interface PageListener {

    void onLoadStarted(WebView view, String url);
    void onLoadCommitted(WebView view, String url, Bitmap icon);
    void onProgress(WebView view, int newProgress);
    void onError(WebView view, int errorCode, String description, String failingUrl);
    void onLoadFinished(WebView view, String url);
}
