/*
 * Reads the connect, read and write timeouts from a private preference table named lib_net_config,
 * passing 15000 ms as the default to getConfig. One instance per process is created lazily with
 * double-checked locking on the volatile field. It keeps the application context so the getters
 * take no argument.
 */
package com.renrafen.lib.net;

import android.content.Context;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

/**
 * The default timeouts of HttpManager's client, in milliseconds.
 */
public class NetConfigPreference extends AbsConfigSharedPreference {
    private static final long DEFAULT_TIMEOUT = 15000;
    private static volatile NetConfigPreference instance;
    private final Context context;

    private NetConfigPreference(Context context) {
        super(context);
        this.context = context;
    }

    public static NetConfigPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (NetConfigPreference.class) {
                if (instance == null) {
                    // Stores the application context, so an Activity passed in first is not held
                    // for the life of the process.
                    instance = new NetConfigPreference(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected String getTabName(Context context) {
        return "lib_net_config";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    public long getConnectTimeout() {
        return getConfig(context, "connect_timeout", DEFAULT_TIMEOUT);
    }

    public long getReadTimeout() {
        return getConfig(context, "read_timeout", DEFAULT_TIMEOUT);
    }

    public long getWriteTimeout() {
        return getConfig(context, "write_timeout", DEFAULT_TIMEOUT);
    }
}
