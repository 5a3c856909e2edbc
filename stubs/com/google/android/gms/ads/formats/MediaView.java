/*
 * Stand-in for Google Mobile Ads' MediaView: an empty container where the network would draw.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
