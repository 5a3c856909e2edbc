package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * This app alone keeps the weather data: it is the main app and the only one of its group, which
 * has no id.
 */
public class SDKSyncManager extends AbsSDKSyncManager {
    private static volatile SDKSyncManager instance;

    private final SDKSyncInfo mMe;

    private SDKSyncManager(Context context) {
        mMe = new SDKSyncInfo(context.getPackageName());
    }

    public static SDKSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SDKSyncManager.class) {
                if (instance == null) {
                    instance = new SDKSyncManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public SDKSyncInfo getMeSyncInfo(Context context) {
        return mMe;
    }

    @Override
    public SDKSyncInfo getMainSyncInfo(Context context) {
        return mMe;
    }

    @Override
    public List<SDKSyncInfo> getAllSyncInfo(Context context) {
        return Collections.singletonList(mMe);
    }

    @Override
    public String getGroupId(Context context) {
        return null;
    }
}
