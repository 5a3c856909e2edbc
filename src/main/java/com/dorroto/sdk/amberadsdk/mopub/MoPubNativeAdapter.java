/*
 * Checks that config, placementId and unitId are all present, then creates a MoPubNativeAd and
 * starts its load. If any of them is missing, the listener gets a failure message and no ad is
 * created.
 */
package com.dorroto.sdk.amberadsdk.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdController;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.util.Map;

public class MoPubNativeAdapter extends NativeAdController {

    public MoPubNativeAdapter(int priority, Context context, String sourceName, ViewIds configuration,
                                  Map<String, String> serverExtras, NativeAdListener listener, int mode) {
        super(priority, context, sourceName, configuration, serverExtras, listener, mode);
    }


    @Override
    public void load() {
        // A null config is reported with the same "placementId is null" message, because both
        // conditions share this branch.
        if (TextUtils.isEmpty(placementId) || config == null) {
            AmberLog.warn("mopub native placementId is null");
            listener.onNativeAdFailed("placementId is null");
            return;
        }

        if (TextUtils.isEmpty(unitId)) {
            AmberLog.warn("mopob adUnitId is null");
            listener.onNativeAdFailed("adUnitId is null");
            return;
        }

        // placementId is passed in the placementId slot; MoPubNativeAd hands its appId (the
        // sourceName), not this, to MoPubNative as its ad unit.
        final MoPubNativeAd moPubNativeAd = new MoPubNativeAd(priority, appContext, sourceName, config, unitId, placementId, listener, mode, contextRef);

        moPubNativeAd.setPriority(priority);
        // The adapter keeps no reference to moPubNativeAd, so the listener callbacks, which
        // receive the ad object, are the only way to reach it.
        moPubNativeAd.loadAd();
    }

}
