/*
 * Logs each interstitial ad callback under one debug tag. On a click it also reports an ad_click
 * event, carrying the position set through setPosition, to three analytics recorders. setPosition
 * returns the listener so it can be chained when the listener is created.
 */
package com.renrafen.launcher.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.stats.tracker.PageTracker;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdListener implements AdListener {

    /**
     * Stays null until setPosition is called; clicks are only reported when it is non-empty.
     */
    private String position;

    public InterstitialAdListener setPosition(String position) {
        this.position = position;
        return this;
    }

    @Override
    public void onError(String message) {
        Log.i("Dbg_Ad_InterstitialAd", "onError: " + message);
    }

    @Override
    public void onLoaded(BaseAd baseAd) {
        Log.i("Dbg_Ad_InterstitialAd", "onAdLoaded: ");
    }

    @Override
    public void onClicked(BaseAd baseAd) {
        Log.i("Dbg_Ad_InterstitialAd", "onAdClicked: ");
        // TextUtils.isEmpty covers both null and empty, so an unset position means the click is
        // only logged.
        if(!TextUtils.isEmpty(position)){
            Map<String, String> params = new HashMap<>();
            params.put("position", position);
            // Uses the application-wide context rather than one passed in by the callback, which
            // supplies only the ad.
            Context applicationContext = LauncherApplication.getContext();
            FacebookStatistics.logEventWithParams(applicationContext, "ad_click", params);
            // This recorder gets the event name with a fixed prefix; the other two get the plain
            // name.
            FirebaseStatistics.getInstance(applicationContext).logEventWithParams("amber_"+"ad_click",params);
            PageTracker.logEvent(applicationContext, "ad_click", params);
        }
    }

    @Override
    public void onImpression(BaseAd baseAd) {
        Log.i("Dbg_Ad_InterstitialAd", "onLoggingImpression: ");
    }

    @Override
    public void onLoading(BaseAd baseAd) {
        Log.i("Dbg_Ad_InterstitialAd", "onAdRequest: ");
    }

    @Override
    public void onDismissed(BaseAd baseAd) {
        Log.i("Dbg_Ad_InterstitialAd", "onAdClose: ");
    }
}
