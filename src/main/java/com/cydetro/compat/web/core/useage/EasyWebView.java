/*
 * Configures a WebView subclass with a fixed set of defaults, fills in navigation and download
 * handling when the caller supplied none, and detaches and blanks the view before the platform
 * destroy. Callers run applyDefaultSettings and then resetUnsetClients before loading pages, as
 * the container in this package does in its constructor. The lifecycle helper is built once with
 * the view and handed out by getLife. The downloadListenerSet flag is shared by
 * setDownloadListener and resetUnsetClients, so a listener the caller set earlier is never
 * replaced.
 */
package com.cydetro.compat.web.core.useage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetro.compat.web.core.CompatWebView;
import com.cydetro.compat.web.core.LifecycleCallback;
import com.cydetro.compat.web.core.WebViewLifecycle;

import java.io.File;

public class EasyWebView extends CompatWebView {
    /**
     * Turns true on any setDownloadListener call, including the one resetUnsetClients makes, so
     * the fallback listener is installed at most once.
     */
    private boolean downloadListenerSet = false;
    private final LifecycleCallback life = new WebViewLifecycle(this);

    public EasyWebView(Context context) {
        super(context);
    }


    public LifecycleCallback getLife() {
        return life;
    }

    public WebSettings getWebSettings() {
        return getSettings();
    }

    /**
     * Returns this for chaining. Hardware layering is used from API 19 up and software layering
     * below it, and SINGLE_COLUMN layout applies from API 19. The cache mode is chosen once, when
     * this runs: online it is LOAD_DEFAULT, offline it is LOAD_CACHE_ELSE_NETWORK, and it stays
     * that way after the network returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public EasyWebView applyDefaultSettings() {
        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        //允许访问文件
        settings.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs may not read other files or reach
        // other origins; these two setters exist only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        if (isNetworkAvailable(getContext())) {
            // LOAD_DEFAULT
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // LOAD_CACHE_ELSE_NETWORK: 无网络时优先读取本地缓存数据
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 开启 DOM storage API 功能，开启 database storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // Database, app-cache and geolocation data all share one folder, <cacheDir>/web-cache.
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath() + File.separator + "web-cache";
        settings.setGeolocationDatabasePath(cacheDirPath);
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
        // Long.MAX_VALUE leaves the app cache size effectively unbounded.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        //设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        //关闭网络图片阻塞
        settings.setBlockNetworkImage(false);
        settings.setSavePassword(false);
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);
        settings.setTextZoom(100);

        // JavaScript is turned on last; the SetJavaScriptEnabled lint warning is suppressed on the
        // method for this call.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        return this;
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network;
     * otherwise returns whether the active network is connected.
     */
    protected static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * releaseWebView does nothing off the main thread, so a destroy from another thread goes
     * straight to super.destroy.
     */
    @Override
    public void destroy() {
        releaseWebView(this);
        super.destroy();
    }

    /**
     * Final, so subclasses cannot skip the flag update; any listener, even null, counts as set and
     * blocks the fallback in resetUnsetClients.
     */
    @Override
    public final void setDownloadListener(DownloadListener listener) {
        downloadListenerSet = true;
        super.setDownloadListener(listener);
    }


    /**
     * Acts only for a non-null view on the main thread. It loads about:blank and stops loading,
     * drops queued callbacks on the view's handler, removes children, detaches the view from its
     * parent, and clears its tag and history.
     */
    private static void releaseWebView(WebView webView) {
        if (webView != null && Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            if (webView.getHandler() != null) {
                webView.getHandler().removeCallbacksAndMessages(null);
            }
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.setTag(null);
            webView.clearHistory();
        }
    }


    /**
     * Needs an Activity context when no WebViewClient is set, because of the cast below. The
     * default client uses open mode 0, intercepts safe schemes and may launch other apps. The
     * default download listener passes the URL to an ACTION_VIEW intent.
     */
    @Override
    public void resetUnsetClients() {
        if (!isWebViewClientSet()) {
            SchemeWebViewClient webViewClient = SchemeWebViewClient.builder()
                    .setInterceptSafeUrls(true)
                    .setActivity((Activity) getContext())
                    .setAllowExternalApp(true)
                    .setOpenMode(0)
                    .build();
            setWebViewClient(webViewClient);
        }
        if (!downloadListenerSet) {
            setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        // If no app can take the download URL, the exception is swallowed and
                        // nothing happens.
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app can handle this download link
                    }
                }
            });
        }
        super.resetUnsetClients();
    }
}
