/*
 * Builds and binds the view tree for an AdMob unified native ad. createAdView inflates the
 * configured layout inside a FrameLayout marked with id 1001. renderAdView binds a
 * NativeViewHolder to that wrapper, removes any earlier ad view and fills the asset views from the
 * ad. It then moves the custom layout inside a new UnifiedNativeAdView marked with id 1002.
 * Because unwrapping comes first, rendering the same wrapper again replaces the old ad view
 * instead of nesting another. prepareAdView adds impression tracking reported through the
 * listener.
 */
package com.dorroto.sdk.amberadsdk.admob2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionListener;
import com.dorroto.sdk.amberadsdk.analytics.impression.ImpressionTracker;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.TextViewHelper;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class AdmobAdvancedRenderer {
    /**
     * view配置对象
     */
    private ViewIds adConfig;
    /**
     * Receives impressions from trackImpression; it is the same listener the ad reports to.
     */
    NativeAdListener listener;

    AdmobAdvancedRenderer(ViewIds adConfig, NativeAdListener listener) {
        this.adConfig = adConfig;
        this.listener = listener;
    }

    /**
     * 该方法主要是加载广告样式布局
     */
    public View createAdView(Context context, ViewGroup parent) {
        // Without a config there is no layout id, so nothing is created; renderAdView returns null
        // for the same reason.
        if (adConfig == null) {
            return null;
        }
        AmberLog.debug("AdmobAdvancedRender：createAdView");
        // The parent supplies layout params only; attachToRoot is false, so the caller places the
        // returned wrapper.
        View adLayout = LayoutInflater.from(context).inflate(adConfig.layoutId,
                parent, false);
        FrameLayout frameLayout = new FrameLayout(context);
        // Id 1001 is the marker that wrapAdView and unwrapAdView check; views without it are never
        // wrapped or unwrapped.
        frameLayout.setId(1001);
        frameLayout.addView(adLayout);
        return frameLayout;
    }

    /**
     * 该方法是利用广告数据去绑定视图
     */
    public NativeViewHolder renderAdView(View adLayoutView, AdmobAdvancedAd ad) {
        if (adConfig == null) {
            return null;
        }
        AmberLog.debug("AdmobAdvancedRender：renderAdView");
        NativeViewHolder mAdViewHolder = null;
        if (adLayoutView != null) {
            //将View绑定到ViewHolder上
            mAdViewHolder = NativeViewHolder.bind(adLayoutView, adConfig);
            unwrapAdView(adLayoutView);
            // 初始化UnifiedNativeAdView
            UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(adLayoutView.getContext());

            // 进行广告及其资源的绑定
            bindAssets(mAdViewHolder, ad, unifiedNativeAdView);
            // Wrapping follows bindAssets, so the registered asset views are carried into the ad
            // view with the layout.
            wrapAdView(unifiedNativeAdView, adLayoutView);
        }
        return mAdViewHolder;
    }

    /**
     * Text comes from the fields AdmobAdvancedAd filled on load, and setNativeAd is called only
     * after every asset view is registered; with no stored ad nothing is bound.
     */
    private void bindAssets(NativeViewHolder holder, AdmobAdvancedAd ad, UnifiedNativeAdView adView) {
        UnifiedNativeAd nativeAd = ad.getUnifiedAd();
        if (nativeAd != null) {
            // 设置标题View
            TextViewHelper.setTextSafely(holder.titleView, ad.getTitle());
            adView.setHeadlineView(holder.titleView);
            // 设置描述View
            TextViewHelper.setTextSafely(holder.textView, ad.getBody());
            adView.setBodyView(holder.textView);
            // 设置呼叫按钮View
            TextViewHelper.setTextSafely(holder.ctaView, ad.getCallToAction());
            adView.setCallToActionView(holder.ctaView);

            // 设置MediaView
            final MediaView mediaView = new MediaView(adView.getContext());
            holder.swapView(holder.mainImageView, mediaView);
            // Keeps a 1.91:1 ratio by setting the height from the width on each layout pass; for
            // example, a 1080 px width gives 1080 / 1.91 = 565.4, which the cast cuts to 565 px.
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                    layoutParams.height = (int) (mediaView.getWidth() / 1.91f);
                    mediaView.setLayoutParams(layoutParams);
                }
            });
            adView.setMediaView(mediaView);

            // 1.91 / 1
            // Set Icon
            NativeAd.Image icon = nativeAd.getIcon();
            // The icon is registered only when the ad has one and the layout has an icon view.
            if (icon != null && holder.iconView != null) {
                holder.iconView.setImageDrawable(icon.getDrawable());
                adView.setIconView(holder.iconView);
            }

            // 设置UnifiedNativeAd关联UnifiedNativeAdView
            adView.setNativeAd(nativeAd);
        }
    }

    // 用UnifiedNativeAdView包装自定义的AdView，再把它添加到容器view中
    private void wrapAdView(UnifiedNativeAdView adView, View customAdLayoutView) {
        // The custom layout is taken as child 0 of the marked wrapper, as createAdView built it,
        // and the ad view is sized to fill the wrapper.
        if (customAdLayoutView instanceof FrameLayout && customAdLayoutView.getId() == 1001) {
            adView.setId(1002);
            FrameLayout frameLayout = (FrameLayout) customAdLayoutView;
            View customAdView = frameLayout.getChildAt(0);
            adView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.removeView(customAdView);
            adView.addView(customAdView);
            frameLayout.addView(adView);
        } else {
            AmberLog.warn("AdmobAdvancedRender：Couldn't add admob native ad view. Wrapping view not found.");
        }
    }

    // 把自定义的AdView从包装的UnifiedNativeAdView中拿出来添加到容器View中
    private void unwrapAdView(View wrappedView) {
        // The custom layout goes back at the index the old ad view held, so the wrapper's child
        // order survives a rerender; a wrapper that was never wrapped is left as it is.
        if (wrappedView instanceof FrameLayout && wrappedView.getId() == 1001) {
            View unifiedNativeAdView = wrappedView.findViewById(1002);
            if (unifiedNativeAdView != null) {
                ViewGroup root = (ViewGroup) wrappedView;
                int index = root.indexOfChild(unifiedNativeAdView);
                root.removeView(unifiedNativeAdView);
                View customAdLayoutView = ((ViewGroup) unifiedNativeAdView).getChildAt(0);
                if (customAdLayoutView != null) {
                    ((ViewGroup) unifiedNativeAdView).removeView(customAdLayoutView);
                    root.addView(customAdLayoutView, index);
                }
            }
        }
    }

    /**
     * 该方法为广告视图注册展示统计
     */
    public void prepareAdView(View adLayoutView, List<View> clickTargetViews,
                              AdmobAdvancedAd ad) {
        // Each call creates a separate ImpressionTracker for the view.
        if (adLayoutView != null) {
            trackImpression(adLayoutView, ad);
        }
    }

    /**
     * Affects later createAdView and renderAdView calls only; views already built keep their
     * layout.
     */
    public void setAdConfig(ViewIds adConfig) {
        this.adConfig = adConfig;
    }

    public void trackImpression(View rootView, final AdmobAdvancedAd ad) {
        // The tracker is given a 50 percent visibility threshold held for 1000 ms and is marked
        // repeatable; each impression it reports reaches listener.onNativeAdImpression with this
        // ad.
        ImpressionTracker mImpressionTracker = new ImpressionTracker(rootView.getContext());
        mImpressionTracker.track(rootView, new ImpressionListener() {
            @Override
            public void onVisible(View visibleView) {

            }

            @Override
            public void onImpression() {
                listener.onNativeAdImpression(ad);
            }

            @Override
            public int getVisiblePercent() {
                return 50;
            }

            @Override
            public int getVisibleDurationMs() {
                return 1000;
            }

            @Override
            public boolean isRepeatable() {
                return true;
            }
        });
    }

}
