/*
 * Stand-in for Facebook Audience Network's MediaView: an empty container where the network would draw.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
