/*
 * Supplies the Facebook-specific load step for the controller chain. It checks that the placement
 * and unit IDs from the extras are present. It then builds a FacebookNativeAd wired to the base
 * class's internal listener and starts its request.
 */
package com.dorroto.sdk.amberadsdk.nativead.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdController;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.util.Map;

/**
 * facebook 广告控制器
 */
public class FacebookNativeAdController extends NativeAdController {

    public FacebookNativeAdController(
            int priority,
            Context context,
            String sourceName,
            ViewIds settings,
            Map<String, String> extras,
            NativeAdListener externalListener,
            int mode) {
        super(priority, context, sourceName, settings, extras, externalListener, mode);
    }


    @Override
    public void load() {
        // A null or empty ID fails through the internal listener, not the caller's, so the chain
        // can fall back. In mode 1, for example, a missing placementId makes the next link load.
        if (TextUtils.isEmpty(placementId)) {
            AmberLog.warn("facebook native placementId is null");
            listener.onNativeAdFailed("placementId is null");
        } else if (TextUtils.isEmpty(unitId)) {
            AmberLog.warn("facebook adUnitId is null");
            listener.onNativeAdFailed("adUnitId is null");
        } else {
            // A new FacebookNativeAd is built on each load and not kept by the controller. Its
            // results reach the chain only through listener.
            FacebookNativeAd facebookNativeAd = new FacebookNativeAd(
                    priority,
                    appContext,
                    sourceName,
                    config,
                    unitId,
                    placementId,
                    listener,
                    mode,
                    contextRef);
            facebookNativeAd.setPriority(priority);
            facebookNativeAd.requestAd();
        }
    }
}
