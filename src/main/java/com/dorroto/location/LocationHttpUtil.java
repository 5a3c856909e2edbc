package com.dorroto.location;

import android.text.TextUtils;

/**
 * GET requests of the location lookups: the body, or null when there is none.
 */
public class LocationHttpUtil {

    public static String getString(String url) {
        String body = HttpUtil.get(url);
        return TextUtils.isEmpty(body) || HttpUtil.BAD_REQUEST.equals(body) ? null : body;
    }
}
