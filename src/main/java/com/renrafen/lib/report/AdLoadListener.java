/*
 * Lets callers receive native ad SDK callbacks by overriding only the ones they need, since the
 * NativeAdListener methods are given empty bodies here.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;

public abstract class AdLoadListener implements NativeAdListener {

    @Override
    public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
    }

    @Override
    public void onNativeAdFailed(String errorMsg) {
    }

    @Override
    public void onNativeAdClick(BaseNativeAd baseNativeAd) {
    }

    @Override
    public void onNativeAdImpression(BaseNativeAd baseNativeAd) {
    }

    @Override
    public void onNativeAdRequest(BaseNativeAd baseNativeAd) {
    }

    /**
     * Extra hook outside NativeAdListener, called when the report page shows a loaded ad. It does
     * nothing unless overridden.
     */
    public void onAdShown(Activity activity, int reportType) {
    }

    /**
     * Subclasses must supply this to put a loaded ad's views into adContainer, as it is the one
     * method here left without a body.
     */
    public abstract void renderNativeAd(BaseNativeAd baseNativeAd, ViewGroup adContainer);
}
