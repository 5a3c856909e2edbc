/*
 * Decides for each navigation whether the WebView loads a URL itself or hands it to another app.
 * Both shouldOverrideUrlLoading variants lead into handleUrl, which checks the URL's scheme
 * against a fixed static set. A scheme outside the set goes to launchExternal, which counts
 * matching activities and then acts by openMode. For a scheme inside the set, tel, sms, mailto,
 * geo, intent, weixin pay and alipays links are launched here when interceptSafeUrls is on. The
 * Activity is held weakly, so each launch first checks that it still exists. Instances come from
 * Builder, which checks openMode.
 */
package com.cydetro.compat.web.core.useage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydetro.compat.web.R;
import com.cydetro.compat.web.core.support.WebViewUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchemeWebViewClient extends WebViewClient {
    /**
     * The lookup is case-sensitive on the parsed scheme, so "HTTP" is not a member, and a URL with
     * no scheme gives null, which is not a member either. With interception on, http, https and
     * file links still fall through to false, and the WebView loads them.
     */
    private static final Set<String> safeSchemes = new HashSet<>();
    private final WeakReference<Activity> activityRef;
    private boolean interceptSafeUrls = true;
    private boolean allowExternalApp = true;
    /**
     * 0 launches at once, 1 asks first in a dialog, and 2 declines to launch; the Builder default
     * is 1.
     */
    private int openMode;

    static {
        safeSchemes.add("http");
        safeSchemes.add("https");
        safeSchemes.add("file");
        safeSchemes.add("weixin");
        safeSchemes.add("intent");
        safeSchemes.add("alipays");

        safeSchemes.add("sms");
        safeSchemes.add("mailto");
        safeSchemes.add("tel");
        safeSchemes.add("geo");
    }

    public SchemeWebViewClient(Builder builder) {
        activityRef = new WeakReference<>(builder.activity);
        interceptSafeUrls = builder.interceptSafeUrls;
        allowExternalApp = builder.allowExternalApp;
        openMode = builder.openMode;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A true result from the base class wins; otherwise handleUrl decides.
        boolean superMethodReturned = super.shouldOverrideUrlLoading(view, request);
        return handleUrl(view, request.getUrl().toString(), superMethodReturned);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean superMethodReturned = super.shouldOverrideUrlLoading(view, url);
        return handleUrl(view, url, superMethodReturned);
    }


    private boolean handleUrl(WebView view, String url, boolean superMethodReturned) {
        if (superMethodReturned) {
            return true;
        } else {
            try {
                String scheme = Uri.parse(url).getScheme();

                if (!safeSchemes.contains(scheme)) {
                    return launchExternal(url);
                } else if (!interceptSafeUrls) {//Still load safe scheme url,delegate system now
                    return false;
                } else if (dialContact(url)) {
                    return true;
                } else if (url.startsWith("intent")) {
                    openIntentUrl(url);
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    openWeixinPay(url);
                    return true;
                } else if (url.startsWith("alipays") && startIntentActivity(url)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return launchExternal(url);
            }
        }
    }


    /**
     * Returns false, so the WebView tries the load itself, when external apps are not allowed or
     * no activity matches the parsed intent; otherwise openMode decides.
     */
    private boolean launchExternal(String url) {
        if (!allowExternalApp) {
            return false;
        }

        int resolversCount = countResolvers(url);
        if (resolversCount <= 0) {//no valid handler
            return false;
        } else {
            return handleOpenMode(url);
        }
    }


    /**
     * Matches "tel:", any "sms" prefix, "mailto:" and only the "geo:0,0?q=" form of geo links. A
     * matched link returns true even when no app handles it, so the WebView skips it. Within a
     * match, only a collected Activity gives false.
     */
    private boolean dialContact(String url) {
        if (url.startsWith("tel:") || url.startsWith("sms") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
            try {
                Activity activity = activityRef.get();
                if (activity == null) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
            return true;
        } else {
            return false;
        }
    }


    private void openIntentUrl(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("intent")) {
                    startIntentActivity(url);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Parses the URL as an intent URI, resolves it to a default activity and starts it, returning
     * true only on that path; any parse or launch failure gives false. A collected Activity gives
     * true without launching.
     */
    private boolean startIntentActivity(String url) {
        boolean result = false;
        try {
            Activity activity = activityRef.get();
            if (activity == null) return true;
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = parseBrowsableIntent(url);
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                activity.startActivity(intent);
                result = true;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the component and selector means only activities that
     * accept browsable links can match, and the URI cannot name a specific component.
     */
    private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private void openWeixinPay(String url) {
        try {
            if (activityRef.get() != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activityRef.get().startActivity(intent);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns 0 when the Activity is gone or the URI does not parse.
     */
    private int countResolvers(String url) {
        int resolverCount = 0;
        try {
            if (activityRef.get() != null) {
                Intent intent = parseBrowsableIntent(url);
                List<ResolveInfo> listInfo = activityRef.get().getPackageManager().queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                resolverCount = listInfo == null ? 0 : listInfo.size();
            }
        } catch (URISyntaxException e) {
        }
        return resolverCount;
    }


    /**
     * Mode 0 starts the activity and reports the URL as handled whatever the launch result. Mode 1
     * shows a confirmation dialog and reports handled at once; the launch happens only from the
     * positive button. Mode 2, and any other value, returns false.
     */
    private boolean handleOpenMode(final String url) {
        switch (openMode) {
            case 0: {
                startIntentActivity(url);
                return true;
            }
            case 1: {
                Context context = activityRef.get();
                if (context == null) return false;
                Resources res = context.getResources();
                new AlertDialog.Builder(context)
                        .setMessage(res.getString(R.string.web_leave_app_and_go_other_page, WebViewUtils.getAppLabel(context)))
                        .setTitle(res.getString(R.string.web_tips))
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(res.getString(R.string.web_leave),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startIntentActivity(url);
                                    }
                                })
                        .create().show();
                return true;
            }
            case 2: {
                return false;
            }
        }
        return false;
    }


    /**
     * When one change raises the scale by more than 7, the initial scale is set to old over new as
     * a percent; for example, 1.0 to 10.0 gives (int)(0.1 × 100) = 10.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (newScale - oldScale > 7) {
            view.setInitialScale((int) (oldScale / newScale * 100));
        }
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields default to false, false and mode 1 unless set. The activity may stay null, and then
     * no launch path starts anything.
     */
    public static class Builder {
        private Activity activity;
        private boolean interceptSafeUrls;
        private boolean allowExternalApp;
        private int openMode = 1;

        private Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setInterceptSafeUrls(boolean interceptSafeUrls) {
            this.interceptSafeUrls = interceptSafeUrls;
            return this;
        }

        public Builder setAllowExternalApp(boolean allowExternalApp) {
            this.allowExternalApp = allowExternalApp;
            return this;
        }

        /**
         * Only 0, 1 and 2 are accepted; any other value throws IllegalArgumentException.
         */
        public Builder setOpenMode(int openMode) {
            if (openMode < 0 || openMode > 2) {
                throw new IllegalArgumentException("bad linkPageOpenMode");
            }
            this.openMode = openMode;
            return this;
        }

        public SchemeWebViewClient build() {
            return new SchemeWebViewClient(this);
        }
    }

}
