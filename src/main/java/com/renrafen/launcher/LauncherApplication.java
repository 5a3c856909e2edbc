package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.renrafen.lib.net.ServerSetting;

/**
 * The program's start: onCreate sets up, one call each, what the parts need before any screen.
 */
public class LauncherApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public LauncherApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerSetting.init();
        DeviceProfileHolder.init(this);
    }
}
