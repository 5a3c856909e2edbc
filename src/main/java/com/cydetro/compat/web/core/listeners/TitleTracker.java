/*
 * Reports the current history entry's title to a supplied WebChromeClient when a load finishes,
 * but only if the page committed after the latest start. The loading flag is raised in
 * onLoadStarted and cleared in onLoadCommitted.
 */
package com.cydetro.compat.web.core.listeners;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TitleTracker implements PageListener {
    private WebChromeClient chromeClient;
    private boolean loading = false;

    public void setChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onLoadStarted(WebView view, String url) {
        loading = true;
    }

    @Override
    public void onLoadCommitted(WebView view, String url, Bitmap icon) {
        loading = false;
    }

    @Override
    public void onProgress(WebView view, int newProgress) {
    }

    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onLoadFinished(WebView view, String url) {
        if (!loading && chromeClient != null) {
            WebBackForwardList list = null;
            try {
                // A NullPointerException here is caught and logged, leaving the list null so no
                // title is sent.
                list = view.copyBackForwardList();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An empty history or a negative current index, such as -1 before any navigation,
            // skips the callback.
            if (list != null && list.getSize() > 0
                    && list.getCurrentIndex() >= 0
                    && list.getItemAtIndex(list.getCurrentIndex()) != null) {
                String title = list.getItemAtIndex(list.getCurrentIndex()).getTitle();
                chromeClient.onReceivedTitle(view, title);
            }
        }
    }
}
