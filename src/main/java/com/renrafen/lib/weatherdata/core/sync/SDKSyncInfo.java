package com.renrafen.lib.weatherdata.core.sync;

/**
 * One app that shares the weather data.
 */
public class SDKSyncInfo {
    public String packageName;

    public SDKSyncInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
