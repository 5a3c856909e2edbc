package com.dorroto.sdk.amberadsdk.cache;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;

/**
 * Interstitial ads kept for reuse by AdLoader. Nothing in the SDK stores an ad here, so the cache is
 * always empty and every load goes to the config and the networks.
 */
public class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public boolean hasCache(Context context) {
        return false;
    }

    public BaseAd getCache(Context context, AdListener listener) {
        return null;
    }
}
