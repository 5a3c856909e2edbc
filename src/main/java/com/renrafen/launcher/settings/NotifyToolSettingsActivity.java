/*
 * Settings screen for the persistent notification tool: one switch turns it on or off, and two
 * tappable layouts choose the white (style 0) or black (style 1) notification theme. onCreate
 * binds the views, shows the stored switch state, registers listeners and reads the launch source
 * from the intent extra "source", then marks the chosen theme and may hide the switch. Switch
 * changes arrive in onCheckedChanged, which starts or stops NotificationUiService and stores the
 * preference. Theme taps store the style and send an "update" command to the service. When the
 * screen is opened from anywhere but settings, it also records a click and refreshes the service,
 * and Back goes to LauncherSettingsActivity.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.renrafen.NotificationUiService;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.prefs.NotifyConfigPrefs;
import com.renrafen.launcher.view.SettingsItemView;

import java.util.HashMap;
import java.util.Map;

public class NotifyToolSettingsActivity extends ActionBarBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    SettingsItemView notifyToolItem;

    private ConstraintLayout whiteThemeLayout;
    private ConstraintLayout blackThemeLayout;
    private Button whiteThemeButton;
    private Button blackThemeButton;

    private Context context;
    /**
     * Launch source taken from the intent in setupListeners; it becomes "settings" when the intent
     * or the extra is missing or empty.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_tool_settings);
        context = this;
        findViews();
        initToggleState();
        // Must run before the source check below, because it is what assigns source.
        setupListeners();
        updateThemeRadio();
        hideToolItemIfNeeded();

        // Runs only when a non-empty source other than "settings" came with the intent.
        if (!TextUtils.equals(source, "settings")) {
            updateNotificationService();
        }
    }

    private void updateNotificationService() {
        NotifyConfigPrefs.setNotifyClicked(context);
        NotificationUiService.sendCommand(context, "update");
    }

    private void findViews() {
        notifyToolItem = findViewById(R.id.siv_notify_tool);
        blackThemeLayout = findViewById(R.id.notify_theme_black);
        whiteThemeLayout = findViewById(R.id.notify_theme_white);
        whiteThemeButton = findViewById(R.id.notify_settings_theme_white);
        blackThemeButton = findViewById(R.id.notify_settings_theme_black);
    }

    private void hideToolItemIfNeeded() {
        // The switch is hidden only when the device runs Oreo or later and the app also targets
        // API 26 or higher; both conditions are required.
        if (DisplayUtils.ATLEAST_OREO && isTargetSdkAtLeastO()) {
            notifyToolItem.setVisibility(View.GONE);
        }
    }

    private boolean isTargetSdkAtLeastO() {
        return getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    private void initToggleState() {
        notifyToolItem.setSwitchChecked(LauncherPrefs.isUseNotifyTool(context), false);
    }

    private void setupListeners() {
        notifyToolItem.setOnClickListener(this);
        notifyToolItem.setOnCheckedChangeListener(this);

        whiteThemeLayout.setOnClickListener(this);
        blackThemeLayout.setOnClickListener(this);

        // send analytics event.
        Intent intent = getIntent();
        Map<String, String> map = new HashMap<>();
        // source is assigned inside the condition, and the same value is used both for the
        // analytics map and for later checks in onCreate and onBackPressed.
        if (intent == null || TextUtils.isEmpty(source = intent.getStringExtra("source"))) {
            map.put("source", "settings");
            source = "settings";
        } else {
            map.put("source", source);
        }
        AnalyticsEvents.logEvent("NotificationSwitch", map);
    }

    @Override
    public void onClick(View v) {
        // The switch item is matched through the clicked view's parent id.
        int id = ((View) v.getParent()).getId();
        if (id == R.id.siv_notify_tool) {
            toggleItem(notifyToolItem);
        } else if (id == R.id.notify_theme_white ||
                v.getId() == R.id.notify_theme_white) {
            // The theme layouts register this listener themselves, so their clicks match through
            // v's own id; the parent id check covers clicks that report a child of the layout.
            NotifyConfigPrefs.setNotifyStyle(context, 0);
            updateThemeRadio();
            NotificationUiService.sendCommand(context, "update");
            trackThemeChange(true);
        } else if (id == R.id.notify_theme_black ||
                v.getId() == R.id.notify_theme_black) {
            NotifyConfigPrefs.setNotifyStyle(context, 1);
            updateThemeRadio();
            NotificationUiService.sendCommand(context, "update");
            trackThemeChange(false);
        }
    }

    private void trackThemeChange(boolean whiteSelected) {
        Map<String, String> params = new HashMap<>(3);
        params.put("which", whiteSelected ? "white" : "black");
        AnalyticsEvents.logEvent("change_s_noti_style", params);
    }

    private void updateThemeRadio() {
        // Only style 1 marks black; any other stored value, including 0, marks white.
        if (NotifyConfigPrefs.getNotifyStyle(context) == 1) {
            whiteThemeButton.setBackgroundResource(R.drawable.ic_radio_normal);
            blackThemeButton.setBackgroundResource(R.drawable.ic_radio_check);
        } else {
            blackThemeButton.setBackgroundResource(R.drawable.ic_radio_normal);
            whiteThemeButton.setBackgroundResource(R.drawable.ic_radio_check);
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was reached from another entry point, Back opens the launcher settings
        // screen and closes this one instead of returning to the caller.
        if (!TextUtils.equals("settings", source)) {
            startActivity(new Intent(context, LauncherSettingsActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Comparing with the stored preference means a callback that repeats the current value
        // neither restarts the service nor logs an event.
        if (isChecked != LauncherPrefs.isUseNotifyTool(context)) {
            applyStableNotification(isChecked);
            LauncherPrefs.setUseNotifyTool(context, isChecked);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs before the preference is saved. Every real change, on or off, is logged with op "true"
     * or "false".
     */
    private void applyStableNotification(boolean viewChecked) {
        if (viewChecked) {
            NotificationUiService.sendCommand(context.getApplicationContext(), "show");
        } else {
            NotificationUiService.stopNotificationService(context.getApplicationContext());
        }

        Map<String, String> params = new HashMap<>();
        params.put("op", Boolean.toString(viewChecked));
        AnalyticsEvents.logEvent("stable_ntf_switch", params);
    }

    private void toggleItem(SettingsItemView settingsItemView) {
        // Only flips the switch shown on screen; this method writes no preference itself.
        settingsItemView.setSwitchChecked(!settingsItemView.isSwitchChecked());
    }
}
