package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;

import java.util.List;

/**
 * Tells the SDK which apps share its weather data: this app, the main app that holds the data,
 * all apps of the group and the group's id.
 */
public abstract class AbsSDKSyncManager {
    public abstract SDKSyncInfo getMeSyncInfo(Context context);

    public abstract SDKSyncInfo getMainSyncInfo(Context context);

    public abstract List<SDKSyncInfo> getAllSyncInfo(Context context);

    public abstract String getGroupId(Context context);
}
