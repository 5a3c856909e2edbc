/*
 * Contract for exposing Java objects to page JavaScript by name, injecting their scripts into a
 * WebView, answering prompt calls, and releasing held state.
 */
package com.cydetro.compat.web.core.js;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * JavaScript 与 Native 交互 interface
 */
public interface JsBridge {
    void addBridge(WebView view, Object entry, String name);
    void injectAll(WebView view);
    boolean handlePrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
    void release();
}
