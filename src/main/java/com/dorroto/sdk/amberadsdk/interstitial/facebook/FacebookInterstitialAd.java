/*
 * Wraps the Facebook ads SDK InterstitialAd. The constructor builds it at once through initAd, and
 * the SDK's callbacks are turned into AdListener events that carry this wrapper. load records
 * loadTime, starts the SDK request and then reports onLoading; show hands display to the SDK. When
 * FacebookInterstitialChain creates it, the listener is that chain's ChainListener, which adds
 * reporting and the chain's fallback rules.
 */
package com.dorroto.sdk.amberadsdk.interstitial.facebook;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.ref.WeakReference;

public class FacebookInterstitialAd extends BaseAd {

    private InterstitialAd facebookAd;

    public FacebookInterstitialAd(int index, Context context, String appId, String unitId,
                                  String placementId, AdListener listener, int mode,
                                  WeakReference<Context> contextWeakReference) {
        super(index, context, appId, unitId, placementId, listener, mode, contextWeakReference);
        // Runs after the super constructor, so context, placementId and reporter are already set.
        initAd();


    }

    @Override
    protected void initAd() {
        AmberLog.debug("FacebookInterstitialAd：initAd");
        // The SDK object is keyed only by placementId.
        facebookAd = new InterstitialAd(context, placementId);
        AmberLog.info("FacebookInterstitialAd：placementId = " + placementId);

        // 设置监听回调
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AmberLog.debug("FacebookInterstitialAd：onInterstitialDismissed");
                listener.onDismissed(FacebookInterstitialAd.this);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AmberLog.debug("FacebookInterstitialAd：onError " + adError.getErrorMessage());
                // The listener hears the error before the reporter records it; through a chain
                // this may already have started the next node's load.
                listener.onError(adError.getErrorMessage());
                reporter.reportError(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AmberLog.debug("FacebookInterstitialAd：onAdLoaded");
                listener.onLoaded(FacebookInterstitialAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AmberLog.debug("FacebookInterstitialAd：onAdClicked");
                listener.onClicked(FacebookInterstitialAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AmberLog.debug("FacebookInterstitialAd：onLoggingImpression");
                listener.onImpression(FacebookInterstitialAd.this);
            }
        });
    }

    @Override
    public int getPlatformId() {
        // Same id AdFactory maps to FacebookInterstitialChain; the reporter stores it as a string.
        return 50001;
    }

    public void load() {
        AmberLog.debug("FacebookInterstitialAd：loadAd");
        loadTime = System.currentTimeMillis();
        facebookAd.loadAd();
        // Reported after loadAd is issued; through ChainListener this overwrites loadTime and
        // records the request.
        listener.onLoading(this);
    }

    @Override
    public void show() {
        AmberLog.debug("FacebookInterstitialAd：showAd");
        facebookAd.show();
    }
}
