/*
 * Entry screen for the blue-light filter. On creation it checks whether the filter is on, and if
 * not it first launches the enable screen. Results from that screen and from the guide flow
 * through onActivityResult to requestOverlayPermission, which shows the overlay once the
 * system-alert-window permission is held. The embedded BluRaySettingView is handed this activity,
 * refreshed on every resume and told to drop its level observer on destroy.
 */
package com.renrafen.launcher.bluray;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.settings.ActionBarBaseActivity;

import java.util.List;

public class BluRayActivity extends ActionBarBaseActivity {
    private BluRaySettingView settingView;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isBlueOn = BluRayOverlayManager.isBlueOn(context);
        if (!isBlueOn) {
            Intent intent = new Intent(context, BluRayEnableActivity.class);
            // Request code 99 marks the enable screen, and its result arrives in onActivityResult.
            // The layout is still set below, so the settings screen sits underneath.
            startActivityForResult(intent, 99);
        }
        setContentView(R.layout.activity_bluray);
        initSettingView();


    }

    private void initSettingView() {
        settingView = findViewById(R.id.blu_ray_setting_view);
        settingView.setBluRayActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switches and bars with preferences and permission each time the screen
        // returns, for example after the system permission screen or the guide.
        settingView.refreshState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99: {
                // Leaving the enable screen without its open button sets no result Intent, so
                // nothing further happens.
                if (data == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("enable_result", false)) {
                        // The first enable goes through the guide. The guide's finish marks it
                        // shown, so later enables skip straight to the permission step.
                        boolean alreadyShown = BluRayPrefs.isBlueGuideShown(context);
                        if (!alreadyShown) {
                            Intent guideIntent = new Intent(context, BluRayGuideActivity.class);
                            startActivityForResult(guideIntent, 1001);
                        } else {
                            requestOverlayPermission();
                        }
                    }
                }
                break;
            }
            // The guide sets no result and this case checks neither data nor result code, so any
            // way of leaving it, including back or close, leads on to the permission request.
            case 1001:
                requestOverlayPermission();
                break;
        }
    }

    private void requestOverlayPermission() {
        if (!hasOverlayPermission()) {
            PermissionManager.getInstance().newBuilder(context)
                    .setPermissions(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW})
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
                            BluRayOverlayManager.getInstance(context).showOverlay();
                        }

                        @Override
                        public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                        }
                    })
                    .putExtra(null, getResources().getString(R.string.permission_float_content))
                    .build().execute();
        } else {
            BluRayOverlayManager.getInstance(context).showOverlay();
        }
    }

    private boolean hasOverlayPermission() {
        return PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    @Override
    public void onNavigateBack() {
    }

    @Override
    protected void onDestroy() {
        if (settingView != null) {
            settingView.unregisterObserver();
        }
        super.onDestroy();
    }
}
