package com.dorroto.sdk.amberadsdk.nativead.base;

/**
 * 广告生命周期
 */
public interface NativeAdListener {

    /**
     * 广告加载完毕
     *
     * @param nativeAd nativeAd
     */
    void onNativeAdLoaded(BaseNativeAd nativeAd);

    /**
     * 广告加载失败
     *
     * @param errorMsg 失败信息
     */
    void onNativeAdFailed(String errorMsg);

    /**
     * 广告点击
     *
     * @param nativeAd nativeAd
     */
    void onNativeAdClick(BaseNativeAd nativeAd);

    /**
     * 广告展示
     *
     * @param nativeAd nativeAd
     */
    void onNativeAdImpression(BaseNativeAd nativeAd);

    /**
     * 广告请求
     * @param baseNativeAd
     */
    void onNativeAdRequest(BaseNativeAd baseNativeAd);
}
