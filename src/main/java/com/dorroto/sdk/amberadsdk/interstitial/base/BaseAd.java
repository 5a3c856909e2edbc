/*
 * Holds what every interstitial ad needs: context, listener, ids and an AdEventReporter built in
 * the constructor. Subclasses create the platform object in initAd, send events to listener, and
 * display the ad in show.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventReporter;

import java.lang.ref.WeakReference;

/**
 * Base for one interstitial ad. Subclasses supply the platform id and the show call, and events
 * are reported through reporter.
 */
public abstract class BaseAd {
    protected Context context;
    protected AdListener listener;
    protected String appId;
    protected String unitId;
    protected String placementId;
    protected AdEventReporter reporter;
    /**
     * -1 until a load sets it; both FacebookInterstitialAd.load and ChainListener.onLoading write
     * the current time.
     */
    protected long loadTime = -1L;
    private int index;

    public BaseAd(int index, Context context, String appId, String unitId, String placementId,
                  AdListener listener, int mode, WeakReference<Context> contextWeakReference) {
        this.context = context;
        this.listener = listener;
        this.appId = appId;
        this.unitId = unitId;
        this.placementId = placementId;
        this.index = index;
        // getPlatformId is called here, before any subclass field is initialised, so
        // implementations must return a value that does not depend on subclass state.
        reporter = new AdEventReporter(index, this.context, String.valueOf(getPlatformId()), appId, unitId, placementId,
                2, mode, contextWeakReference);
    }

    protected abstract void initAd();

    public AdEventReporter getReporter() {
        return reporter;
    }

    public abstract int getPlatformId();

    public abstract void show();

    /**
     * Listener whose methods all do nothing, for places where ad events are to be dropped.
     */
    protected static final AdListener emptyListener = new AdListener() {
        @Override
        public void onLoaded(BaseAd ad) {

        }

        @Override
        public void onLoading(BaseAd ad) {

        }

        @Override
        public void onError(String errMsg) {

        }

        @Override
        public void onImpression(BaseAd ad) {

        }

        @Override
        public void onDismissed(BaseAd ad) {

        }

        @Override
        public void onClicked(BaseAd ad) {

        }
    };
}
