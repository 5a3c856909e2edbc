/*
 * Stand-in for Google Mobile Ads' InterstitialAd: loadAd ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so
 * there is never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(listener);
    }

    public void show() {
    }
}
