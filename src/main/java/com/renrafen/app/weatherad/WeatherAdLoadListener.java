/*
 * Renders a native ad into a container using the weather ad layout, restyles a few views and
 * registers which views take clicks. It also logs an analytics event on each ad click after the
 * base handling.
 */
package com.renrafen.app.weatherad;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.report.AdLoadListener;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherAdLoadListener extends AdLoadListener {
    @Override
    public void renderNativeAd(BaseNativeAd nativeAd, ViewGroup container) {
        View nativeAdXmlView = nativeAd.createAdView(container);

        nativeAdXmlView.setBackgroundColor(Color.WHITE);

        nativeAd.renderAdView(nativeAdXmlView);
        // The button background and headline colour are set after renderAdView, so they are the
        // last values applied here.
        View callToActionView = nativeAdXmlView.findViewById(R.id.tv_action);
        callToActionView.setBackgroundResource(R.drawable.ad_one_key_boost_cta_bg);
        View mainImageView = nativeAdXmlView.findViewById(R.id.iv_ad_image);
        TextView headLineView = nativeAdXmlView.findViewById(R.id.tv_head_line);
        headLineView.setTextColor(ContextCompat.getColor(LauncherApplication.getContext(), R.color.black_80));

        // Only these four views are registered for clicks; the description text and the privacy
        // icon are left out.
        List<View> clickableViews = Arrays.<View>asList(
                callToActionView,
                headLineView,
                nativeAdXmlView.findViewById(R.id.iv_ad_logo),
                mainImageView);

        nativeAd.prepare(nativeAdXmlView, clickableViews);

        // Clearing first keeps a single ad view in the container, so a re-render replaces the
        // previous ad instead of stacking on it.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(nativeAdXmlView);
    }

    @Override
    public void onNativeAdClick(BaseNativeAd nativeAd) {
        super.onNativeAdClick(nativeAd);
        Map<String, String> params = new HashMap<>();
        params.put("position", "UNIT_ID_REPORT");
        AnalyticsEvents.logEvent("ad_click", params);
    }
}
