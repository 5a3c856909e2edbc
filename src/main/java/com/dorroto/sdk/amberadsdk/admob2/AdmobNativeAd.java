/*
 * Connects AdMob to the SDK's controller chain. load initializes the Mobile Ads SDK and checks
 * that placementId and unitId are set. Only then does it create an AdmobAdvancedAd from the
 * controller's fields and start its request.
 */
package com.dorroto.sdk.amberadsdk.admob2;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdController;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobNativeAd extends NativeAdController {

    public AdmobNativeAd(int controlId, Context context, String sourceName,
                         ViewIds adConfig, Map<String, String> extras, NativeAdListener listener, int mode) {
        super(controlId, context, sourceName, adConfig, extras, listener, mode);
    }

    @Override
    public void load() {
        // MobileAds.initialize is called with appId only when one is set. It runs before the id
        // checks, so it also runs when the load then fails.
        if(TextUtils.isEmpty(appId)) {
            MobileAds.initialize(appContext);
        } else{
            MobileAds.initialize(appContext, appId);
        }
        // placementId is checked first, so when both ids are empty the failure reads "placementId
        // is null"; no ad object is created on either failure.
        if (TextUtils.isEmpty(placementId)) {
            AmberLog.warn("admob native placementId is null");
            listener.onNativeAdFailed("placementId is null");
        } else if(TextUtils.isEmpty(unitId)){
            AmberLog.warn("admob adUnitId is null");
            listener.onNativeAdFailed("adUnitId is null");
        } else{
            // The controller's priority is passed as the ad's control id.
            AdmobAdvancedAd ad = new AdmobAdvancedAd(priority, appContext, appId, config, unitId, placementId, listener, mode, contextRef);
            ad.loadAd();
        }
    }
}
