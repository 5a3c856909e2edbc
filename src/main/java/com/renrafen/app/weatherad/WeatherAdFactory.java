/*
 * Builds the ViewIds that tell the native ad SDK which views in ad_layout_weather hold the main
 * image, headline, description, call-to-action, icon and privacy icon.
 */
package com.renrafen.app.weatherad;

import com.renrafen.launcher.lib.R;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

public class WeatherAdFactory {


    public static ViewIds buildWeatherAdConfig() {
        return new ViewIds.Builder(R.layout.ad_layout_weather)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice).build();
    }
}
