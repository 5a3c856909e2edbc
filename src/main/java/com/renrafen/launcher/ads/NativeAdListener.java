/*
 * Logs each native ad callback under one debug tag. On a click it also reports an ad_click event,
 * tagged with the position set through setPosition, to three analytics recorders. The field is
 * protected, so subclasses can read or set the position directly.
 */
package com.renrafen.launcher.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.stats.tracker.PageTracker;

import java.util.HashMap;
import java.util.Map;

public class NativeAdListener implements com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener {

    /**
     * Null means no position has been set, and clicks are then only logged.
     */
    protected String position = null;

    @Override
    public void onNativeAdLoaded(BaseNativeAd baseNetworkNativeAd) {
        Log.i("Dbg_Ad_NativeAd", "onNativeAdLoaded: ");
    }

    @Override
    public void onNativeAdFailed(String message) {
        Log.i("Dbg_Ad_NativeAd", "onNativeAdFailed: " + message);
    }

    @Override
    public void onNativeAdClick(BaseNativeAd baseNetworkNativeAd) {
        Log.i("Dbg_Ad_NativeAd", "onNativeAdClick: ");
        // TextUtils.isEmpty treats null and the empty string alike, so the event is skipped in
        // both cases.
        if(!TextUtils.isEmpty(position)){
            // Concatenating with an empty string turns the position into a string for the log
            // call.
            Log.i("Dbg_AdPosition", ""+position);
            Map<String, String> params = new HashMap<>();
            params.put("position", position);
            Context applicationContext = LauncherApplication.getContext();
            FacebookStatistics.logEventWithParams(applicationContext, "ad_click", params);
            // Only this recorder receives a prefixed event name; the params map is shared by all
            // three calls.
            FirebaseStatistics.getInstance(applicationContext).logEventWithParams("amber_"+ "ad_click",params);
            PageTracker.logEvent(applicationContext, "ad_click", params);
        }
    }

    @Override
    public void onNativeAdImpression(BaseNativeAd baseNetworkNativeAd) {
        Log.i("Dbg_Ad_NativeAd", "onNativeAdImpression: ");
    }

    @Override
    public void onNativeAdRequest(BaseNativeAd baseNetworkNativeAd) {
        Log.i("Dbg_Ad_NativeAd", "onNativeAdRequest: ");
    }

    /**
     * Returns this, so a position can be chained right after construction.
     */
    public NativeAdListener setPosition(String position) {
        this.position = position;
        return this;
    }
}
