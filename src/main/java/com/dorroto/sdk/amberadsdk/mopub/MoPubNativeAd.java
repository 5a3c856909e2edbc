/*
 * Wraps a MoPub native ad as a BaseNativeAd. The constructor builds a MoPubNative with a static
 * renderer bound to the ViewIds layout, and loadAd sends the request. MoPub's callbacks store the
 * loaded NativeAd and pass load, failure, impression and click on to the listener. After a load,
 * callers create a view with createAdView, fill it with renderAdView, and then call prepare to
 * register it with MoPub and start a separate visibility tracker. Until onNativeLoad sets
 * nativeAd, those three methods skip every MoPub step.
 */
package com.dorroto.sdk.amberadsdk.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionListener;
import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionTracker;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.List;

class MoPubNativeAd extends BaseNativeAd {

    private NativeAd nativeAd;
    private MoPubNative moPubNative;
    private final ViewIds viewIds;

    private NativeAdListener adListener;

    /**
     * viewIds is stored before initAd runs because the ViewBinder is built from it. The
     * MoPubNative is created here, but no request goes out until loadAd.
     */
    MoPubNativeAd(int priority, Context appContext, String sourceName, final ViewIds viewIds, String unitId, String placementId, NativeAdListener listener, int mode, WeakReference<Context> contextRef) {
        super(priority, appContext, sourceName, unitId, placementId, listener, mode, contextRef);

        this.viewIds = viewIds;

        // adListener holds the same listener that was passed to super, and the impression callback
        // in trackImpression reports through it.
        adListener = listener;

        initAd();
    }


    public void initAd() {
        AmberLog.debug("Mopub：initAd");

        // Binds the ad's views to the ids in the viewIds object
        ViewBinder viewBinder = new ViewBinder.Builder(viewIds.layoutId)
                .iconImageId(viewIds.iconImageId)
                .mainImageId(viewIds.mainImageId)
                .callToActionId(viewIds.callToActionId)
                .privacyInformationIconImageId(viewIds.privacyInformationIconImageId)
                .textId(viewIds.textId)
                .titleId(viewIds.titleId)
                .build();
        // The renderer later inflates and fills views using the ids bound above, through
        // createAdView and renderAdView.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        AmberLog.info("Mopub：placementId = " + appId);
        // appId, inherited from BaseNativeAd, is the ad unit passed to MoPub, although the log
        // line above labels it placementId.
        moPubNative = new MoPubNative(context, appId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                AmberLog.debug("Mopub：onNativeLoad");

                // nativeAd is set before onNativeAdLoaded fires, so a listener that calls
                // createAdView or renderAdView inside that callback finds a non-null ad.
                MoPubNativeAd.this.nativeAd = nativeAd;

                listener.onNativeAdLoaded(MoPubNativeAd.this);

                // MoPub's impression and click events are forwarded to the listener. The same
                // listener also gets onNativeAdImpression from trackImpression once prepare has
                // run.
                MoPubNativeAd.this.nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        listener.onNativeAdImpression(MoPubNativeAd.this);
                    }

                    @Override
                    public void onClick(View view) {
                        listener.onNativeAdClick(MoPubNativeAd.this);
                    }
                });
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                AmberLog.error("Mopub：" + errorCode.toString());

                // The failure goes to the listener and to the reporter as the error code's text.
                listener.onNativeAdFailed(errorCode.toString());

                reporter.reportError("" + errorCode.toString());
            }
        });

        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
    }


    public void loadAd() {
        AmberLog.debug("Mopub：loadAd");

        if (moPubNative != null) {
            // The result comes back later through the network listener; onNativeAdRequest only
            // signals that the request was sent.
            moPubNative.makeRequest();
            listener.onNativeAdRequest(this);
        } else {
            listener.onNativeAdFailed("Failed to build Native");
        }
    }


    @Override
    public int getAdType() {
        return 50003;
    }

    @Override
    public void setAdSettings(ViewIds viewIds) {

    }


    @Override
    public View createAdView(ViewGroup parent) {
        View adView = null;

        // Returns null when no ad has loaded yet. Otherwise MoPub inflates the layout that the
        // ViewBinder names.
        if (nativeAd != null) {

            AmberLog.debug("Mopub：createAdView");
            adView = nativeAd.createAdView(context, parent);
        }

        return adView;
    }


    /**
     * Set the nativeRender for ads
     */
    @Override
    public NativeViewHolder renderAdView(View adView) {

        // MoPub fills the view only after a load. The holder is still bound for any non-null
        // adView, so a holder can come back for a view that holds no ad content.
        if (nativeAd != null) {
            AmberLog.debug("Mopub：renderAdView");
            nativeAd.renderAdView(adView);
        }

        return null == adView ? null : NativeViewHolder.bind(adView, viewIds);
    }


    /**
     * Registers the ad view with MoPub and starts tracking its impression
     */
    @Override
    public void prepare(View adView, List<View> impressionTrackers) {

        // Both the loaded ad and a view are required. The impressionTrackers argument is not
        // consulted, because MoPub and the SDK tracker both watch adView itself.
        if (nativeAd != null && adView != null) {
            AmberLog.debug("Mopub：mMopubNativeAd");
            nativeAd.prepare(adView);
                trackImpression(adView, this);
        }

    }

    /**
     * Each call makes a new ImpressionTracker on the view's context and gives it thresholds of 50
     * percent and 1000 ms. isRepeatable returns false, and onImpression reports the ad that was
     * passed in, which prepare supplies as this.
     */
    public void trackImpression(View view, MoPubNativeAd nativeAd) {
        ImpressionTracker tracker = new ImpressionTracker(view.getContext());
        tracker.track(view,  new ImpressionListener() {
            @Override
            public int getVisiblePercent() {
                return 50;
            }

            @Override
            public int getVisibleDurationMs() {
                return 1000;
            }

            @Override
            public void onVisible(View view) {
            }

            @Override
            public boolean isRepeatable() {
                return false;
            }

            @Override
            public void onImpression() {
                adListener.onNativeAdImpression(nativeAd);
            }
        });
    }
}
