/*
 * Holds the process-wide ad SDK state in a single enum instance. init stores an application
 * context, starts the mobile ads library, sets the log level, starts a device-id refresh and asks
 * the config manager to load config for the app id. Other classes read the stored first-open time
 * and context afterward, so init is expected to run before they build report parameters.
 */
package com.dorroto.sdk.amberadsdk;

import android.app.Application;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.DeviceIdUtils;
import com.dorroto.sdk.amberadsdk.config.ConfigManager;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.android.gms.ads.MobileAds;

import java.util.logging.Level;

public enum AdSdk {
    INSTANCE;

    public long firstOpenTime;
    private Context context;
    private String amberAppId;
    private boolean enabled = true;//控制开关
    private int adChoicesPlacement = 0;

    /**
     * 初始化广告sdk
     */
    public AdSdk init(Context context, String amberAppId, long firstOpenTime, boolean openDebugLog) {
        // Keeps an Application context when one is available, and falls back to the given context
        // only if getApplicationContext returns null.
        this.context = context instanceof Application ? context : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        MobileAds.initialize(context, amberAppId);
        setLogLevel(openDebugLog ? Level.ALL : Level.OFF);
        DeviceIdUtils.refreshDeviceId(context);
        this.firstOpenTime = firstOpenTime;
        ConfigManager.getInstance(context).loadConfig(amberAppId);
        this.amberAppId = amberAppId;
        return this;
    }

    public void setLogLevel(Level level) {
        AmberLog.setLevel(level);
    }

    public Context getContext() {
        return context;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public void setAdChoicesPlacement(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }
}
