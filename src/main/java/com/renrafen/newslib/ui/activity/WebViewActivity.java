/*
 * Loads the URL from EXTRA_URL into a WebView with JavaScript on and shows EXTRA_TITLE above it.
 * The fragment launcher sends the result to that fragment's onActivityResult, and the activity
 * launcher sends it to the activity's.
 */
package com.renrafen.newslib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrafen.newslib.R;

/**
 * Shows an article's page. It is started for result with request code 1101, so the list learns
 * when the reader comes back.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 1101;
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    /**
     * The fragment must be attached, because getActivity() supplies the intent's context.
     */
    public static void launchActivity(Fragment fragment, String url, String title) {
        fragment.startActivityForResult(newIntent(fragment.getActivity(), url, title), REQUEST_CODE);
    }

    public static void launchActivity(Activity activity, String url, String title) {
        activity.startActivityForResult(newIntent(activity, url, title), REQUEST_CODE);
    }

    private static Intent newIntent(Context context, String url, String title) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
