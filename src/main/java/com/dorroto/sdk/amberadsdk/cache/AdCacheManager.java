package com.dorroto.sdk.amberadsdk.cache;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;

/**
 * Native ads kept for reuse by NativeAdLoader. Nothing in the SDK stores an ad here, so the cache is
 * always empty and every load goes to the config and the networks.
 */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public boolean hasCachedAd(Context context) {
        return false;
    }

    public BaseNativeAd getCachedAd(Context context, NativeAdListener listener) {
        return null;
    }
}
