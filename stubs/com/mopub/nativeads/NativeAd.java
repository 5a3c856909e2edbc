/*
 * Stand-in for MoPub's loaded native ad: the type the network hands over on a fill; no ad ever loads here.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {
    public abstract View createAdView(Context context, ViewGroup parent);

    public abstract void renderAdView(View view);

    public abstract void prepare(View view);

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
