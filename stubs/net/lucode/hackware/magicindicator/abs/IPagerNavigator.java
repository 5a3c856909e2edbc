/*
 * Replacement for MagicIndicator (net.lucode.hackware.magicindicator, not served by a registry): tab titles
 * with an indicator line that follow a ViewPager. Only the members the project calls.
 */
package net.lucode.hackware.magicindicator.abs;

/** What a MagicIndicator shows: it hears the pager's scroll and selection. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    /** The adapter's titles changed: build them again. */
    void notifyDataSetChanged();
}
