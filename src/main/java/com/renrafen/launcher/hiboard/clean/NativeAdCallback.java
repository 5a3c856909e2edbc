/*
 * Declares a one-method callback through which a loaded native ad is handed over.
 */
package com.renrafen.launcher.hiboard.clean;

import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;

interface NativeAdCallback {
    void deliverAd(BaseNativeAd nativeAd);
}
