/*
 * Callbacks for one interstitial ad: loading, loaded or error, impression, click and dismissal.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

public interface AdListener {
    void onLoaded(BaseAd ad);

    void onLoading(BaseAd ad);

    void onError(String errMsg);

    void onImpression(BaseAd ad);

    void onDismissed(BaseAd ad);

    void onClicked(BaseAd ad);
}
