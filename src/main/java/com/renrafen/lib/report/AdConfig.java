/*
 * Holds the ad app and slot identifiers, both empty strings until set. The Builder writes into one
 * instance and build returns that same object, so setters called after build still change it.
 */
package com.renrafen.lib.report;

public class AdConfig {
    private String appId = "";
    private String slotId = "";

    private AdConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        AdConfig config = new AdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setSlotId(String slotId) {
            config.slotId = slotId;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
