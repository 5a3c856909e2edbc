package com.renrafen.newslib.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ad views loaded so far, shared by every news list. Rows take them in turn from
 * currentIndex.
 */
public class AdPool {
    public static List<AdView> adViews;
    /** Set when an ad was clicked: a new ad is loaded on the next chance. */
    public static boolean needLoadNewAd;
    public static int currentIndex;

    public static void addAdView(AdView adView) {
        if (adViews == null) {
            adViews = new ArrayList<>();
        }
        adViews.add(adView);
    }

    public static boolean hasAdView() {
        return adViews != null && !adViews.isEmpty();
    }
}
