package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.renrafen.app.config.AppConfig;
import com.renrafen.lib.net.ServerSetting;

/**
 * The program's start: onCreate sets up, one call each, what the parts need before any screen.
 */
public class LauncherApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static AppConfig config;

    public LauncherApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    /** The skin app's configuration, handed over before any instance exists. */
    public static void init(AppConfig appConfig) {
        config = appConfig;
    }

    public static AppConfig getConfig() {
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerSetting.init();
        DeviceProfileHolder.init(this);
    }
}
