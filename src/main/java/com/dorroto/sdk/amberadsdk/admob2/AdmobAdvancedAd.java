/*
 * Adapts an AdMob unified native ad to the SDK's BaseNativeAd. The constructor creates a renderer
 * and builds the AdLoader, and loadAd sends the request. The loaded callback copies the headline,
 * body, call to action and the image and icon URIs into the base fields, and it keeps the
 * UnifiedNativeAd. The renderer reads that ad through getUnifiedAd, so createAdView, renderAdView
 * and prepare only give a filled view after a successful load. Request, load, failure, click and
 * impression events all go to the one NativeAdListener.
 */
package com.dorroto.sdk.amberadsdk.admob2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.AdSdk;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

class AdmobAdvancedAd extends BaseNativeAd {

    /**
     * Created in the constructor with the layout config and the same listener, which it uses to
     * report impressions; the view methods return null or do nothing when it is null.
     */
    private AdmobAdvancedRenderer renderer;

    //adloader
    private AdLoader adLoader;

    private final String logTag = "Admob advanced：";
    //广告数据对象
    private UnifiedNativeAd unifiedAd;


    /**
     * The AdLoader is built at once, so loadAd can be called right after construction; config only
     * reaches the renderer.
     */
    AdmobAdvancedAd(int controlId, Context context, String appId, ViewIds config,
                    String unitId, String placementId, NativeAdListener listener, int loadType,
                    WeakReference<Context> contextRef) {
        super(controlId, context, appId, unitId, placementId, listener, loadType, contextRef);
        renderer = new AdmobAdvancedRenderer(config, listener);
        initAd();
    }

    public void initAd() {
        AmberLog.debug(logTag + "initAd");
        AmberLog.info(logTag + "placementId = " + placementId);
        // The loader is keyed by placementId, not unitId, and its AdChoices placement comes from
        // the global AdSdk setting.
        adLoader = new AdLoader.Builder(context, placementId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A null ad produces no callback at all, neither loaded nor failed.
                        if (unifiedNativeAd != null) {
                            // Stored before onNativeAdLoaded so the renderer can bind it as soon
                            // as the listener reacts.
                            unifiedAd = unifiedNativeAd;
                            // Only the first image is read, which fits the single-image option
                            // below; a null or empty list leaves the image URL unset.
                            List<NativeAd.Image> images = unifiedNativeAd.getImages();
                            if (images != null && images.size() > 0) {
                                NativeAd.Image image = images.get(0);
                                if (image != null) {
                                    setImageUrl(image.getUri().toString());
                                }
                            }

                            NativeAd.Image icon = unifiedNativeAd.getIcon();
                            if (icon != null) {
                                setIconUrl(icon.getUri().toString());
                            }

                            setBody(unifiedNativeAd.getBody());
                            setCallToAction(unifiedNativeAd.getCallToAction());
                            setTitle(unifiedNativeAd.getHeadline());

                            AmberLog.info(logTag + "onAppInstallAdLoaded");
                            listener.onNativeAdLoaded(AdmobAdvancedAd.this);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AmberLog.info(logTag + "onAdClosed");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        AmberLog.info(logTag + "onAdFailedToLoad" + i);
                        // The error code is passed to the listener as a string and is also
                        // reported through reporter.
                        listener.onNativeAdFailed(String.valueOf(i));
                        reporter.reportError("admob error code" + String.valueOf(i));
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        AmberLog.info(logTag + "onAdLeftApplication");
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad is what gets reported as a click; closing and leaving the
                        // application are only logged.
                        super.onAdOpened();
                        AmberLog.info(logTag + "onAdOpened");
                        listener.onNativeAdClick(AdmobAdvancedAd.this);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AmberLog.debug(logTag + "onAdLoaded");
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder().setAdChoicesPlacement(AdSdk.INSTANCE.getAdChoicesPlacement()).setRequestMultipleImages(false).build()).build();
    }

    /**
     * Builds a new request on each call; when PrivacyManager reports consent not accepted, npa=1
     * goes in the AdMob adapter extras, which asks for non-personalized ads. onNativeAdRequest
     * fires right after the request is handed over, before any result.
     */
    public void loadAd() {
        AmberLog.debug(logTag + "loadAd");
        if (adLoader != null) {

            PublisherAdRequest adRequest;
            if(!PrivacyManager.getInstance().isPrivacyAccepted(context)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new PublisherAdRequest.Builder()
                        .build();
            }

            adLoader.loadAd(adRequest);
            listener.onNativeAdRequest(this);
        } else {
            listener.onNativeAdFailed("Failed to build AdLoader.");
        }
    }

    /**
     * Null until a load succeeds; the renderer binds assets from it.
     */
    UnifiedNativeAd getUnifiedAd() {
        return unifiedAd;
    }

    @Override
    public int getAdType() {
        return 50002;
    }

    @Override
    public View createAdView(ViewGroup adContainer) {
        AmberLog.debug(logTag + "createAdView");
        return renderer == null ? null : renderer.createAdView(context, adContainer);
    }

    @Override
    public NativeViewHolder renderAdView(View adLayoutView) {
        AmberLog.debug(logTag + "renderAdView");
        // Binds whatever ad is stored at call time; before a load succeeds, the holder is bound
        // and wrapped but no AdMob assets are attached.
        return renderer == null ? null : renderer.renderAdView(adLayoutView, this);
    }

    @Override
    public void prepare(View adLayoutView, List<View> clickTargetViews) {
        AmberLog.debug(logTag + "prepare");
        if (renderer != null) {
            renderer.prepareAdView(adLayoutView, clickTargetViews, this);
        }
    }

    @Override
    public void setAdSettings(ViewIds adConfig) {
        if (renderer != null && adConfig != null) {
            renderer.setAdConfig(adConfig);
        }
    }
}
