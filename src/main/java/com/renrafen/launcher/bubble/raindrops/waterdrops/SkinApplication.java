/*
 * Builds the app's configuration once in a static block and passes it to init, so it is set before
 * any instance exists. The configuration names the skin package, the channel and ad request
 * parameters keyed by unit names. It also holds a skin factory whose default skin is built from
 * the running app's package, and a blocked name, and it turns the enabled flag off. Everything
 * else at startup is left to LauncherApplication, since onCreate only calls super.
 */
package com.renrafen.launcher.bubble.raindrops.waterdrops;

import android.content.Context;

import com.renrafen.app.config.AppConfig;
import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.skin.impl.InnerCodeApk;

import java.util.List;

public class SkinApplication extends LauncherApplication {
    static {
        // Class initialization runs before the first instance is constructed, so init has been
        // called before onCreate ever runs.
        AppConfig appConfig = new AppConfig.AppConfigBuilder()
                //皮肤app包名
                .setSkinPackage("com.renrafen.launcher.bubble.raindrops.waterdrops")
                .setFlavor("YOUR_APP_ID")
                //皮肤角标图标
                .setConfigVersion(R.drawable.ic_app)
                //皮肤渠道号
                .setChannelCode("YOUR_CHANNEL_CODE")
                //广告参数
                .setAdParams(new RequestParams("YOUR_AD_KEY")
                        .setExtra("YOUR_ADMOB_APP_ID")
                        .putParam("UNIT_ID_NIGHT_MODE", "YOUR_UNIT_ID_NIGHT_MODE")
                        .putParam("UNIT_ID_BATTERY_CHARGE", "YOUR_UNIT_ID_BATTERY_CHARGE")
                        .putParam("UNIT_ID_GLOBAL_SEARCH", "YOUR_UNIT_ID_GLOBAL_SEARCH")
                        .putParam("UNIT_ID_REPORT", "YOUR_UNIT_ID_REPORT")
                        .putParam("UNIT_ID_WEATHER_MAIN", "YOUR_UNIT_ID_WEATHER_MAIN")
                        .putParam("UNIT_ID_WEATHER_DETAILS", "YOUR_UNIT_ID_WEATHER_DETAILS")
                        .putParam("UNIT_ID_ONE_KEY_BOOST_RESULT", "YOUR_UNIT_ID_ONE_KEY_BOOST_RESULT")
                        .putParam("UNIT_ID_UNINSTALL_CLEAN", "YOUR_UNIT_ID_UNINSTALL_CLEAN")
                        .putParam("UNIT_ID_HIBORAD_RESULT_BOOST", "YOUR_UNIT_ID_HIBORAD_RESULT_BOOST")
                        .putParam("UNIT_ID_HIBORAD_RESULT_JUNK", "YOUR_UNIT_ID_HIBORAD_RESULT_JUNK")
                        .putParam("UNIT_ID_HIBORAD_RESULT_BATTERY", "YOUR_UNIT_ID_HIBORAD_RESULT_BATTERY")
                        .putParam("UNIT_ID_HIBORAD_RESULT_CPU", "YOUR_UNIT_ID_HIBORAD_RESULT_CPU")
                        .putParam("UNIT_ID_HIBORAD_RESULT_INSERT", "YOUR_UNIT_ID_HIBORAD_RESULT_INSERT")
                        .putParam("UNIT_ID_FLASHLIGHT", "YOUR_UNIT_ID_FLASHLIGHT")
                        .putParam("UNIT_ID_NEWS_DETAILS_BACK_INSERT", "YOUR_UNIT_ID_NEWS_DETAILS_BACK_INSERT"))
                //默认皮肤
                .setSkinFactory(new com.renrafen.launcher.skin.Skin.SkinFactory() {
                    @Override
                    public com.renrafen.launcher.skin.Skin createDefaultSkin(Context context) {
                        // Uses the package the app is actually running under, not the literal
                        // passed to setSkinPackage, and names the skin Default.
                        return new InnerCodeApk(context, context.getPackageName(), "Default");
                    }

                    @Override
                    public List<com.renrafen.launcher.skin.Skin> createExpandSkins(Context context) {
                        // Returns null, not an empty list, for the expand skins.
                        return null;
                    }
                })
                .addBlockedName("com.renrafen.launcher.skin.raindrops.bubble")
                .setEnabled(false)

                .build();

        init(appConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
