/*
 * Acts as the AdMob step of an ad chain. It initializes Mobile Ads, with the configured app id
 * when one is present. It then either reports a missing placement through chainListener or creates
 * an AdmobInterstitialAd that uses chainListener as its listener and starts its load. Load events
 * therefore flow straight back to the chain.
 */
package com.dorroto.sdk.amberadsdk.admob;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AdChain;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

/**
 * admob广告初始化类
 */

public class AdmobInterstitialAdInitializer extends AdChain {

    public AdmobInterstitialAdInitializer(int position, Context context, String amberAppId, Map<String, String> params, AdListener listener, int mode) {
        super(position, context, amberAppId, params, listener, mode);
    }

    @Override
    public void load() {
        // A null or empty appId falls back to the initialize call without an app id.
        if (TextUtils.isEmpty(appId)) {
            AmberLog.warn("admob appId is null");
            MobileAds.initialize(appContext);
            AmberLog.warn("admob appId is null 2");
        } else {
            AmberLog.warn("admob appId initialize");
            MobileAds.initialize(appContext, appId);
            AmberLog.warn("admob appId initialize 2");
        }
        // Mobile Ads is initialized even when placementId is missing; in that case only onError is
        // sent and no ad is created.
        if (TextUtils.isEmpty(placementId)) {
            AmberLog.warn("admob placementId is null");
            chainListener.onError("placementId is null");
        } else {
            // chainListener becomes the ad's listener, so onLoading, onLoaded and onError from the
            // ad go directly to the chain.
            AdmobInterstitialAd admobInterstialAd = new AdmobInterstitialAd(position, appContext, amberAppId, unitId, placementId, chainListener, mode, contextRef);
            admobInterstialAd.loadAd();
        }
    }
}
