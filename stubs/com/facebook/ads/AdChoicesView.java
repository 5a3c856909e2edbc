/*
 * Stand-in for Facebook Audience Network's AdChoicesView: an empty container where the network would draw
 * its privacy icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
