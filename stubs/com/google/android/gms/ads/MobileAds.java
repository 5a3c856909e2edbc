/*
 * Stand-in for Google Mobile Ads (an ad network, not rebuilt): initialising succeeds and does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
