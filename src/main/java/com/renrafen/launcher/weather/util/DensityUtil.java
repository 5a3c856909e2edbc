/*
 * Converts density-independent pixels to pixels using the given context's display metrics, through
 * DisplayUtils.dpToPx.
 */
package com.renrafen.launcher.weather.util;

import android.content.Context;

import com.renrafen.launcher.DisplayUtils;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(dp, context.getResources().getDisplayMetrics());
    }
}
