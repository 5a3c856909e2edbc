/*
 * Singleton configuration store that exposes how many times the app has been opened and whether it
 * has been updated since install. It gives the parent class its table name and private mode.
 * getInstance uses double-checked locking on a volatile field, so the first caller's context
 * creates the instance.
 */
package com.renrafen.lib.appuser;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

public class AppUseInfo extends AbsConfigSharedPreference {

    private static volatile AppUseInfo sInstance;

    private final String mOpenTimeKey = "open_time";//打开次数
    private final String mInstallTimeKey = "install_time";//安装时间

    private final String mUpdateVersionKey = "update_version";
    private final String mUpdateTimeKey = "update_time";//更新时间

    private AppUseInfo(Context context) {
        super(context);
    }

    public static AppUseInfo getInstance(Context context) {

        if (sInstance == null) {
            synchronized (AppUseInfo.class) {
                if (sInstance == null) {
                    sInstance = new AppUseInfo(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getTabName(Context context) {
        // Table name handed to the parent class; it must stay stable or previously stored values
        // will no longer be found.
        return "__toollib_appuse";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    public int getOpenTime(Context context) {
        // Returns 0 when no count has been stored yet.
        return getConfig(context, mOpenTimeKey, 0);
    }

    /**
     * Compares the install and last-update timestamps; equal values mean the app has never been
     * updated. If the package lookup fails, the method falls through and returns true.
     */
    public boolean hasBeenUpdated(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return !(info.firstInstallTime == info.lastUpdateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

}
