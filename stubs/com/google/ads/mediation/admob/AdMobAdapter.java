/*
 * Stand-in for Google Mobile Ads' AdMob mediation adapter: only its class is used, as the key of the
 * extras bundle of a request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
