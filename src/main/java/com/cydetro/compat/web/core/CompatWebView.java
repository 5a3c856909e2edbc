/*
 * WebView base that installs two hub clients in its constructor and keeps them. setWebViewClient
 * and setWebChromeClient only swap the user's clients that the hubs forward to. For most events
 * the hub calls the user's client first, then hands the event to the page listeners, which share
 * one copy-on-write list. Bridges registered through addJsBridge are injected after each finished
 * page and get the first look at every JS prompt. destroy releases the bridge, the accessibility
 * state and the listeners before the WebView itself.
 */
package com.cydetro.compat.web.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydetro.compat.web.core.js.JsBridge;
import com.cydetro.compat.web.core.js.JsBridgeRegistry;
import com.cydetro.compat.web.core.js.JsInterfaceInjector;
import com.cydetro.compat.web.core.listeners.PageListener;
import com.cydetro.compat.web.core.listeners.TitleTracker;
import com.cydetro.compat.web.core.support.AccessibilityWorkaround;
import com.cydetro.compat.web.core.support.WebViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WebView base that keeps its own clients installed and hands the page events to the page
 * listeners: a load asked for (onLoadStarted), the page started (onLoadCommitted), progress, a
 * main-frame error, and the page finished (onLoadFinished). The clients set by the user
 * still get every event.
 */
public abstract class CompatWebView extends WebView {
    /**
     * Copy-on-write means each dispatch loop walks a snapshot, so a listener may add or remove
     * listeners inside a callback without disturbing the loop.
     */
    private final List<PageListener> pageListeners = new CopyOnWriteArrayList<>();
    /**
     * Added first in the constructor, so the tracker always hears an event before other listeners
     * do. It is also handed each chrome client that is set.
     */
    private final TitleTracker titleTracker = new TitleTracker();
    private final AccessibilityWorkaround accessibility;
    // addJavascriptInterface is unsafe before API 17, so bridges there go through prompt messages.
    private final JsBridge jsBridge = Build.VERSION.SDK_INT >= 17 ? new JsInterfaceInjector() : new JsBridgeRegistry();
    /**
     * The plain WebViewClient and WebChromeClient defaults give stock behaviour, so the hubs can
     * forward without null checks.
     */
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    /**
     * Set by any setWebViewClient call, null included; the chrome client has no matching flag.
     */
    private boolean webViewClientSet = false;

    public CompatWebView(Context context) {
        super(context);
        accessibility = new AccessibilityWorkaround(this);
        WebViewUtils.removeSearchBoxBridge(this);
        pageListeners.add(titleTracker);
        // The hubs go to super directly. Calling the overridden setters would store each hub as
        // the user's client, so it would forward to itself, and webViewClientSet would also become
        // true.
        super.setWebViewClient(new HubClient());
        super.setWebChromeClient(new HubChromeClient());
    }

    public boolean isWebViewClientSet() {
        return webViewClientSet;
    }

    /**
     * Installs default clients where the user set none; subclasses add theirs and call up.
     */
    public void resetUnsetClients() {
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A null client still counts as set and puts back the plain default as the forwarding
        // target.
        webViewClientSet = true;
        this.client = client != null ? client : new WebViewClient();
    }

    @Override
    public void setWebChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient != null ? chromeClient : new WebChromeClient();
        titleTracker.setChromeClient(chromeClient);
    }

    public void addPageListener(PageListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets each event once.
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void addClientListener(PageListener listener) {
        // Alias of addPageListener with the same behaviour.
        addPageListener(listener);
    }

    public void removePageListener(PageListener listener) {
        pageListeners.remove(listener);
    }

    public void addJsBridge(Object entry, String name) {
        // Goes to whichever bridge implementation was picked by SDK level when the view was built.
        // The hub injects all bridges in onPageFinished.
        jsBridge.addBridge(this, entry, name);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run script in the current page instead of loading a new one, so they
        // skip the guard and the onLoadStarted notice. A null URL skips both too but still reaches
        // super.loadUrl.
        if (url != null && !url.startsWith("javascript:")) {
            accessibility.guardUrl(url);
            for (PageListener listener : pageListeners) {
                listener.onLoadStarted(this, url);
            }
        }
        super.loadUrl(url);
    }

    @Override
    public void destroy() {
        // Listeners are cleared before super.destroy, so any event raised while the WebView is
        // torn down reaches an empty list.
        jsBridge.release();
        accessibility.restoreAccessibility();
        pageListeners.clear();
        super.destroy();
    }

    private void dispatchError(WebView view, int errorCode, String description, String failingUrl) {
        for (PageListener listener : pageListeners) {
            listener.onError(view, errorCode, description, failingUrl);
        }
    }

    private class HubClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads ask the user's client first and pass its answer to dispatchUrl.
            return dispatchUrl(view, request.getUrl().toString(), client.shouldOverrideUrlLoading(view, request));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return dispatchUrl(view, url, client.shouldOverrideUrlLoading(view, url));
        }

        /**
         * Listeners only observe here; the user's client's answer is returned unchanged. Example:
         * a client that returns true for a tel: link means no onLoadStarted is sent and the
         * WebView does not navigate.
         */
        private boolean dispatchUrl(WebView view, String url, boolean overridden) {
            // A link the user's client keeps in the page is a load that starts here.
            if (!overridden) {
                for (PageListener listener : pageListeners) {
                    listener.onLoadStarted(view, url);
                }
            }
            return overridden;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The user's client sees the start before the listeners get onLoadCommitted.
            client.onPageStarted(view, url, favicon);
            for (PageListener listener : pageListeners) {
                listener.onLoadCommitted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            // Bridges are injected after the user's client runs and before any listener hears
            // onLoadFinished.
            jsBridge.injectAll(view);
            for (PageListener listener : pageListeners) {
                listener.onLoadFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older overload has no request object, so every error it reports goes to the
            // listeners without a main-frame test.
            client.onReceivedError(view, errorCode, description, failingUrl);
            dispatchError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
            // The newer overload also reports subresource failures, and only main-frame ones reach
            // the listeners. Example: a missing image on a loaded page reaches the user's client
            // but not the listeners.
            if (request.isForMainFrame()) {
                // getDescription returns a CharSequence; String.valueOf turns null into the text
                // "null".
                dispatchError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // Only callbacks overridden in this class reach the user's client. Any other
            // WebViewClient callback keeps the default behaviour, so forwarding another one means
            // adding an override here.
            client.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return client.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }
    }

    private class HubChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The user's chrome client gets the progress before the listeners do.
            chromeClient.onProgressChanged(view, newProgress);
            for (PageListener listener : pageListeners) {
                listener.onProgress(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles reach only the user's chrome client here; the listeners get no title event
            // from this hub.
            chromeClient.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The bridge sees every prompt first, and only prompts it declines reach the user's
            // chrome client.
            return jsBridge.handlePrompt(view, url, message, defaultValue, result)
                    || chromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // From here on the hub only forwards. Chrome callbacks not overridden in this class do
            // not reach the user's chrome client.
            return chromeClient.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return chromeClient.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return chromeClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            chromeClient.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }
    }
}
