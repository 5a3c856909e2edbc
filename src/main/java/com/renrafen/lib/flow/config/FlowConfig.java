/*
 * Holds the host app's settings for the flow library: an app version code, a first-open time, a
 * notification id, a referrer and a map of extra strings. Instances come only from the nested
 * Builder, whose setters write straight into one FlowConfig and return the builder for chaining.
 */
package com.renrafen.lib.flow.config;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class FlowConfig {

    private int mAppVersionCode;

    private long mFirstOpenTime;

    /**
     * Stays at this value unless setNotificationId replaces it.
     */
    private int mNotificationId = 9527;

    private String mReferrer = "";

    private Map<String, String> mExtra = new HashMap<String, String>();

    private FlowConfig() {
    }

    public String getReferrer() {
        return mReferrer;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }


    public long getFirstOpenTime() {
        return mFirstOpenTime;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Returns the map itself, so changes a caller makes to it show up in this config.
     */
    public Map<String, String> getExtra() {
        return mExtra;
    }

    public static class Builder {

        private FlowConfig config;
        public Builder() {
            this.config = new FlowConfig();
        }

        public Builder setAppVersionCode(int versionCode) {
            this.config.mAppVersionCode = versionCode;
            return this;
        }

        public Builder setFirstOpenTime(long time) {
            this.config.mFirstOpenTime = time;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.config.mNotificationId = notificationId;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.config.mReferrer = referrer;
            return this;
        }

        /**
         * Returns the same object the setters wrote to, so a later setter call on this builder
         * still changes a config it has already returned.
         */
        public FlowConfig build() {
            return this.config;
        }
    }

}
