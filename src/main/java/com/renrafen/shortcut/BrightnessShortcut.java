/*
 * Notification shortcut that cycles screen brightness and opens mobile-data settings. attach
 * stores the application context and listens for MemoryManager optimization events and brightness
 * setting changes; each of these refreshes the notification through an "update" command. detach
 * removes both listeners, so attach and detach go in pairs. onBrightnessClick first requires
 * WRITE_SETTINGS, then steps brightness upward in manual mode, and uses brightnessBoost and
 * brightnessToggled to go from full brightness to auto mode and then back to manual at zero.
 */
package com.renrafen.shortcut;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;
import arch.talent.permissions.compat.RationaleDialog;

import com.renrafen.NotificationUiService;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.settings.SystemSettingsHelper;

import java.util.List;

/**
 * 亮度.
 *
 */
public class BrightnessShortcut implements ShortcutContract.ShortcutCallback, MemoryManager.OptListener {

    /**
     * Static, so shared by all instances; true right after a click raised brightness to full, and
     * then the next click switches to auto mode.
     */
    public static boolean brightnessBoost;
    private Context context;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Vibrator vibrator;
    /**
     * Set when a click moved from boost into auto mode; the next click, if auto mode is still on,
     * goes to manual at brightness 0.
     */
    private boolean brightnessToggled = false;
    /**
     * Any brightness setting change, including ones made here, refreshes the notification. new
     * Handler() binds to the Looper of the thread that creates this object, so that thread needs
     * one.
     */
    private final ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            refreshNotification();
        }
    };

    /**
     * Before this runs, the click and refresh paths do nothing, since they check context for null.
     */
    @Override
    public void attach(Context context) {
        this.context = context.getApplicationContext();
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        MemoryManager.getInstance(this.context).addOptListener(this);
        SystemSettingsHelper.registerBrightnessObserver(this.context, brightnessObserver);
    }

    /**
     * Gives a 50 ms vibration, opens the mobile data settings screen and logs the click.
     */
    @Override
    public void onShortcutClick() {
        if (context == null) {
            return;
        }
        vibrate(50);
        SystemSettingsHelper.openMobileDataSettings(context);
        AnalyticsEvents.logEvent("s_noti_click_data");
    }

    @Override
    public void onBrightnessClick() {
        if (context == null) {
            return;
        }
        int brightnessLevel = 0;
        // Without WRITE_SETTINGS the click only starts a one-retry permission request with a
        // rationale dialog and no automatic settings screen, collapses the status bar and returns.
        // The callbacks are empty, so the brightness change is not repeated after a grant.
        if (!PermissionManager.isGranted(context, Manifest.permission.WRITE_SETTINGS)) {
            PermissionManager.getInstance()
                    .newBuilder(context)
                    .setPermissions(new String[]{Manifest.permission.WRITE_SETTINGS})
                    .setMaxRationales(0)
                    .setOpenSettingsOnPermanentDenial(false)
                    .setRetryCount(1)
                    .setExtras(RationaleDialog.createArguments(null,
                            context.getString(android.R.string.ok), null,
                            context.getString(R.string.open_brightness_permission), 0))
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted(int attemptIndex, List<String> granted, boolean allGranted) {

                        }

                        @Override
                        public void onDenied(int attemptIndex, List<String> denied, List<String> foreverDenied) {

                        }
                    })
                    .build()
                    .execute();

            SystemSettingsHelper.collapseStatusBar(context);
            return;
        }

        AnalyticsEvents.logEvent("s_noti_click_brightness");

        // Step after full brightness: if the previous click set brightnessBoost and the mode is
        // still manual, switch to auto mode and mark brightnessToggled for the next click.
        if (brightnessBoost && !SystemSettingsHelper.isAutoBrightnessEnabled(context)) {
            // 极亮模式 -> 自动
            brightnessBoost = false;
            SystemSettingsHelper.toggleAutoBrightness(context);
            refreshNotification();
            vibrate(50);
            brightnessToggled = true;
            return;
        }
        // 获取当前亮度
        int currentBrightness = SystemSettingsHelper.getScreenBrightness(context);

        // 自动 -> 手动, 最低亮度
        brightnessBoost = false;
        // Step after auto mode: return to manual at brightness 0, which restarts the cycle.
        if (brightnessToggled && SystemSettingsHelper.isAutoBrightnessEnabled(context)) {
            SystemSettingsHelper.toggleAutoBrightness(context);
            SystemSettingsHelper.setScreenBrightnessFraction(context, 0.0f);
            vibrate(50);
            brightnessToggled = false;
            return;
        }
        // Cycle from 0: successive clicks give 51, 102, 153, 204 and 255 (levels 2, 4, 6, 8, 10
        // scaled by setScreenBrightnessFraction). At 255 brightnessBoost is set, so the next two
        // clicks go to auto mode and then to 0.
        brightnessToggled = false;

        // 循环设置亮度
        if (currentBrightness < 25.5) {
            // (0, 10%] -> increase to 20%
            brightnessLevel = 2;
            vibrate(50);
        } else if (currentBrightness < 76.5) {
            // (10%, 30%] -> increase to 40%
            brightnessLevel = 4;
            vibrate(50);
        } else if (currentBrightness < 127.5) {
            // (30%, 50%] -> increase to 60%
            brightnessLevel = 6;
            vibrate(50);
        } else if (currentBrightness < 178.5) {
            // (50%, 70%] -> increase to 80%
            brightnessLevel = 8;
            vibrate(50);
        } else if (currentBrightness < 229.5) {
            // (70%, 90%] -> increase to 100%
            brightnessLevel = 10;
            vibrate(500);
            // Reaching full brightness arms the boost step and gives a longer 500 ms vibration.
            brightnessBoost = true;
        } else {
            // (90%, 100%]
            vibrate(50);
        }

        // 亮度设为手动
        if (SystemSettingsHelper.isAutoBrightnessEnabled(context)) {
            // If the current brightness was at least 229.5, brightnessLevel is still 0 here and
            // the write below sets brightness to 0. The mode is made manual first so the fixed
            // level is used instead of auto mode.
            SystemSettingsHelper.toggleAutoBrightness(context);
        }

        // 设置亮度
        SystemSettingsHelper.setScreenBrightnessFraction(context, brightnessLevel / 10.0f);

        // 刷新通知栏
        refreshNotification();
    }

    /**
     * The freed amount is not used; only a refresh follows.
     */
    @Override public void onOptimized(int freed) {
        refreshNotification();
    }

    @Override
    public void onRefresh() {
        refreshNotification();
    }

    /**
     * Undoes attach. The network callback is unregistered only when both it and its manager are
     * set and the release is Lollipop or later; both fields are cleared in that case either way.
     */
    @Override
    public void detach() {
        if (context != null) {
            MemoryManager.getInstance(context).removeOptListener(this);
            SystemSettingsHelper.unregisterBrightnessObserver(context, brightnessObserver);

            if (connectivityManager != null && networkCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                connectivityManager = null;
                networkCallback = null;
            }
        }
    }

    /**
     * Does nothing until attach has fetched the Vibrator.
     */
    private void vibrate(int milliseconds) {
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Does nothing before attach, since context is still null.
     */
    private void refreshNotification() {
        if (context != null) {
            NotificationUiService.sendCommand(context, "update");
        }
    }

}
