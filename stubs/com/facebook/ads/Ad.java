/*
 * Stand-in for Facebook Audience Network (an ad network, not rebuilt): the ad interface its ads share.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
