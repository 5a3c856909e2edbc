package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The launcher's state for the whole process: the DeviceProfile, the IconCache and the
 * LauncherModel, and the flags by which other screens ask the Launcher to lay itself out anew.
 */
public class DeviceProfileHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context applicationContext;
    @SuppressLint("StaticFieldLeak")
    private static DeviceProfileHolder instance;

    /**
     * The grid was changed in the settings.
     */
    public boolean configChanged;
    /**
     * The icon or label sizes were changed in the settings.
     */
    public boolean settingsChanged;
    /**
     * A setting changed what the home screen shows.
     */
    public boolean needReload;
    /**
     * The user asked to restart the launcher.
     */
    public boolean restartPending;

    private final DeviceProfile deviceProfile;
    private final IconCache iconCache;
    private final LauncherModel model;
    private final HiddenApps hiddenApps;
    private final WidgetPreviewLoader widgetPreviewLoader = new WidgetPreviewLoader();

    /**
     * Gives the application context getInstance() creates the holder with; a holder made for
     * another application is dropped.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != applicationContext) {
            applicationContext = appContext;
            instance = null;
        }
    }

    public static synchronized DeviceProfileHolder getInstance() {
        if (instance == null) {
            instance = new DeviceProfileHolder(applicationContext);
        }
        return instance;
    }

    /**
     * The holder, or null while none has been created.
     */
    public static DeviceProfileHolder peekInstance() {
        return instance;
    }

    private DeviceProfileHolder(Context context) {
        deviceProfile = new DeviceProfile(context);
        iconCache = new IconCache(context);
        model = new LauncherModel(context, iconCache, deviceProfile);
        hiddenApps = new HiddenApps(context);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public LauncherModel getModel() {
        return model;
    }

    public HiddenApps getHiddenApps() {
        return hiddenApps;
    }

    public WidgetPreviewLoader getWidgetPreviewLoader() {
        return widgetPreviewLoader;
    }

    /**
     * Whether a screen asked the Launcher to lay itself out anew; the request is cleared.
     */
    boolean takeReloadRequest() {
        boolean reload = configChanged || settingsChanged || needReload || restartPending;
        configChanged = settingsChanged = needReload = restartPending = false;
        return reload;
    }
}
