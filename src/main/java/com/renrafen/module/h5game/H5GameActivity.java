/*
 * Hosts the web game center in a web view. It always loads the center's start URL first and, when
 * the launch intent carries an allowed game URL, moves on to that game once the start page has
 * finished loading. A spinner sits over the transparent web view until a page reports full
 * progress. The intent also drives analytics, marks the game as used and, for some sources,
 * installs a home-screen shortcut from the GameInfo icon. Separately, the page can ask for a
 * shortcut through the JavaScript bridge, which combines the last visited URL with a name and icon
 * that the page sends.
 */
package com.renrafen.module.h5game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renrafen.launcher.InstallShortcutReceiver;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.tools.ToolUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydetro.compat.web.core.listeners.PageListener;
import com.cydetro.compat.web.core.useage.SchemeWebViewClient;
import com.cydetro.compat.web.core.useage.WebViewContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class H5GameActivity extends AppCompatActivity {
    /**
     * Game URL taken from the intent. Null or empty means only the game center is shown.
     */
    String openUrl;
    String gameName;
    /**
     * Last URL reported by the web view's URL callback. installShortcut uses it as the shortcut's
     * target and as the source of its game id.
     */
    private String gameUrl;
    static final String startUrl = H5GameManager.baseUrl;
    WebViewContainer webContainer;
    /**
     * Icon decoded on the bridge's worker thread. It is written and then used by installShortcut
     * while holding the activity's lock.
     */
    Bitmap iconBitmap = null;
    private ProgressBar progressBar;

    /**
     * When the detail URL equals the start URL, no extras are added, so the activity opens on the
     * game center alone and logs it as an icon launch.
     */
    public static void launch(Context context, GameInfo gameInfo, String from) {
        Intent intent = new Intent(context, H5GameActivity.class);
        if (!TextUtils.equals(gameInfo.detailUrl, startUrl)) {
            intent.putExtra("OPEN_URL", gameInfo.detailUrl);
            intent.putExtra("GAME_ID", String.valueOf(gameInfo.gameId));
            intent.putExtra("FROM", from);
            intent.putExtra("GAME_INFO", gameInfo);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webContainer = new WebViewContainer(this);
        webContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(webContainer);
        FrameLayout content = findViewById(android.R.id.content);
        progressBar = new ProgressBar(this);
        int size = ToolUtils.dpToPx(this, 40.0F);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        // The web view stays fully transparent until showPage, so the spinner added on top of the
        // content frame is what the user sees while pages load.
        webContainer.setAlpha(0f);
        content.addView(progressBar);

        setTitle(R.string.game_center);
        // This has to run before the listener choice below, because it sets openUrl and may clear
        // it.
        handleLaunchIntent();
        webContainer.inflateErrorView(R.layout.layout_web_error, R.id.error_page);
        // A shortcut the page asks for (send_info) opens the page the web view went to last.
        webContainer.setUrlCallback((webView, url) -> gameUrl = url);
        webContainer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webContainer.getWebView().setWebViewClient(SchemeWebViewClient.builder().setInterceptSafeUrls(true).setActivity(this)
                .setAllowExternalApp(true).setOpenMode(1).build());

        // The game center page is loaded first; the requested game is opened once it has loaded
        PageLoadCallback startUrlBackCallback = new PageLoadCallback() {
            @Override
            public void onLoadFinished(WebView webView, String url) {
                // Only the start page finishing triggers the switch to the game. The listener then
                // removes itself, so later loads of the start URL do not reload the game.
                if (TextUtils.equals(url, startUrl)) {
                    webContainer.loadUrl(openUrl);
                    webContainer.getWebView().removePageListener(this);
                    webContainer.getWebView().addPageListener(new PageLoadCallback() {
                        @Override
                        public void onProgress(WebView webView, int newProgress) {
                            // The page is revealed once the game page reaches 100 percent, and the
                            // listener detaches, so the reveal happens only once.
                            if (newProgress == 100) {
                                showPage();
                                webContainer.getWebView().removePageListener(this);
                            }
                        }
                    });
                }
            }
        };

        // With no game URL, the start page itself is the page to reveal when its progress reaches
        // 100.
        if (!TextUtils.isEmpty(openUrl)) {
            webContainer.getWebView().addPageListener(startUrlBackCallback);
        } else {
            webContainer.getWebView().addPageListener(new PageLoadCallback() {
                @Override
                public void onProgress(WebView webView, int newProgress) {
                    if (newProgress == 100) {
                        showPage();
                        webContainer.getWebView().removePageListener(this);
                    }
                }
            });
        }
        // Page scripts reach the bridge under this name, for example
        // java_functions.send_info(imgUrl, name).
        webContainer.getWebView().addJsBridge(new JsBridge(), "java_functions");
        // The first load is always the game center. Any game page is loaded afterwards by the
        // listener above.
        webContainer.loadUrl(startUrl);
    }

    /**
     * An empty PageListener, so the anonymous listeners in onCreate override only the callbacks
     * they need.
     */
    class PageLoadCallback implements PageListener {

        @Override
        public void onLoadStarted(WebView webView, String url) {

        }

        @Override
        public void onLoadCommitted(WebView webView, String url, Bitmap bitmap) {

        }

        @Override
        public void onLoadFinished(WebView webView, String url) {

        }

        @Override
        public void onError(WebView webView, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onProgress(WebView webView, int newProgress) {

        }
    }

    /**
     * Called from the bridge thread while it holds the activity lock, after send_info has set
     * gameName and iconBitmap. Builds a launcher shortcut that reopens this activity on gameUrl.
     */
    private void installShortcut() {
        String[] urlParts = gameUrl == null ? null : gameUrl.split("id=");
        if (urlParts == null || urlParts.length < 2) {
            return;
        }
        Intent install_intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy of an identical shortcut.
        install_intent.putExtra("duplicate", false);
        Intent details_intent = new Intent(this, H5GameActivity.class);
        details_intent.putExtra("OPEN_URL", gameUrl);
        details_intent.putExtra("FROM", "game_shortcut");
        // GAME_ID is the text after "id=", matching the detail URL format built in GameInfo; a URL
        // without it gets no shortcut.
        details_intent.putExtra("GAME_ID", urlParts[1]);

        install_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName);
        install_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        install_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, details_intent);
        InstallShortcutReceiver.installShortcut(this, install_intent);
    }

    /**
     * Runs on the UI thread from page progress callbacks. It hides the spinner and makes the web
     * view opaque.
     */
    final void showPage() {
        progressBar.setVisibility(View.GONE);
        webContainer.setAlpha(1f);
    }

    private void handleLaunchIntent() {
        if (getIntent() != null) {
            openUrl = getIntent().getStringExtra("OPEN_URL");
            // Any URL that does not start with the game center's base URL is dropped, so the
            // activity falls back to showing the center alone.
            if (!TextUtils.isEmpty(openUrl) && !openUrl.startsWith(startUrl)) {
                openUrl = null;
            }
            if (TextUtils.isEmpty(openUrl)) {
                AnalyticsEvents.logEvent("h5game_center_from_icon");
            } else {
                String gameId = getIntent().getStringExtra("GAME_ID");
                String from = getIntent().getStringExtra("FROM");
                Map<String, String> map = new HashMap<>();
                map.put("from", String.valueOf(from));
                map.put("game_id", String.valueOf(gameId));
                AnalyticsEvents.logEvent("h5game_game_pv", map);
                // Only notification and search launches create a shortcut. Launches from a
                // shortcut carry FROM "game_shortcut", so they do not make another one.
                if(TextUtils.equals(from, "notification") || TextUtils.equals(from, "search")) {
                    loadIconAndInstallShortcut(getIntent().getParcelableExtra("GAME_INFO"));
                }
                // The GameInfo extra is present only in intents built by launch(). Shortcut
                // intents carry none, so nothing is marked for them.
                GameInfo gameInfo= getIntent().getParcelableExtra("GAME_INFO");
                if(gameInfo != null){
                    H5GameManager.PushStorage.markUsed(this,gameInfo.gameId);
                }
            }
        }
    }

    /**
     * Fetches the icon through Glide with 10 px rounded corners. The request uses the application
     * context rather than this activity. When the bitmap arrives, it installs a shortcut to the
     * game's detail URL through the Launcher instance.
     */
    private void loadIconAndInstallShortcut(final GameInfo info) {
        if(info == null)return;
        Glide.with(LauncherApplication.getContext())
        .asBitmap()
        .apply(new RequestOptions().transform(new RoundedCorners(10)))
        .load(info.getIconUrl())
        .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Intent install_intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                install_intent.putExtra("duplicate", false);
                // If no Launcher instance exists, neither a shortcut nor the analytics event is
                // produced.
                if(Launcher.getInstance() == null)return;
                Intent details_intent = new Intent(Launcher.getInstance(), H5GameActivity.class);
                details_intent.putExtra("OPEN_URL", info.getDetailUrl());
                details_intent.putExtra("FROM", "game_shortcut");
                details_intent.putExtra("GAME_ID", String.valueOf(info.getGameId()));

                install_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.getName());
                install_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, resource);
                install_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, details_intent);
                InstallShortcutReceiver.installShortcut(Launcher.getInstance(), install_intent);
                Map<String, String> map = new HashMap<>();
                map.put("game_id", String.valueOf(info.getGameId()));
                AnalyticsEvents.logEvent("h5game_create_shortcut", map);
            }
        });
    }


    @Override
    protected void onPause() {
        // The web view is paused before the activity itself pauses and is resumed only after the
        // activity has resumed.
        webContainer.getWebView().getLife().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webContainer.getWebView().getLife().onResume();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity finishes tearing down.
        webContainer.getWebView().destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through web history. The activity closes only when the web view has
        // nothing to go back to.
        if (!webContainer.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * These methods are called from page JavaScript on a web view background thread, not on the UI
     * thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void send_info(final String imgUrl, String gameName) {
            // The image download runs on a new thread so the bridge call returns at once.
            new Thread(() -> {
                synchronized (H5GameActivity.this) {
                    H5GameActivity.this.gameName = gameName;
                }
                InputStream is = HttpManager.getInstance(H5GameActivity.this).getStream(H5GameActivity.this, imgUrl, null);
                if (is != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            synchronized (H5GameActivity.this) {
                                iconBitmap = bitmap;
                                // If a later send_info call has already set a different name, this
                                // thread installs nothing. That way the shortcut name and icon
                                // always come from the same request.
                                if (TextUtils.equals(H5GameActivity.this.gameName, gameName)) {
                                    installShortcut();
                                }
                            }
                        }
                    } finally {
                        // The stream is closed even when decoding throws. Errors from close are
                        // ignored.
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }).start();
        }
    }
}
