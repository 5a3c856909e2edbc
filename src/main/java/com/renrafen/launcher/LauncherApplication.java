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

    private static com.renrafen.shortcut.ShortcutContract.ShortcutCallback notificationPresenter;

    /**
     * The notification toolbar's one presenter, made at the first call; its callers (the toolbar
     * service and its receiver) run on the main thread, whose Looper the presenter's observer needs.
     */
    public static com.renrafen.shortcut.ShortcutContract.ShortcutCallback getNotificationPresenter() {
        if (notificationPresenter == null) {
            notificationPresenter = new com.renrafen.shortcut.BrightnessShortcut();
        }
        return notificationPresenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerSetting.init();
        DeviceProfileHolder.init(this);
        com.renrafen.newslib.push.NewsPushManager.setNewsPushListener(new com.renrafen.app.newspush.NewsPushReporter());
    }
}
