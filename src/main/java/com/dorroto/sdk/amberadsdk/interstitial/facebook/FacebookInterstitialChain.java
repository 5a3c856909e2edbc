/*
 * Chain node that loads one Facebook interstitial for its position. An empty placement id becomes
 * an immediate error, so the chain can move on.
 */
package com.dorroto.sdk.amberadsdk.interstitial.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.interstitial.base.AdChain;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.util.Map;

public class FacebookInterstitialChain extends AdChain {

    public FacebookInterstitialChain(int position, Context context, String amberAppId, Map<String, String> config, AdListener listener, int mode) {
        super(position, context, amberAppId, config, listener, mode);
    }

    @Override
    public void load() {
        // isEmpty covers both null and "". The error goes through chainListener, so mode 1 loads
        // the next node and mode 2 applies the primary rules.
        if (TextUtils.isEmpty(placementId)) {
            AmberLog.warn("facebook placementId is null");
            chainListener.onError("placementId is null");
        } else {
            // chainListener makes the ad's events pass through this node; the ad gets the
            // application context plus the weak reference to the caller's.
            new FacebookInterstitialAd(position, appContext, amberAppId, unitId, placementId,
                    chainListener, mode, contextRef).load();
        }
    }
}
