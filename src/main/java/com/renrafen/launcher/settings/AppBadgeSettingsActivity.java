/*
 * Lets the user turn unread badges on or off for missed calls, SMS and four messaging apps
 * identified by package name. Rows for apps that are not installed are hidden, and each switch
 * starts from the stored NotifierConfig value. Switching off writes the config and sends a
 * TOGGLE_SETTINGS local broadcast at once. Switching on first asks for the needed permission and
 * writes only on grant. Any row click marks the settings changed, so onPause broadcasts
 * UPDATE_SETTINGS, and onDestroy reports permission request outcomes.
 */
package com.renrafen.launcher.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renrafen.launcher.assistant.AssistantConfig;
import com.renrafen.launcher.assistant.PermissionDialogView;
import com.renrafen.launcher.assistant.PermissionGuide.PermissionCallback;
import com.renrafen.launcher.assistant.view.DialogService;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.notifier.BadgeManager;
import com.renrafen.notifier.NotifierConfig;
import com.renrafen.notifier.StatsReporter;

import java.util.List;

public class AppBadgeSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener {

    private Context context;
    private NotifierConfig notifier;
    private SettingsItemView phoneItem, smsItem, whatsappItem, messengerItem, hangoutsItem, instagramItem;
    private View notifierIntroCard, appBadgeIntro, assisIntro;

    /**
     * These three flags record that a request for that permission was started during this
     * instance's life; only onDestroy reads them, for stats.
     */
    private boolean smsPermissionRequested;
    private boolean callLogPermissionRequested;
    private boolean notificationPermissionRequested;

    /**
     * Set by every row click, even when the permission is later denied, so onPause may broadcast
     * without a stored change.
     */
    protected boolean settingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_badge_settings);

        this.context = this;
        notifier = NotifierConfig.getInstance(context);

        // initItems dereferences the row fields that initViews assigns, so this order is required.
        initViews();
        initItems();

        // Cleared after setup, so only user clicks cause the UPDATE_SETTINGS broadcast.
        settingsChanged = false;
    }

    private void initViews() {
        notifierIntroCard = findViewById(R.id.notifier_intro_card);
        appBadgeIntro = findViewById(R.id.app_badge_intro);
        assisIntro = findViewById(R.id.assis_intro);
        // While the got-it flag is set, the card shows the badge intro; otherwise the same card
        // may carry the assistant prompt.
        if(notifier.isShowGotIt()) {
            notifierIntroCard.setVisibility(View.VISIBLE);
            appBadgeIntro.setVisibility(View.VISIBLE);
            assisIntro.setVisibility(View.GONE);
            StatsReporter.trackEvent("badge_guide_pv");
        } else {
            showAssisPromptIfNeeded();
        }

        phoneItem = findViewById(R.id.siv_notifier_settings_phone);
        smsItem = findViewById(R.id.siv_notifier_settings_sms);
        whatsappItem = findViewById(R.id.siv_notifier_settings_whatsapp);
        messengerItem = findViewById(R.id.siv_notifier_settings_messenger);
        hangoutsItem = findViewById(R.id.siv_notifier_settings_hangouts);
        instagramItem = findViewById(R.id.siv_notifier_settings_instagram);
        // Phone and SMS use the package names held by BadgeManager; the other rows use fixed
        // package names.
        setItemVisible(phoneItem, isPackageInstalled(context, BadgeManager.phonePackage));
        setItemVisible(smsItem, isPackageInstalled(context, BadgeManager.smsPackage));
        setItemVisible(whatsappItem, isPackageInstalled(context, "com.whatsapp"));
        setItemVisible(messengerItem, isPackageInstalled(context, "com.facebook.orca"));
        setItemVisible(hangoutsItem, isPackageInstalled(context, "com.google.android.talk"));
        setItemVisible(instagramItem, isPackageInstalled(context, "com.instagram.android"));

        phoneItem.setOnClickListener(this);
        whatsappItem.setOnClickListener(this);
        messengerItem.setOnClickListener(this);
        smsItem.setOnClickListener(this);
        hangoutsItem.setOnClickListener(this);
        instagramItem.setOnClickListener(this);
    }

    private void setItemVisible(SettingsItemView item, boolean visible) {
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initItems() {
        phoneItem.setSwitchChecked(notifier.isMissedCallsEnabled(), false);
        smsItem.setSwitchChecked(notifier.isUnreadSmsEnabled(), false);
        whatsappItem.setSwitchChecked(notifier.isAppBadgeEnabled("com.whatsapp"), false);
        messengerItem.setSwitchChecked(notifier.isAppBadgeEnabled("com.facebook.orca"), false);
        hangoutsItem.setSwitchChecked(notifier.isAppBadgeEnabled("com.google.android.talk"), false);
        instagramItem.setSwitchChecked(notifier.isAppBadgeEnabled("com.instagram.android"), false);

        phoneItem.setItemEnabled(true);
        smsItem.setItemEnabled(true);
        whatsappItem.setItemEnabled(true);
        messengerItem.setItemEnabled(true);
        hangoutsItem.setItemEnabled(true);
        instagramItem.setItemEnabled(true);

        phoneItem.setIconDrawable(loadAppIcon(context, BadgeManager.phonePackage));
        smsItem.setIconDrawable(loadAppIcon(context, BadgeManager.smsPackage));
        whatsappItem.setIconDrawable(loadAppIcon(context, "com.whatsapp"));
        messengerItem.setIconDrawable(loadAppIcon(context, "com.facebook.orca"));
        hangoutsItem.setIconDrawable(loadAppIcon(context, "com.google.android.talk"));
        instagramItem.setIconDrawable(loadAppIcon(context, "com.instagram.android"));
    }

    @Override
    public void onNavigateBack() {
        // Don't need to take any action here.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // notify the notifier of changed settings
        if (settingsChanged) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.renrafen.notifier.UPDATE_SETTINGS"));
        }
    }

    @Override
    public void onClick(View v) {
        // The row is identified by the clicked view's parent id, matching how the listeners are
        // attached to the item views.
        View layout = (View) v.getParent();
        int id = layout.getId();

        handleItemClick(id);

        // Any click retires the badge intro, so initViews will not show it on the next visit.
        notifier.setShowGotIt(false);
        settingsChanged = true;
    }

    private void handleItemClick(int layoutId) {
        if (layoutId == R.id.siv_notifier_settings_phone) {
            // Turning off takes effect immediately and broadcasts the toggle; turning on waits for
            // the permission callback, and a denial leaves the switch off.
            if (phoneItem.isSwitchChecked()) {
                phoneItem.setSwitchChecked(false);
                notifier.setMissedCallsEnabled(false);
                sendToggleBroadcast(context, "MISSED_CALLS");
            } else {
                // For example, with the switch off and call-log access already held, onGranted
                // runs synchronously and the switch and config turn on at once.
                requestCallLogPermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        phoneItem.setSwitchChecked(true);
                        notifier.setMissedCallsEnabled(true);
                        StatsReporter.trackEventWithParam("badges_app_cli", "app_name", "phone");
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        } else if(layoutId == R.id.siv_notifier_settings_sms) {
            if (smsItem.isSwitchChecked()) {
                smsItem.setSwitchChecked(false);
                notifier.setUnreadSmsEnabled(false);
                sendToggleBroadcast(context, "UNREAD_SMS");
            } else {
                requestSmsPermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        smsItem.setSwitchChecked(true);
                        notifier.setUnreadSmsEnabled(true);
                        StatsReporter.trackEventWithParam("badges_app_cli", "app_name", "sms");
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        } else if(layoutId == R.id.siv_notifier_settings_whatsapp) {
            boolean isChecked = whatsappItem.isSwitchChecked();
            // The current switch state is passed, so true here means the user is turning the badge
            // off.
            toggleBadgeItem(whatsappItem, "com.whatsapp", isChecked);
        } else if(layoutId == R.id.siv_notifier_settings_messenger) {
            boolean isChecked = messengerItem.isSwitchChecked();
            toggleBadgeItem(messengerItem, "com.facebook.orca", isChecked);
        } else if(layoutId == R.id.siv_notifier_settings_hangouts) {
            boolean isChecked = hangoutsItem.isSwitchChecked();
            toggleBadgeItem(hangoutsItem, "com.google.android.talk", isChecked);
        } else if(layoutId == R.id.siv_notifier_settings_instagram) {
            boolean isChecked = instagramItem.isSwitchChecked();
            toggleBadgeItem(instagramItem, "com.instagram.android", isChecked);
        }
    }

    /**
     * The got-it flag must be cleared before showAssisPromptIfNeeded runs, since that method needs
     * it false. The card hidden here can be reshown at once with the assistant content.
     */
    public void onClickGodIt(View view) {
        notifierIntroCard.setVisibility(View.GONE);
        notifier.setShowGotIt(false);
        showAssisPromptIfNeeded();
    }

    private void showAssisPromptIfNeeded() {
        // The assistant prompt appears only when the badge intro is retired, the assistant intro
        // is still pending and the assistant is disabled.
        if(!notifier.isShowGotIt() && notifier.isShowAssisIntro()) {
            boolean enabled = AssistantConfig.getInstance(context).isAssistantEnabled();
            if (!enabled) {
                notifierIntroCard.setVisibility(View.VISIBLE);
                appBadgeIntro.setVisibility(View.GONE);
                assisIntro.setVisibility(View.VISIBLE);
                StatsReporter.trackEvent("msga_guide_pv");
            }
        }
    }

    /**
     * Clearing the assistant-intro flag keeps the prompt from returning on later visits.
     */
    public void onClickAssisActivate(View view) {
        startActivity(new Intent(context, MessageAssistantActivity.class));
        notifierIntroCard.setVisibility(View.GONE);
        notifier.setShowAssisIntro(false);
        StatsReporter.trackEvent("msga_guide_cli");
    }

    private void requestCallLogPermission(PermissionCallback callback) {
        // When access is already held, the callback runs directly, without a system request and
        // without setting the stats flag.
        if (!notifier.hasCallLogPermission()) {
            callLogPermissionRequested = true;
            requestPermission(Manifest.permission.READ_CALL_LOG, callback);
        } else {
            callback.onGranted();
        }
    }

    private void requestSmsPermission(PermissionCallback callback) {
        if (!notifier.hasSmsPermission()) {
            smsPermissionRequested = true;
            requestPermission(Manifest.permission.READ_SMS, callback);
        } else {
            callback.onGranted();
        }
    }

    private void toggleBadgeItem(SettingsItemView item, String packageName, boolean checked) {
        // Disabling needs no permission and broadcasts at once; enabling only writes the config
        // inside onGranted.
        if (checked) {
            item.setSwitchChecked(false);
            notifier.setAppBadgeEnabled(packageName, false);
            sendToggleBroadcast(context, packageName);
        } else {
            requestNotificationPermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    item.setSwitchChecked(true);
                    notifier.setAppBadgeEnabled(packageName, true);
                    StatsReporter.trackEventWithParam("badges_app_cli", "app_name", packageName);
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    private void requestNotificationPermission(PermissionCallback callback) {
        // Notification-listener access first shows an in-app explanation dialog instead of going
        // straight to the request.
        if (notifier.hasNotificationListenerPermission()) {
            callback.onGranted();
        } else {
            PermissionDialogView view = new PermissionDialogView(context)
                    .setDescriptionRes(R.string.per_notifier_des)
                    .setIconRes(R.drawable.ic_assis_noti)
                    .setNameRes(R.string.per_noti_name);
            // The dialog is not cancelable, so back and outside taps are ignored. The close button
            // dismisses it without calling either callback, so the switch stays off.
            Dialog permissionDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
            view.setOnCloseClickListener(v -> {
                permissionDialog.dismiss();
            });
            view.setGrantClickListener(v -> {
                StatsReporter.trackEvent("badges_pop_cli");
                notificationPermissionRequested = true;
                // The request is started before the dialog is dismissed, and the flag records it
                // for the stats in onDestroy.
                requestPermission(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, callback);
                permissionDialog.dismiss();
            });
            permissionDialog.show();
            StatsReporter.trackEvent("badges_pop_pv");
        }
    }

    private void requestPermission(String permission, PermissionCallback callback) {
        arch.talent.permissions.PermissionManager.getInstance().newBuilder(this)
                .setPermissions(new String[]{permission})
                .setMaxRationales(0)
                .setCallback(new arch.talent.permissions.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
                        callback.onGranted();
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                        callback.onDenied();
                    }
                })
                .build()
                .execute();

        // DialogService is started right after the request is issued, and only for the
        // notification-listener permission.
        if(permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
            startService(new Intent(context, DialogService.class));
        }
    }

    private void sendToggleBroadcast(Context context, String name) {
        Intent intent = new Intent("com.renrafen.notifier.TOGGLE_SETTINGS");
        intent.putExtra("extension_name", name);
        // The state extra is always false, since this broadcast is sent only on the switch-off
        // paths.
        intent.putExtra("extension_state", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception, including NameNotFoundException, is treated as the package being
            // absent.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Drawable loadAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon;
        try {
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Resources resources = context.getResources();
            appIcon = resources.getDrawable(R.drawable.ic_notifier_phone);
        }

        return appIcon;
    }

    @Override
    protected void onDestroy() {
        // For each permission requested here, a deficiency event is logged, plus a result event if
        // the permission is now held. For example, an SMS request that was granted logs both
        // events, while a denied one logs only the first.
        super.onDestroy();
        if(smsPermissionRequested) {
            StatsReporter.trackEventWithParam("badges_permi_defici", "type", "sms");
            if(notifier.hasSmsPermission()) {
                StatsReporter.trackEventWithParam("badges_permi_result", "type", "sms");
            }
        }

        if(callLogPermissionRequested) {
            StatsReporter.trackEventWithParam("badges_permi_defici", "type", "phone");
            if(notifier.hasCallLogPermission()) {
                StatsReporter.trackEventWithParam("badges_permi_result", "type", "phone");
            }
        }

        if(notificationPermissionRequested){
            StatsReporter.trackEventWithParam("badges_permi_defici", "type", "notifications");
            if(notifier.hasNotificationListenerPermission()) {
                StatsReporter.trackEventWithParam("badges_permi_result", "type", "notifications");
            }
        }
    }
}
