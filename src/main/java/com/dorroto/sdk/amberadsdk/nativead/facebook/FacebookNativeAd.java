/*
 * Wraps one Facebook ads NativeAd. It creates the ad for the placement, receives the SDK's
 * callbacks as the ad's listener, and forwards each result to the controller's listener, logging
 * and reporting errors. On load, the ad's texts are copied into the AdInfo fields. Rendering goes
 * to FacebookViewRenderer, and callers use createAdView, renderAdView and prepare in that order.
 * renderAdView creates the media and icon views that prepare then registers.
 */
package com.dorroto.sdk.amberadsdk.nativead.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Facebook 广告
 */
class FacebookNativeAd extends BaseNativeAd implements com.facebook.ads.NativeAdListener {

    //广告的实体类
    private NativeAd nativeAd;

    //Facebook 私有的渲染实现类
    private FacebookViewRenderer renderer;

    //广告的视图，图片 或者 视频
    private MediaView mediaView;

    //广告的icon 图片
    private AdIconView iconView;

    //广告的CTA view
    private View ctaView;

    private final String logPrefix;

    FacebookNativeAd(int priority,
                     Context context,
                     String sourceName,
                     ViewIds settings,
                     String unitId,
                     String placementId,
                     NativeAdListener listener,
                     int mode,
                     WeakReference<Context> contextRef) {
        super(priority, context, sourceName, unitId, placementId, listener, mode, contextRef);
        logPrefix = "facebook\uff1a";
        // The renderer gets the same listener, so the impressions it tracks reach the controller.
        renderer = new FacebookViewRenderer(settings, listener);
        initAd();
    }

    /**
     * 初始化广告
     */
    public void initAd() {
        AmberLog.debug(logPrefix + "initAd");
        AmberLog.info(logPrefix + "placementId = " + placementId);
        // Uses the context given by the controller, which is its application context. This object
        // is registered for SDK callbacks before any load starts.
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(this);
    }

    /**
     * Facebook 回调
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Only a non-null error reaches the listener and the reporter; a null error just writes a
        // log line.
        if (adError != null) {
            AmberLog.error(logPrefix + adError.getErrorMessage());
            listener.onNativeAdFailed(adError.getErrorMessage());
            reporter.reportError(adError.getErrorMessage());
        } else {
            AmberLog.error("error info null");
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AmberLog.debug(logPrefix + "onAdLoaded");
        // Texts are copied before the listener is told, so renderAdView can read them through the
        // AdInfo getters. The advertiser name serves as the title.
        if (nativeAd != null) {
            super.setTitle(nativeAd.getAdvertiserName());
            super.setBody(nativeAd.getAdBodyText());
            super.setCallToAction(nativeAd.getAdCallToAction());
            super.setSocialContext(nativeAd.getAdSocialContext());
            listener.onNativeAdLoaded(this);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        AmberLog.debug(logPrefix + "onAdClicked");
        listener.onNativeAdClick(this);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    NativeAd getNativeAd() {
        return nativeAd;
    }


    /**
     * 发起广告请求
     */
    public void requestAd() {
        // loadAd starts the request, whose result arrives through the callbacks above, and the
        // request is reported right after. If the NativeAd was not built, the failure goes to the
        // listener instead, which lets the chain move on.
        if (nativeAd != null) {
            nativeAd.loadAd();
            listener.onNativeAdRequest(this);
        } else {
            listener.onNativeAdFailed("Failed to build NativeAd");
        }
    }


    @Override
    public View createAdView(ViewGroup viewGroup) {
        AmberLog.debug(logPrefix + "createAdView");
        // Each rendering call returns null, or does nothing, when there is no renderer.
        return renderer == null ? null : renderer.inflateAdView(context, viewGroup);
    }

    @Override
    public NativeViewHolder renderAdView(View adView) {
        AmberLog.debug(logPrefix + "renderAdView");
        return renderer == null ? null : renderer.bindAdView(adView, this);
    }

    @Override
    public void prepare(View adView, List<View> clickableViews) {
        AmberLog.debug(logPrefix + "prepare");
        if (renderer != null) {
            renderer.prepareClickableViews(adView, clickableViews, this);
        }
    }

    @Override
    public void setAdSettings(ViewIds nativeView) {
        // A null ViewIds is ignored, so the renderer keeps its current settings.
        if (renderer != null && nativeView != null) {
            renderer.setAdSettings(nativeView);
        }
    }

    @Override
    public int getAdType() {
        // BaseNativeAd's constructor reads this while building the reporter, before this class's
        // fields exist, so it returns a constant.
        return 50001;
    }

    /**
     * The media and icon views are set by FacebookViewRenderer.bindAdView and read by
     * prepareClickableViews. They stay null until renderAdView has run.
     */
    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public AdIconView getIconView() {
        return iconView;
    }

    public void setIconView(AdIconView iconView) {
        this.iconView = iconView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }
}
