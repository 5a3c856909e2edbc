/*
 * Replacement for MagicIndicator (net.lucode.hackware.magicindicator, not served by a registry): tab titles
 * with an indicator line that follow a ViewPager. Only the members the project calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Makes the titles and the indicator of a CommonNavigator. */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
