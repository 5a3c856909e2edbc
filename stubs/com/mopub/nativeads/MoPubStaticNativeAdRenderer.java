/*
 * Stand-in for MoPub's static native ad renderer; it never renders, since no ad ever loads here.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
