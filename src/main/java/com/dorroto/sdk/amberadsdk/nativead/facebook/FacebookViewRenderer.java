/*
 * Inflates the native ad layout described by ViewIds, fills in the ad's texts, and puts the
 * Facebook SDK's media, icon and ad-choices views in. It then registers the ad for interaction and
 * starts impression tracking. bindAdView stores the media and icon views on the FacebookNativeAd,
 * and prepareClickableViews reads them back, so binding must come before preparing.
 */
package com.dorroto.sdk.amberadsdk.nativead.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionListener;
import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionTracker;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.TextViewHelper;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * facebook view 渲染
 */
class FacebookViewRenderer {

    private ViewIds settings;
    NativeAdListener listener;

    FacebookViewRenderer(ViewIds settings, NativeAdListener listener) {
        this.settings = settings;
        this.listener = listener;
    }


    public View inflateAdView(Context context, ViewGroup viewGroup) {
        // Without settings no view is made. Inflating with attachToRoot false uses the parent only
        // for layout params and leaves adding the view to the caller.
        return settings == null ? null : LayoutInflater.from(context)
                .inflate(settings.layoutId, viewGroup, false);
    }

    public NativeViewHolder bindAdView(View view, FacebookNativeAd facebookNativeAd) {
        if (settings == null) {
            return null;
        }
        final NativeAd nativeAd = facebookNativeAd.getNativeAd();
        if (view == null || nativeAd == null) {
            return null;
        }
        // Detaches the ad from views it was registered with earlier, so rebinding the same ad to a
        // reused layout does not leave old views active.
        nativeAd.unregisterView();
        NativeViewHolder nativeViewHolder = NativeViewHolder.bind(view, settings);
        TextViewHelper.setTextSafely(nativeViewHolder.titleView, facebookNativeAd.getTitle());
        TextViewHelper.setTextSafely(nativeViewHolder.textView, facebookNativeAd.getBody());
        TextViewHelper.setTextSafely(nativeViewHolder.ctaView, facebookNativeAd.getCallToAction());
        //CTA
        facebookNativeAd.setCtaView(nativeViewHolder.ctaView);

        //media
        final MediaView mediaView = new MediaView(view.getContext());
        // The new MediaView is handed to swapView with the holder's main image view, and stored on
        // the ad for registerViewForInteraction.
        nativeViewHolder.swapView(nativeViewHolder.mainImageView, mediaView);
        mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                // Sets height to width divided by 1.91, truncated: a 382-pixel-wide view gets 200,
                // and a 1080-pixel one gets 565. The listener is not removed, so this runs on
                // every layout pass of the tree.
                layoutParams.height = (int) (mediaView.getWidth() / 1.91f);
                mediaView.setLayoutParams(layoutParams);
            }
        });
        facebookNativeAd.setMediaView(mediaView);

        //icon
        final AdIconView iconView = new AdIconView(view.getContext());
        // The AdIconView is stored on the ad in the same way for registerViewForInteraction.
        nativeViewHolder.swapView(nativeViewHolder.iconView, iconView);
        facebookNativeAd.setIconView(iconView);

        //privacy icon
        AdChoicesView adChoicesView = new AdChoicesView(view.getContext(), nativeAd, true);
        // The ad-choices view is built from the NativeAd itself, which the null check above
        // guarantees.
        nativeViewHolder.swapView(nativeViewHolder.privacyIconView, adChoicesView);

        return nativeViewHolder;
    }

    public void prepareClickableViews(View adView, List<View> clickableViews, FacebookNativeAd facebookNativeAd) {
        // Nothing is registered or tracked without a root view and a click list; an empty list
        // still goes through.
        if (adView == null || clickableViews == null) {
            return;
        }
        final NativeAd nativeAd = facebookNativeAd.getNativeAd();
        if (nativeAd != null) {
            // The media and icon views passed here are null unless bindAdView has already run for
            // this ad.
            nativeAd.registerViewForInteraction(adView, facebookNativeAd.getMediaView(), facebookNativeAd.getIconView(), clickableViews);
        }
        // Tracking starts even when the NativeAd is null.
        trackImpression(adView, facebookNativeAd);
    }

    public void setAdSettings(ViewIds nativeView) {
        this.settings = nativeView;
    }

    /**
     * 曝光
     */
    public void trackImpression(View view, final FacebookNativeAd facebookNativeAd) {
        // Builds a new tracker on each call. The view's own context is used, not the ad's.
        ImpressionTracker impressionTracker = new ImpressionTracker(view.getContext());
        impressionTracker.track(view, new ImpressionListener() {
            @Override
            public int getVisiblePercent() {
                // The tracker reads 50 as the visible percent and 1000 as the visible duration in
                // ms. Because isRepeatable returns false, the impression is reported once.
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
                // Goes to the controller's listener, which forwards the impression to the caller
                // and then reports it.
                listener.onNativeAdImpression(facebookNativeAd);
            }
        });
    }
}
