/*
 * Hosts an EasyWebView with a progress bar over it and an optional error layout, and turns
 * page-load callbacks into bar updates and error handling. The constructor configures the web
 * view, registers this container as its page listener, fills in default clients, and then adds the
 * bar hidden. onError sets loadFailed, and onLoadFinished reads it to choose between the error
 * layout, the bundled error.html asset, and the page itself. currentUrl keeps the last real page,
 * so getUrl and goBack can look past the error asset.
 */
package com.cydetro.compat.web.core.useage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydetro.compat.web.core.listeners.PageListener;

public class WebViewContainer extends FrameLayout implements PageListener {
    /**
     * Cleared on each onLoadCommitted and set by onError, so it reflects only errors since the
     * last commit.
     */
    private boolean loadFailed = false;
    /**
     * Last committed URL other than the error asset.
     */
    private String currentUrl;
    private UrlCallback urlCallback;
    private final EasyWebView webView;
    private ProgressIndicator indicator;
    private View errorView;

    public WebViewContainer(Context context) {
        this(context, null, 0);
    }

    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new EasyWebView(context);
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        // Settings and the listener come before resetUnsetClients, and defaults fill only what is
        // still unset.
        webView.applyDefaultSettings();
        webView.addClientListener(this);
        webView.resetUnsetClients();
        addView(webView);

        // Added after the web view, so it draws on top; reset keeps it GONE until the first
        // commit.
        indicator = new ThemeWebIndicator(context);
        indicator.reset();
        addView((View) indicator);
    }

    public EasyWebView getWebView() {
        return webView;
    }

    public void setUrlCallback(UrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    public WebSettings getSettings() {
        return webView.getWebSettings();
    }

    /**
     * Inflates without attaching, wires the reload view if it is found, and adds the layout
     * hidden; a second call adds another layout, and only the newest one is kept in errorView.
     */
    public void inflateErrorView(int layout, final int reloadViewId) {
        View errorLayout = LayoutInflater.from(getContext()).inflate(layout, this, false);
        if (errorLayout != null) {
            View view = errorLayout.findViewById(reloadViewId);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.reload();
                    }
                });
            }
            errorLayout.setVisibility(View.GONE);
            addView(errorLayout);
            errorView = errorLayout;
        }
    }

    /**
     * 不一定能 成功设置
     */
    @Deprecated
    public void setWebIndicator(ProgressIndicator indicator) {
        // Indicators that are not Views are ignored; the new one takes the old one's child index,
        // so the stacking order stays the same.
        if (indicator != null && indicator instanceof View) {
            View newIndicator = (View) indicator;

            int oldIndex = indexOfChild((View) this.indicator);
            removeViewAt(oldIndex);
            addView(newIndicator, oldIndex);
            this.indicator = indicator;
        }
    }

    public void setIndicatorColor(int color) {
        if (indicator != null && indicator instanceof ThemeWebIndicator) {
            ((ThemeWebIndicator) indicator).setColor(color);
        }
    }

    @Override
    public void onLoadStarted(WebView webView, String url) {
        if (urlCallback != null) {
            urlCallback.onUrlLoading(webView, url);
        }
    }

    @Override
    public void onLoadCommitted(WebView webView, String url, Bitmap icon) {
        // The error asset never overwrites currentUrl, so a failed load keeps pointing at the real
        // page.
        if (!"file:///android_asset/error.html".equals(url)) {
            currentUrl = url;
        }
        loadFailed = false;

        if (indicator != null) {
            indicator.start();
        }
    }

    @Override
    public void onProgress(WebView webView, int newProgress) {
        if (indicator != null) {
            indicator.setProgress(newProgress);
        }
    }

    @Override
    public void onError(WebView webView, int errorCode, String description, String failingUrl) {
        loadFailed = true;
    }

    /**
     * setProgress(100) starts the finishing AnimatorSet, so the following finish sees it running
     * and only marks state 2, and the bar hides when the set ends.
     */
    @Override
    public void onLoadFinished(WebView webView, String url) {
        if (indicator != null) {
            indicator.setProgress(100);
            indicator.finish();
        }
        if (loadFailed) {
            showErrorPage();
        } else {
            this.webView.setVisibility(View.VISIBLE);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * With an error layout, the web view is hidden. Without one, the bundled asset page is loaded,
     * and its commit clears loadFailed again.
     */
    public void showErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

    public boolean goBack() {
        boolean result = false;
        // The child check makes this return false once the web view has been removed from this
        // container.
        if (webView != null && indexOfChild(webView) >= 0 && webView.canGoBack()) {
            if ("file:///android_asset/error.html".equals(webView.getUrl())) {
                // While the error asset is shown, this goes back two history entries instead of
                // one.
                webView.goBackOrForward(-2);
                result = true;
            } else {
                webView.goBack();
                result = true;
            }
        }
        return result;
    }

    public String getUrl() {
        if (webView == null) return null;
        String tempUrl = webView.getUrl();
        // While the error asset is shown, the last real page is reported instead.
        if ("file:///android_asset/error.html".equals(tempUrl)) {
            tempUrl = currentUrl;
        }
        return tempUrl;
    }

    public interface UrlCallback {
        void onUrlLoading(WebView webView, String url);
    }
}
