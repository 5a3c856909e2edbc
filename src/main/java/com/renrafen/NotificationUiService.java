/*
 * Keeps a custom quick-tools notification posted and redraws it on request. Static helpers start
 * the service with a COMMAND extra or a key_foreground flag, and onStartCommand routes these to
 * rebuildNotification or showNotification. rebuildNotification creates the channel and posts a
 * bare layout, while showNotification posts the layout with status icons. buildRemoteViews picks
 * the black or white layout from the stored style and wires each button to an activity or to
 * NotificationActionReceiver. The bind methods choose icons from the flashlight, brightness,
 * mobile data, memory and blue-light state. Nothing is posted unless foreground mode applies or
 * the user enabled the tool.
 */
package com.renrafen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.bluray.BluRayOverlayManager;
import com.renrafen.launcher.bluray.BluraySwitchActivity;
import com.renrafen.launcher.flashlight.activity.FlashlightActivity;
import com.renrafen.launcher.flashlight.service.FlashLightService;
import com.renrafen.launcher.hiboard.HiboardBatteryResultActivity;
import com.renrafen.launcher.hiboard.HiboardBoostResultActivity;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.prefs.NotifyConfigPrefs;
import com.renrafen.launcher.settings.NotifyToolSettingsActivity;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.settings.SystemSettingsHelper;
import com.renrafen.shortcut.BrightnessShortcut;
import com.renrafen.shortcut.ShortcutContract;
import com.braronor.lib.notification.ChannelHelper;
import com.braronor.lib.notification.NotificationWrapper;

public class NotificationUiService extends Service {
    /**
     * The service itself serves as the Context for every platform and helper call below.
     */
    Context context = this;

    /**
     * Any exception from startService is swallowed, so a failed start leaves the intent
     * undelivered without an error.
     */
    private static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static void deliverOrStart(Context context, Intent intent) {
        if (intent != null) {
            // When foreground mode applies and the service is not running, the target intent is
            // wrapped in a "deliver" command. The service is started in the foreground, which is
            // allowed from the background, and is created first (posting its notification), then
            // starts the target itself.
            if (isForegroundSupported(context) && !DisplayUtils.isServiceRunning(context, NotificationUiService.class.getName())) {
                Intent serviceIntent = new Intent(context, NotificationUiService.class);
                serviceIntent.putExtra("COMMAND", "deliver");
                serviceIntent.putExtra("extra_target_intent", intent);
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                // Otherwise the target is started directly, and startServiceSafely drops any
                // failure.
                startServiceSafely(context, intent);
            }
        }
    }

    /**
     * onStartCommand reads this string back: "show" rebuilds the bare notification, "deliver"
     * unwraps a target intent, and "update" or any other value redraws with status icons.
     */
    public static void sendCommand(Context context, String command) {
        Intent intent = new Intent(context, NotificationUiService.class);
        intent.putExtra("COMMAND", command);
        startServiceSafely(context, intent);
    }

    public static void stopNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationUiService.class);
        context.stopService(intent);
    }

    @SuppressLint("NewApi")
    private static void startForegroundCompat(Context context) {
        if (isForegroundSupported(context)) {
            Intent intent = new Intent(context, NotificationUiService.class);
            intent.putExtra("key_foreground", true);
            try {
                context.startForegroundService(intent);
            } catch (Throwable ignored) {
            }
        } else {
            NotificationUiService.sendCommand(context, "update");
        }
    }

    public static boolean isForegroundSupported(Context context) {
        // Both conditions are required: platform level 26 or later and the shared
        // notificationEnabled flag.
        boolean supportFlag = DisplayUtils.getSdkVersion(context) >= 26;
        return supportFlag && DisplayUtils.notificationEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The bare notification, with its channel, is posted before the self-start that asks for
        // the full redraw. The presenter is attached last and is detached again in onDestroy.
        rebuildNotification();
        startForegroundCompat(context);
        ShortcutContract.ShortcutCallback presenter = LauncherApplication.getNotificationPresenter();
        if (presenter != null) presenter.attach(context);
    }

    @Override
    public void onDestroy() {
        ShortcutContract.ShortcutCallback presenter = LauncherApplication.getNotificationPresenter();
        if (presenter != null) presenter.detach();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so null is returned.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class's default start mode is returned unchanged.
        int ret = super.onStartCommand(intent, flags, startId);
        // A null intent, as on a system restart, or the foreground self-start only redraws the
        // full notification and skips the blue-light refresh.
        if (intent == null || intent.getBooleanExtra("key_foreground", false)) {
            showNotification();
        } else {
            String command = intent.getStringExtra("COMMAND");
            // An intent with neither COMMAND nor key_foreground takes the default branch.
            switch (command != null ? command : "") {
                case "deliver":
                    // This is the target wrapped by deliverOrStart; the service is running by now,
                    // so the target is started directly.
                    Intent deliveryIntent = intent.getParcelableExtra("extra_target_intent");
                    if (deliveryIntent != null) {
                        startServiceSafely(context, deliveryIntent);
                    }
                    break;
                case "show":
                    rebuildNotification();
                    break;
                case "update":
                    showNotification();
                    break;
                default:
                    showNotification();
            }
            // Runs after every command intent, so the blue-light overlay is re-shown whenever it
            // should be on.
            refreshBlueLightState();
        }
        return ret;
    }

    private void refreshBlueLightState() {
        // The overlay is shown only when the blue-light setting is on and the overlay permission
        // is granted; nothing is ever hidden here.
        if (BluRayOverlayManager.isBlueOn(context)
                && PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            BluRayOverlayManager.getInstance(context).showOverlay();
        }
    }

    private void showNotification() {
        // Uses the same gate as rebuildNotification, so posting is skipped unless foreground mode
        // applies or the user turned the tool on in preferences.
        if (isForegroundSupported(context)
                || LauncherPrefs.isUseNotifyTool(context)) {
            postNotification(buildRemoteViews(true));
        }
    }

    private void rebuildNotification() {
        if (isForegroundSupported(context)
                || LauncherPrefs.isUseNotifyTool(context)) {
            // Only this path creates the channel. onCreate always runs it before any
            // onStartCommand, so posts from showNotification find the channel in place.
            createNotificationChannel();
            postNotification(buildRemoteViews(false));
        }
    }

    /**
     * With createIntent false the layout has only its style and click targets. With true, every
     * status icon, the brightness text and the background color are set as well.
     */
    private RemoteViews buildRemoteViews(boolean createIntent) {
        RemoteViews remoteViews;
        int visibleId;
        int invisibleId;
        int notifyStyle = NotifyConfigPrefs.getNotifyStyle(context);
        // Style 1 selects the black layout; every other stored value falls back to white.
        if (notifyStyle == 1) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_tools_black);
            visibleId = R.id.iv_settings_black_style;
            invisibleId = R.id.iv_settings_white_style;
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_tools_white);
            visibleId = R.id.iv_settings_white_style;
            invisibleId = R.id.iv_settings_black_style;
        }
        // Each layout holds both settings icons; the one matching the style is shown and the other
        // removed.
        remoteViews.setViewVisibility(visibleId, View.VISIBLE);
        remoteViews.setViewVisibility(invisibleId, View.GONE);
        bindClickIntents(remoteViews);
        // Once the stored clicked flag is set, the settings button is hidden.
        if (NotifyConfigPrefs.isNotifyClicked(context)) {
            remoteViews.setViewVisibility(R.id.closeBtn, View.GONE);
        }
        if (createIntent) {
            bindAllViews(remoteViews, notifyStyle);
        }
        return remoteViews;
    }

    private void bindAllViews(RemoteViews remoteViews, int notifyStyle) {
        // Each binder writes its own view ids, so the order of these calls does not change the
        // result.
        bindFlashlight(remoteViews, notifyStyle);
        bindBrightness(remoteViews, notifyStyle);
        bindCellular(remoteViews, notifyStyle);
        bindBoost(remoteViews, notifyStyle);
        bindPlaceholder(remoteViews, notifyStyle);
        bindBlueLight(remoteViews, notifyStyle);
        bindBackground(remoteViews, notifyStyle);
    }

    private void bindBackground(RemoteViews remoteViews, int notifyStyle) {
        if (notifyStyle == 1) {
            // Style 1 paints the root with the black_75 color resource, and any other style paints
            // it white.
            remoteViews.setInt(R.id.root, "setBackgroundColor", ContextCompat.getColor(context, R.color.black_75));
        } else {
            remoteViews.setInt(R.id.root, "setBackgroundColor", ContextCompat.getColor(context, R.color.white));
        }
    }

    private void bindBlueLight(RemoteViews remoteViews, int notifyStyle) {
        if (BluRayOverlayManager.isBlueOn(context)) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_blue_light, R.drawable.ic_notification_eyes_on);
            } else {
                remoteViews.setImageViewResource(R.id.iv_blue_light, R.drawable.ic_notification_eyes_on_white);
            }
        } else {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_blue_light, R.drawable.ic_notification_eyes_off);
            } else {
                remoteViews.setImageViewResource(R.id.iv_blue_light, R.drawable.ic_notification_eyes_off_white);
            }
        }
    }

    private void bindBrightness(RemoteViews remoteViews, int notifyStyle) {
        int currentBrightness = SystemSettingsHelper.getScreenBrightness(context);
        // The static boost flag is cleared on every full redraw and set again only when manual
        // brightness falls in the top band, so it reflects the brightness seen at the last redraw.
        BrightnessShortcut.brightnessBoost = false;
        // In automatic mode no level is shown: the icon and text read auto and the boost flag
        // stays false.
        if (SystemSettingsHelper.isAutoBrightnessEnabled(context)) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_light, R.drawable.ic_notification_light_auto);
            } else {
                remoteViews.setImageViewResource(R.id.iv_light, R.drawable.ic_notification_light_auto_white);
            }
            remoteViews.setTextViewText(R.id.tv_light, getString(R.string.auto));
        } else {
            int resId, brightness;
            float b = currentBrightness;
            // The bands centre on 0, 20, 40, 60, 80 and 100 percent of 255, and each boundary sits
            // halfway between two steps: 25.5 is 10% and 76.5 is 30%. For example, brightness 128
            // falls in [127.5, 178.5) and gets the 60 icon.
            if (b < 25.5) {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_0;
                } else {
                    resId = R.drawable.ic_notification_light_0_white;
                }
            } else if (b < 76.5) {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_20;
                } else {
                    resId = R.drawable.ic_notification_light_20_white;
                }
            } else if (b < 127.5) {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_40;
                } else {
                    resId = R.drawable.ic_notification_light_40_white;
                }
            } else if (b < 178.5) {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_60;
                } else {
                    resId = R.drawable.ic_notification_light_60_white;
                }
            } else if (b < 229.5) {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_80;
                } else {
                    resId = R.drawable.ic_notification_light_80_white;
                }
            } else {
                if (notifyStyle == 1) {
                    resId = R.drawable.ic_notification_light_100;
                } else {
                    resId = R.drawable.ic_notification_light_100_white;
                }
                BrightnessShortcut.brightnessBoost = true;
            }

            remoteViews.setImageViewResource(R.id.iv_light, resId);
            // The text is the truncated percentage of 255, so 128 reads 50% while its icon is the
            // 60 one.
            brightness = (int) (b / 255 * 100);
            String level = brightness + "%";
            remoteViews.setTextViewText(R.id.tv_light, level);

        }
    }

    private void bindFlashlight(RemoteViews remoteViews, int notifyStyle) {
        if (!FlashLightService.isRunning()) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.ic_notification_flashlight_off);
            } else {
                remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.ic_notification_flashlight_off_white);
            }
        } else {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.ic_notification_flashlight_on);
            } else {
                remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.ic_notification_flashlight_on_white);
            }
        }
    }

    private void bindCellular(RemoteViews remoteViews, int notifyStyle) {
        boolean hasSim = SystemSettingsHelper.hasSim(context);
        // Mobile data counts as on only with a SIM present; without one, the off icon shows
        // whatever the data setting is.
        if (hasSim && SystemSettingsHelper.isMobileDataEnabled(context)) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_cellular, R.drawable.ic_notification_cellular_on);
            } else {
                remoteViews.setImageViewResource(R.id.iv_cellular, R.drawable.ic_notification_cellular_on_white);
            }
        } else {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_cellular, R.drawable.ic_notification_cellular_off);
            } else {
                remoteViews.setImageViewResource(R.id.iv_cellular, R.drawable.ic_notification_cellular_off_white);
            }
        }
    }

    private void bindPlaceholder(RemoteViews remoteViews, int notifyStyle) {
    }

    private void bindBoost(RemoteViews remoteViews, int notifyStyle) {
        // usedRam holds available memory divided by total, so 1 minus it is the used share. For
        // example, 3 of 4 units available gives 0.75, so 25% is used and the 20_40 icon is chosen.
        float usedRam = 1.0f * MemoryManager.getInstance(context).getAvailableMemory(context) / MemoryManager.getInstance(context).getTotalMemory(context) * 1.0f;
        int usedMemPercent = (int) ((1.0f - usedRam) * 100);
        // Bands are 20 points wide up to 80; from 80 to 90 and from 90 up each get their own icon.
        if (usedMemPercent < 20) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_0_20);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_0_20_white);
            }
        } else if (usedMemPercent < 40) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_20_40);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_20_40_white);
            }
        } else if (usedMemPercent < 60) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_40_60);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_40_60_white);
            }
        } else if (usedMemPercent < 80) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_60_80);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_60_80_white);
            }
        } else if (usedMemPercent < 90) {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_80);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_80_white);
            }
        } else {
            if (notifyStyle == 1) {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_90);
            } else {
                remoteViews.setImageViewResource(R.id.iv_boost, R.drawable.ic_notification_boost_90_white);
            }
        }
    }

    private void postNotification(RemoteViews remoteViews) {
        // The channel id must match the one created in createNotificationChannel, and every post
        // uses the same fixed id, 9528.
        NotificationWrapper wrapper = new NotificationWrapper.Builder(context)
                .setSmallIcon(R.drawable.ic_app)
                .setAutoCancel(false)
                .setChannelId("notification_tools")
                .setNumber(2)
                .setCustomContentView(remoteViews)
                .build();
        wrapper.show(9528);
    }

    private void createNotificationChannel() {
        // The channel is silent, with no vibration, lights or sound, at default importance.
        ChannelHelper helper = new ChannelHelper.Builder()
                .setChannelId("notification_tools")
                .setEnableVibration(false)
                .setEnableLights(false)
                .setName("Notification Tools")
                .setSound(null, null)
                .setImportance(ChannelHelper.importanceDefault)
                .setDescription("Notification Tools")
                .build();
        helper.createChannel(context);
    }

    private void bindClickIntents(RemoteViews remoteViews) {
        // Each PendingIntent gets its own request code (5, 8, 3, 2, 1, 10, 9). The light and
        // cellular broadcasts share action and target and differ only in extras, which intent
        // matching ignores. Without distinct codes, both buttons would map to one PendingIntent.
        Intent boostIntent = new Intent(context, HiboardBoostResultActivity.class);
        boostIntent.putExtra("COMMAND", 5);
        boostIntent.putExtra("FROM", "s_noti_click");
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context, 5, boostIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_boost, boostPendingIntent);

        Intent blueLightIntent = new Intent(context, BluraySwitchActivity.class);
        blueLightIntent.setAction("com.request.blue");
        blueLightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent blueLightPendingIntent = PendingIntent.getActivity(context, 8, blueLightIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_blue_light, blueLightPendingIntent);

        // light
        Intent lightIntent = new Intent(context, NotificationActionReceiver.class);
        // This broadcast carries the package-specific action that NotificationActionReceiver
        // checks, so COMMAND 3 reaches onBrightnessClick; the cellular intent below sends 1, which
        // reaches onShortcutClick.
        lightIntent.putExtra("COMMAND", 3);
        lightIntent.setAction("com.renrafen.action." + getPackageName());
        PendingIntent lightPendingIntent = PendingIntent.getBroadcast(context, 3, lightIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_light, lightPendingIntent);

        Intent flashlightIntent = new Intent(context, FlashlightActivity.class);
        flashlightIntent.putExtra("COMMAND", 2);
        flashlightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent flashlightPendingIntent = PendingIntent.getActivity(context, 2, flashlightIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_flashlight, flashlightPendingIntent);

        Intent cellularIntent = new Intent(context, NotificationActionReceiver.class);
        cellularIntent.putExtra("COMMAND", 1);
        cellularIntent.setAction("com.renrafen.action." + getPackageName());
        PendingIntent cellularPendingIntent = PendingIntent.getBroadcast(context, 1, cellularIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_cellular, cellularPendingIntent);

        Intent batteryIntent = new Intent(context, HiboardBatteryResultActivity.class);
        batteryIntent.putExtra("FROM", "s_noti_click");
        PendingIntent batteryPendingIntent = PendingIntent.getActivity(context, 10, batteryIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_battery, batteryPendingIntent);

        // The close button opens the notification tool's settings screen instead of dismissing the
        // notification.
        Intent settingsIntent = new Intent(context, NotifyToolSettingsActivity.class);
        settingsIntent.putExtra("source", "notification");
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 9, settingsIntent, 134217728);
        remoteViews.setOnClickPendingIntent(R.id.closeBtn, settingsPendingIntent);
    }
}
