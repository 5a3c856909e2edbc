/*
 * Stand-in for Facebook Audience Network's AdIconView: an empty container where the network would draw.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
