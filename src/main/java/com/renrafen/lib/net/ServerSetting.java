package com.renrafen.lib.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The one setting that points the program's server addresses at another base, read at start from the
 * system property {@code renrafen.server} (for example http://127.0.0.1:8080). When it is set, every
 * address the network code asks for becomes {@code <base>/<host><path>?<query>}; when it is not, addresses
 * stay as the code names them.
 */
public final class ServerSetting {
    public static final String PROPERTY = "renrafen.server";
    private static volatile String base;

    private ServerSetting() {
    }

    /** Reads the setting; called at the program's start. */
    public static void init() {
        base = System.getProperty(PROPERTY);
    }

    public static String url(String url) {
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(url) || url.startsWith(base)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return url;
        }
        String rest = url.substring(url.indexOf(uri.getHost()) + uri.getHost().length());
        return base + "/" + uri.getHost() + rest;
    }
}
