/*
 * Builds the launcher's custom cell items in two stages: createItemInfo turns a provider name into
 * a CustomItemInfo with its title, grid spans, display type and removable flag, and createItemView
 * later turns that info into a view by switching on the same provider name. getDefaultItems
 * supplies its entries through createItemInfo. The provider name is the only link between the two
 * stages, so a new item type needs a case in both switches, and a name with no case in
 * createItemView ends in its exception.
 */
package com.renrafen.launcher.customitem;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.renrafen.launcher.hiboard.clean.OneKeyBoostScreens;
import com.renrafen.launcher.lib.protocol.launcher.ProtocolViewProxy;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.skin.SkinLoaderWidgetViewManager;
import com.renrafen.launcher.view.AdCardView;
import com.renrafen.launcher.view.CustomItemView;
import com.renrafen.launcher.view.NewsCardView;
import com.renrafen.launcher.view.OneKeyBoostView;
import com.renrafen.launcher.view.widget.ClockWeatherView;

import java.util.ArrayList;
import java.util.List;

public class CustomItemFactory {

    /**
     * Returns a new list holding the clock-weather item followed by the news card; the ad-card and
     * boost items are made only when asked for by name.
     */
    public static List<CustomItemInfo> getDefaultItems(boolean removableOnly) {
        ArrayList<CustomItemInfo> items = new ArrayList<>();

        items.add(createItemInfo("clock_weather"));

        items.add(createItemInfo("news_card"));

        return items;
    }


    public static CustomItemInfo createItemInfo(String providerName) {
        CustomItemInfo itemInfo = new CustomItemInfo();

        // A name that matches no case returns an info whose title and spans are left untouched and
        // whose provider name is still empty, which createItemView rejects in its default case.
        switch (providerName) {
            case "clock_weather":
                itemInfo.title = "Clock";
                itemInfo.spanX = 4;
                itemInfo.spanY = 2;
                itemInfo.minSpanX = 4;
                itemInfo.minSpanY = 2;
                itemInfo.setProviderName(providerName);
                itemInfo.displayType = 3;
                itemInfo.removable = false;
                break;
            case "news_card":
                itemInfo.title = "News";
                itemInfo.spanX = 4;
                itemInfo.spanY = 2;
                itemInfo.minSpanX = 4;
                itemInfo.minSpanY = 2;
                itemInfo.setProviderName(providerName);
                itemInfo.displayType = 1;
                itemInfo.removable = false;
                break;
            case "ad_card":
                itemInfo.title = "Ad Card";
                itemInfo.spanX = 4;
                itemInfo.spanY = 1;
                itemInfo.minSpanX = 4;
                itemInfo.minSpanY = 1;
                itemInfo.setProviderName(providerName);
                itemInfo.displayType = 3;
                itemInfo.removable = false;
                break;
            case "one_key_boost":
                itemInfo.title = "Boost";
                itemInfo.spanX = 1;
                itemInfo.spanY = 1;
                itemInfo.minSpanX = 1;
                itemInfo.minSpanY = 1;
                itemInfo.setProviderName(providerName);
                itemInfo.displayType = 0;
                itemInfo.removable = false;
                break;
        }
        return itemInfo;
    }


    /**
     * Each case produces a view, and unknown names throw first, so itemView is set by the time
     * setTag runs.
     */
    public static View createItemView(Context context, CustomItemInfo info) {
        CustomItemView itemView = null;

        switch (info.getProviderName()) {
            case "clock_weather":
                // The clock prefers a skin-provided view. A usable proxy is registered with the
                // widget view manager even if it then yields no view, and the built-in
                // ClockWeatherView is the fallback whenever no skin view was wrapped.
                ProtocolViewProxy proxy = SkinLoader.getInstance(context).createDefaultProtocolViewProxy();
                if (proxy != null && proxy.canUse()) {
                    SkinLoaderWidgetViewManager.getInstance().addWidgetView(proxy);
                    View clockView = proxy.getProtocolView();
                    if (clockView != null) {
                        // These sizes match the 4x2 spans and minimum spans given to the clock
                        // item in createItemInfo.
                        proxy.performCreate(4, 2, 4, 2);
                        CustomItemView cv = new CustomItemView(context);
                        // The skin view fills the whole wrapper, so the wrapper's cell size
                        // governs it.
                        cv.addView(clockView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        itemView = cv;
                    }
                }
                if (itemView == null) {
                    itemView = new ClockWeatherView(context);
                }
                break;
            case "news_card":
                itemView = new NewsCardView(context);
                break;
            case "ad_card":
                itemView = new AdCardView(context);
                break;
            case "one_key_boost":
                OneKeyBoostView boostView = new OneKeyBoostView(context);
                // The boost view reports its result to a OneKeyBoostScreens built on the same
                // context.
                boostView.setOnBoostResult(new OneKeyBoostScreens(context));
                itemView = boostView;
                break;
            default:
                throw new RuntimeException("Invalid CustomItem Type");

        }
        // Tagging the view with its info lets code holding only the view read the item back
        // through getTag.
        itemView.setTag(info);

        return itemView;
    }
}
