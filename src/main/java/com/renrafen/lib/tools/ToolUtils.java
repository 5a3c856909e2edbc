package com.renrafen.lib.tools;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small helpers for sizes, windows and package facts shared by the launcher and its libraries.
 */
public class ToolUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
