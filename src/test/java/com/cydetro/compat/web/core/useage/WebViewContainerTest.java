package com.cydetro.compat.web.core.useage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrafen.launcher.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerTest {
    private static final String MARKET = "market://details?id=com.example.game";
    private Activity activity;
    private WebViewContainer container;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        container = new WebViewContainer(activity);
        client = shadowOf(container.getWebView()).getWebViewClient();
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void linksForOtherAppsLeaveThePagePerTheOpenMode() {
        WebView view = container.getWebView();
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:5550100"));
        assertEquals("tel:5550100", nextStarted());
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://details?id=com.example.game#Intent;scheme=market;end"));
        assertEquals(MARKET, nextStarted());
        // The container's own client opens another app's link at once (mode 0).
        assertTrue(client.shouldOverrideUrlLoading(view, MARKET));
        assertEquals(MARKET, nextStarted());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://play.example/detail?id=1"));

        // Mode 1 asks first.
        view.setWebViewClient(SchemeWebViewClient.builder().setInterceptSafeUrls(true).setActivity(activity)
                .setAllowExternalApp(true).setOpenMode(1).build());
        assertTrue(client.shouldOverrideUrlLoading(view, MARKET));
        assertNull(nextStarted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, nextStarted());

        // Mode 2 keeps the link in the page.
        view.setWebViewClient(SchemeWebViewClient.builder().setInterceptSafeUrls(true).setActivity(activity)
                .setAllowExternalApp(true).setOpenMode(2).build());
        assertFalse(client.shouldOverrideUrlLoading(view, MARKET));
        assertNull(nextStarted());
    }

    @Test
    public void aFailedLoadShowsTheErrorPage() {
        WebView view = container.getWebView();
        String url = "https://play.example/detail?id=1";
        List<String> loads = new ArrayList<>();
        container.setUrlCallback((webView, loading) -> loads.add(loading));
        container.loadUrl(url);
        assertEquals(1, loads.size());

        client.onPageStarted(view, url, null);
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(view, url);
        assertEquals("file:///android_asset/error.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(url, container.getUrl());

        container.inflateErrorView(R.layout.layout_web_error, R.id.error_page);
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(view, url);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.error_page).getVisibility());

        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, ((View) container.findViewById(R.id.error_page).getParent()).getVisibility());
    }
}
