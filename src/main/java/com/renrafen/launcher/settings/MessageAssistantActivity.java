/*
 * Shows a settings screen with a master switch for the message assistant and five per-source
 * switches, all backed by AssistantConfig. onCreate binds the item views, then refreshSwitches
 * copies the stored flags onto them and disables the per-source items while the master is off. A
 * click goes through onClick to handleItemClick, which takes the new state from the stored config,
 * asks for permissions where turning something on needs them, and then calls setItemChecked.
 * setItemChecked flips the switch, and onItemToggled writes the value back to AssistantConfig.
 * Turning the master on or off also starts or stops the float window service.
 */
package com.renrafen.launcher.settings;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.assistant.AssistantConfig;
import com.renrafen.launcher.assistant.PermissionGuide;
import com.renrafen.launcher.assistant.StatsTracker;
import com.renrafen.launcher.assistant.view.FloatWindowManager;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.SettingsItemView;

import java.util.List;

public class MessageAssistantActivity extends ActionBarBaseActivity implements View.OnClickListener {

    SettingsItemView messageCenterItem;
    SettingsItemView facebookItem;
    SettingsItemView whatsappItem;
    SettingsItemView messengerItem;
    SettingsItemView smsItem;
    SettingsItemView hangoutsItem;

    /**
     * Set to this activity in onCreate and passed to the config, the float window manager and
     * every permission check.
     */
    private Context mContext;
    /**
     * Shared AssistantConfig instance; it is the single source of the switch states, and click
     * handling reads it rather than the switches.
     */
    AssistantConfig mAssistantSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_assistant);
        mContext = MessageAssistantActivity.this;
        mAssistantSettings = AssistantConfig.getInstance(mContext);
        // Views must be bound before refreshSwitches, which dereferences every item field.
        initViews();
        refreshSwitches();
    }

    private void initViews() {
        messageCenterItem = findViewById(R.id.siv_assistant_settings_message_center);
        facebookItem = findViewById(R.id.siv_assistant_settings_facebook);
        whatsappItem = findViewById(R.id.siv_assistant_settings_whatsapp);
        messengerItem = findViewById(R.id.siv_assistant_settings_messenger);
        smsItem = findViewById(R.id.siv_assistant_settings_sms);
        hangoutsItem = findViewById(R.id.siv_assistant_settings_hangouts);

        messageCenterItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        whatsappItem.setOnClickListener(this);
        messengerItem.setOnClickListener(this);
        smsItem.setOnClickListener(this);
        hangoutsItem.setOnClickListener(this);
    }

    /**
     * SMS is read through its own getter rather than a key string, and the master flag also
     * decides through setItemsEnabled whether the per-source items accept input.
     */
    private void refreshSwitches() {
        // Initialize the switches.
        boolean isEnabled = mAssistantSettings.isAssistantEnabled();

        messageCenterItem.setSwitchChecked(isEnabled, false);
        facebookItem.setSwitchChecked(mAssistantSettings.isKeyEnabled
                ("key_assistant_facebook"), false);
        whatsappItem.setSwitchChecked(mAssistantSettings.isKeyEnabled
                ("key_assistant_whatsapp"), false);
        messengerItem.setSwitchChecked(mAssistantSettings.isKeyEnabled
                ("key_assistant_messengers"), false);
        smsItem.setSwitchChecked(mAssistantSettings.isSmsEnabled(), false);
        hangoutsItem.setSwitchChecked(mAssistantSettings.isKeyEnabled
                ("key_assistant_hangouts"), false);

        setItemsEnabled(isEnabled);
    }

    @Override
    public void onNavigateBack() {

    }

    /**
     * Persists one switch change, choosing the config entry by the view id; an id not listed here
     * changes nothing.
     */
    private void onItemToggled(SettingsItemView view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.siv_assistant_settings_message_center) {
            setItemsEnabled(isChecked);
            mAssistantSettings.setAssistantEnabled(isChecked);
            //Start/Stop float window service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isChecked) {
                    FloatWindowManager.getInstance(mContext).startFloatService();
                } else {
                    FloatWindowManager.getInstance(mContext).stopFloatService();
                }
            }
        } else if (id == R.id.siv_assistant_settings_facebook) {
            mAssistantSettings.setBooleanConfig("key_assistant_facebook",
                    isChecked);
        } else if (id == R.id.siv_assistant_settings_whatsapp) {
            mAssistantSettings.setBooleanConfig("key_assistant_whatsapp",
                    isChecked);
        } else if (id == R.id.siv_assistant_settings_messenger) {
            mAssistantSettings.setBooleanConfig("key_assistant_messengers",
                    isChecked);
        } else if (id == R.id.siv_assistant_settings_sms) {
            mAssistantSettings.setSmsEnabled(isChecked);
        } else if (id == R.id.siv_assistant_settings_hangouts) {
            mAssistantSettings.setBooleanConfig("key_assistant_hangouts", isChecked);
        }
    }

    /**
     * Dispatches on the id of the clicked view's parent, not of v itself, so handleItemClick
     * compares that parent id with the item ids.
     */
    @Override
    public void onClick(View v) {
        // Get item view ID by clicking event.
        handleItemClick(((View) v.getParent()).getId());
    }

    /**
     * For each item the new state is the inverse of the stored config value, not of the switch on
     * screen. Turning the master or SMS item on waits for permissions, while turning them off and
     * every change of the other items apply at once.
     */
    private void handleItemClick(int id) {
        if (id == R.id.siv_assistant_settings_message_center) {
            if (mAssistantSettings.isAssistantEnabled()) {
                setItemChecked(messageCenterItem, false);

                StatsTracker.trackEventWithParam("msga_switch_click", "result", "off");
            } else {
                // The switch is flipped and the "on" result tracked only inside onGranted, so the
                // master stays off until PermissionGuide reports a grant.
                PermissionGuide.checkPermissions(this, new PermissionGuide.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        setItemChecked(messageCenterItem, true);

                        StatsTracker.trackEventWithParam("msga_switch_click", "result", "on");
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        } else if (id == R.id.siv_assistant_settings_facebook) {
            // Example: if the stored Facebook flag is false, enable is true, the click is tracked,
            // and the item is switched on and saved.
            boolean enable = !mAssistantSettings.isKeyEnabled
                    ("key_assistant_facebook");
            if (enable) {
                StatsTracker.trackClickType("facebook");
            }
            setItemChecked(facebookItem, enable);
        } else if (id == R.id.siv_assistant_settings_whatsapp) {
            boolean enable = !mAssistantSettings.isKeyEnabled
                    ("key_assistant_whatsapp");
            if (enable) {
                StatsTracker.trackClickType("whatsapp");
            }
            setItemChecked(whatsappItem, enable);
        } else if (id == R.id.siv_assistant_settings_messenger) {
            boolean enable = !mAssistantSettings.isKeyEnabled
                    ("key_assistant_messengers");
            if (enable) {
                // The tracked type string differs from the config key and is kept as written.
                StatsTracker.trackClickType("messager");
            }
            setItemChecked(messengerItem, enable);
        } else if (id == R.id.siv_assistant_settings_sms) {
            if (mAssistantSettings.isSmsEnabled()) {
                setItemChecked(smsItem, false);
            } else {
                // Turning SMS on needs all six permissions checked by ensurePermissions; the
                // switch and the stored flag change only once onGranted runs.
                ensurePermissions(new PermissionGuide.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        StatsTracker.trackClickType("sms");
                        setItemChecked(smsItem, true);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        } else if (id == R.id.siv_assistant_settings_hangouts) {
            boolean enable = !mAssistantSettings.isKeyEnabled
                    ("key_assistant_hangouts");
            if (enable) {
                StatsTracker.trackClickType("hangout");
            }
            setItemChecked(hangoutsItem, enable);
        }
    }

    /**
     * Updates the visible switch first, then stores the change, so screen and config agree after
     * every click path.
     */
    private void setItemChecked(SettingsItemView item, boolean isChecked) {
        item.setSwitchChecked(isChecked);
        onItemToggled(item, isChecked);
    }

    private void setItemsEnabled(boolean enabled) {
        // The master item stays usable so the assistant can always be switched back on.
        messageCenterItem.setItemEnabled(true); //it should always be enabled.
        facebookItem.setItemEnabled(enabled);
        whatsappItem.setItemEnabled(enabled);
        messengerItem.setItemEnabled(enabled);
        smsItem.setItemEnabled(enabled);
        hangoutsItem.setItemEnabled(enabled);
    }

    /**
     * Requests at most one permission per call, in the fixed order listed, and only runs
     * callback.onGranted once all six are held. Example: with SEND_SMS and READ_CONTACTS missing,
     * SEND_SMS is requested; its grant re-enters this method, which then requests READ_CONTACTS;
     * that grant re-enters again and reaches onGranted.
     */
    private void ensurePermissions(final PermissionGuide.PermissionCallback callback) {
        if (!PermissionManager.isGranted(mContext, Manifest.permission.SEND_SMS)) {
            requestPermission(Manifest.permission.SEND_SMS, callback);
        } else if (!PermissionManager.isGranted(mContext, Manifest.permission.READ_SMS)) {
            requestPermission(Manifest.permission.READ_SMS, callback);
        } else if (!PermissionManager.isGranted(mContext, Manifest.permission.RECEIVE_SMS)) {
            requestPermission(Manifest.permission.RECEIVE_SMS, callback);
        } else if (!PermissionManager.isGranted(mContext, Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(Manifest.permission.READ_PHONE_STATE, callback);
        } else if (!PermissionManager.isGranted(mContext, Manifest.permission.READ_CONTACTS)) {
            requestPermission(Manifest.permission.READ_CONTACTS, callback);
        } else if (!PermissionManager.isGranted(mContext, Manifest.permission.WRITE_CONTACTS)) {
            requestPermission(Manifest.permission.WRITE_CONTACTS, callback);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Builds a request for a single permission through PermissionManager; a grant re-runs
     * ensurePermissions with the same callback, while the denial handler here passes nothing on to
     * the callback.
     */
    private void requestPermission(String permission, @NonNull final PermissionGuide.PermissionCallback callback) {
        PermissionManager.getInstance().newBuilder(this)
                .setPermissions(new String[]{permission}).setMaxRationales(0).setCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, @NonNull List<String> grantPermissions, boolean isAllGranted) {
                ensurePermissions(callback);
            }

            @Override
            public void onDenied(int requestCode, @NonNull List<String> deniedPermissions, @NonNull List<String> foreverDeniedPermissions) {

            }
        }).build().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hands the permission outcome to PermissionGuide when the screen is destroyed, after
        // super.onDestroy.
        PermissionGuide.reportPermissionResult(mContext);
    }
}
