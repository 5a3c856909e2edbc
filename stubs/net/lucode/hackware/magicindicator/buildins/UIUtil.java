/*
 * Replacement for MagicIndicator (net.lucode.hackware.magicindicator, not served by a registry): tab titles
 * with an indicator line that follow a ViewPager. Only the members the project calls.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
