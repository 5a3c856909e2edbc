/*
 * Uses WebView.addJavascriptInterface, so the WebView itself exposes the object; no scripts are
 * injected, handlePrompt always returns false, and release has nothing to clear.
 */
package com.cydetro.compat.web.core.js;

import android.annotation.SuppressLint;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * 使用 AddJavaScriptInterface 注入 JS 端代码
 */
public class JsInterfaceInjector implements JsBridge {

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addBridge(WebView view, Object entry, String name) {
        view.addJavascriptInterface(entry, name);
    }

    @Override
    public void injectAll(WebView view) {

    }

    @Override
    public boolean handlePrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public void release() {

    }
}
