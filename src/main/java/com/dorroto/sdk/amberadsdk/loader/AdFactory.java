/*
 * Turns one AdData config entry into a platform-specific object: createAd builds native ad
 * controllers and createChain builds interstitial chain nodes. Both copy the placement, app and
 * unit ids into a map under the keys read by the created object's constructor, then pick the class
 * by platform id. An unknown id yields null, which AdLoader.buildChain skips for chains.
 */
package com.dorroto.sdk.amberadsdk.loader;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.admob.AdmobInterstitialAdInitializer;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdChain;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.facebook.FacebookInterstitialChain;
import com.dorroto.sdk.amberadsdk.model.AdData;
import com.dorroto.sdk.amberadsdk.admob2.AdmobNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdController;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativead.facebook.FacebookNativeAdController;
import com.dorroto.sdk.amberadsdk.mopub.MoPubNativeAdapter;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.HashMap;
import java.util.Map;

class AdFactory {
    static NativeAdController createAd(int index, AdData adData, Context context, String amberAppId,
                                       ViewIds viewIds, NativeAdListener listener, int mode) {
        NativeAdController controller = null;
        int platformId = adData.getPlatformId();

        // Keys match the ones AdChain's constructor reads.
        Map<String, String> config = new HashMap<>();
        config.put("ad_extras_key_placement_id", adData.getPlacementId());
        config.put("ad_extras_key_app_id", adData.getAppId());
        config.put("ad_extras_key_unit_id", adData.getUnitId());

        switch (platformId) {
            case 50001:
                controller = new FacebookNativeAdController(index, context, amberAppId, viewIds,
                        config, listener, mode);
                break;
            case 50002:
                controller = new AdmobNativeAd(index, context, amberAppId, viewIds,
                        config, listener, mode);
                break;
            case 50003:
                // MoPub is only built when view ids are given; otherwise null is returned.
                if (viewIds != null) {
                    controller = new MoPubNativeAdapter(index, context, amberAppId, viewIds,
                            config, listener, mode);
                }
                break;
            default:
                break;
        }
        return controller;
    }

    /**
     * index is the entry's place in the config list, so only index 0 starts primary in parallel
     * mode; mode is 1 for serial and 2 for parallel, as AdLoader sets it.
     */
    static AdChain createChain(int index, AdData adData, Context context, String amberAppId,
                               AdListener listener, int mode) {
        AdChain chain = null;
        int platformId = adData.getPlatformId();

        Map<String, String> config = new HashMap<>();
        config.put("ad_extras_key_placement_id", adData.getPlacementId());
        config.put("ad_extras_key_app_id", adData.getAppId());
        config.put("ad_extras_key_unit_id", adData.getUnitId());

        switch (platformId) {
            case 50001:
                chain = new FacebookInterstitialChain(index, context, amberAppId, config,
                        listener, mode);
                break;
            case 50002:
                chain = new AdmobInterstitialAdInitializer(index, context, amberAppId, config,
                        listener, mode);
                break;
            // Platform ids with no interstitial chain here, 50003 included, give null.
            default:
                break;
        }
        return chain;
    }
}
