package com.renrafen.launcher.bluray;

import android.content.Context;
import android.view.View;

/**
 * Plain full-screen view that BluRayOverlayManager adds as an overlay window; its background
 * colour (setBackgroundColor) is the filter's tint or dim.
 */
public class BluRayView extends View {
    public BluRayView(Context context) {
        super(context);
    }
}
