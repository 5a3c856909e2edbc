/*
 * Shows one switch that turns the hiboard preference on or off. Flipping the switch raises a
 * confirmation dialog. Confirming stores the choice in LauncherPrefs, flags the device profile for
 * reload, restarts the Launcher and closes this screen. Cancelling puts the switch back to the
 * stored value.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.dialog.AskDialog;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.SettingsItemView;

public class SysClearSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    SettingsItemView hiboardSwitch;
    private Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_clear_settings);
        // The activity itself serves as the context for preference reads and writes and for
        // building the dialog.
        hostContext = this;
        findViews();
        initSwitchState();
        setListeners();
    }

    private void findViews(){
        hiboardSwitch = findViewById(R.id.siv_sys_clear_hiboard);
    }

    private void initSwitchState() {
        // Starts the switch from the stored preference, so onCheckedChanged sees no difference and
        // opens no dialog on launch.
        hiboardSwitch.setSwitchChecked(LauncherPrefs.isUseHiboard(hostContext),false);
    }

    private void setListeners() {
        hiboardSwitch.setOnClickListener(this);
        hiboardSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is matched on the parent's id, not on v's own id, so the listener expects to
        // receive clicks from a child view of the settings item.
        switch ( ((View) v.getParent()).getId()){
            case R.id.siv_sys_clear_hiboard:
                toggleSwitch(hiboardSwitch);
                break;
            default:break;
        }
    }

    @Override
    public void onNavigateBack() {
        return;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // A dialog opens only when the new state differs from the stored one. When the cancel
        // callback resets the switch to the stored value, this test is false, so no second dialog
        // follows.
        if (isChecked != LauncherPrefs.isUseHiboard(hostContext)) {
            showHiboardDialog(isChecked);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void toggleSwitch(SettingsItemView switchView){
        switchView.setSwitchChecked(!switchView.isSwitchChecked());

    }

    private void showHiboardDialog(final boolean isCheck) {
        AskDialog dialog = AskDialog.create(hostContext);
        dialog.setTitleRes(R.string.settings_item_sys_clear_item_hiboard)
                .setContentRes(R.string.settings_item_sys_clear_item_hiboard_dialog_desc)
                .setPositiveButton(getResources().getString(R.string.ok),
                        (dialog1, which) -> applyHiboardSetting(isCheck))
                .setCancelCallback(dialog1 -> hiboardSwitch.setSwitchChecked(LauncherPrefs.isUseHiboard(hostContext),true));
        dialog.show();
        AnalyticsEvents.logEvent("settings_sys_clear_hiboard_switch");
    }

    private void applyHiboardSetting(boolean isChecked) {
        if (isChecked) {
            LauncherPrefs.setUseHiboard(hostContext, true);
        } else {
            LauncherPrefs.setUseHiboard(hostContext, false);
        }
        FirebaseStatistics.getInstance(getBaseContext()).reportUserProperties(getBaseContext(), "hiboard_user_config");
        // Set before the Launcher is started so that the restarted launcher rebuilds its device
        // profile under the new hiboard setting.
        DeviceProfileHolder.getInstance().needReload = true;
        startActivity(new Intent(this, Launcher.class));
        finish();
    }
}
