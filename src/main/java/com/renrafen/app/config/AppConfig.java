/*
 * Holds app-wide settings that are put together through the nested builder. The builder writes
 * straight into one AppConfig instance and hands that same instance back from build(). Building
 * also pushes the skin package prefix and the skin factory into the LauncherSettings and Skin
 * statics, so build() changes global state as well as returning a config. Ad request params can
 * come from the builder or be replaced later by loadAdParams through a factory. Blocked names are
 * kept in a set and checked by isBlocked.
 */
package com.renrafen.app.config;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.config.LauncherSettings;
import com.renrafen.launcher.skin.Skin;

import java.util.HashSet;

public class AppConfig {
    private Skin.SkinFactory skinFactory;
    private String skinPackage;
    private String flavor;
    private String channelCode;
    private RequestParams adParams;
    private RequestParams.ParamsFactory adParamsFactory;
    private Integer configVersion;
    /**
     * Starts empty in the constructor, and the builder adds only non-empty names to it.
     */
    private HashSet<String> blockedNames;
    /**
     * Defaults to true in the constructor unless the builder sets it.
     */
    private boolean enabled;

    public AppConfig() {
        enabled = true;
        blockedNames = new HashSet<>();
    }

    public String getFlavor() {
        return flavor;
    }

    public Integer getConfigVersion() {
        return configVersion;
    }

    public RequestParams getAdParams() {
        return adParams;
    }

    /**
     * Does nothing when no factory is set. Otherwise it overwrites adParams, including any value
     * given to setAdParams, with whatever the factory returns, null included.
     */
    public void loadAdParams(Context context) {
        if (adParamsFactory == null)
            return;
        adParams = adParamsFactory.create(context);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Empty or null names and an empty set both give false; otherwise the answer is set
     * membership, e.g. "a" is blocked only after addBlockedName("a").
     */
    public boolean isBlocked(String name) {
        return !TextUtils.isEmpty(name)
                && blockedNames.size() != 0
                ? blockedNames.contains(name)
                : false;
    }

    public static class AppConfigBuilder {
        private AppConfig config;

        public AppConfigBuilder() {
            config = new AppConfig();
        }

        public AppConfigBuilder setSkinFactory(Skin.SkinFactory factory) {
            config.skinFactory = factory;
            return this;
        }

        public AppConfigBuilder setSkinPackage(String packageName) {
            config.skinPackage = packageName;
            return this;
        }

        public AppConfigBuilder setFlavor(String flavor) {
            config.flavor = flavor;
            return this;
        }

        public AppConfigBuilder setChannelCode(String channelCode) {
            config.channelCode = channelCode;
            return this;
        }

        public AppConfigBuilder setConfigVersion(Integer version) {
            config.configVersion = version;
            return this;
        }

        public AppConfigBuilder setAdParams(RequestParams params) {
            config.adParams = params;
            return this;
        }

        public AppConfigBuilder addBlockedName(String name) {
            if (!TextUtils.isEmpty(name) && !config.blockedNames.contains(name))
                config.blockedNames.add(name);
            return this;
        }

        public AppConfigBuilder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        /**
         * Setters called after build() still change the returned config, because the builder keeps
         * the same instance.
         */
        public AppConfig build() {
            if (!validate(config))
                return null;

            // An empty or null package leaves the current LauncherSettings prefix untouched.
            if (!TextUtils.isEmpty(config.skinPackage))
                LauncherSettings.setPackagePrefix(config.skinPackage);

            if (config.skinFactory != null)
                Skin.setSkinFactory(config.skinFactory);

            return config;
        }

        private boolean validate(AppConfig config) {
            if (config == null) {
                throw new RuntimeException("ApplicationConfig不可为空");
            }
            return true;

        }
    }
}
