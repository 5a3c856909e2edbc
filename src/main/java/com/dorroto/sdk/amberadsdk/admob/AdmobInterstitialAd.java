/*
 * Wraps a Google Mobile Ads interstitial so that its callbacks reach the SDK's own AdListener,
 * with this wrapper passed as the ad. The constructor runs the base setup and then initAd. initAd
 * builds the interstitial for placementId and maps each AdMob event onto one listener method.
 * loadAd must run after construction: it picks a request based on privacy consent, starts the load
 * and signals onLoading. Later events arrive through the listener that initAd installed.
 */
package com.dorroto.sdk.amberadsdk.admob;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

/**
 * Admob广告加载器类
 */

public class AdmobInterstitialAd extends BaseAd {

    /**
     * Created in initAd and null before it, so loadAd and show depend on the constructor having
     * called initAd.
     */
    private InterstitialAd interstitialAd;

    /**
     * 初始化admob广告
     */
    public AdmobInterstitialAd(int position, Context context, String amberAppId, String unitId, String placementId, AdListener listener, int mode, WeakReference<Context> contextWeakReference) {
        super(position, context, amberAppId, unitId, placementId, listener, mode, contextWeakReference);
        // initAd reads context, placementId and listener, so it is called only after the base
        // constructor has received them.
        initAd();
    }

    @Override
    protected void initAd() {
        AmberLog.debug("AdmobInterstitialAd：initAd");
        interstitialAd = new InterstitialAd(context);
        // The AdMob unit is the placementId; unitId is only handed to the base class.
        interstitialAd.setAdUnitId(placementId);
        AmberLog.info("AdmobInterstitialAd：placementId = " + placementId);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad is reported as onDismissed.
                listener.onDismissed(AdmobInterstitialAd.this);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                AmberLog.debug("AdmobInterstitialAd：onAdFailedToLoad " + String.valueOf(i));
                super.onAdFailedToLoad(i);
                // The failure code reaches both the listener and reporter as its decimal string.
                listener.onError(String.valueOf(i));
                reporter.reportError(String.valueOf(i));
            }

            @Override
            public void onAdLeftApplication() {
                AmberLog.debug("AdmobInterstitialAd：onAdLeftApplication");
                super.onAdLeftApplication();
                // Leaving the app is the event used as the click signal.
                listener.onClicked(AdmobInterstitialAd.this);
            }

            @Override
            public void onAdOpened() {
                AmberLog.debug("AdmobInterstitialAd：onAdOpened");
                super.onAdOpened();
                // Opening the ad is reported as its impression.
                listener.onImpression(AdmobInterstitialAd.this);
            }

            @Override
            public void onAdLoaded() {
                AmberLog.debug("AdmobInterstitialAd：onAdLoaded");
                super.onAdLoaded();
                listener.onLoaded(AdmobInterstitialAd.this);
            }
        });

    }

    @Override
    public int getPlatformId() {
        // Constant platform identifier returned for this AdMob adapter.
        return 50002;
    }

    public void loadAd() {
        AmberLog.debug("AdmobInterstitialAd：loadAd");
        AdRequest adRequest;
        // Without privacy consent, the request carries the AdMob adapter extra "npa" set to "1",
        // which asks for non-personalized ads. Otherwise a plain request is built.
        if (!PrivacyManager.getInstance().isPrivacyAccepted(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(adRequest);
        // onLoading fires once the request is handed to AdMob; the load result comes later through
        // the listener set in initAd.
        listener.onLoading(this);
    }

    @Override
    public void show() {
        AmberLog.debug("AdmobInterstitialAd：showAd");
        interstitialAd.show();
    }
}
