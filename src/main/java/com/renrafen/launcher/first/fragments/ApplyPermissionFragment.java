/*
 * Requests the storage-write and phone-state permissions through PermissionManager once the host
 * activity is created. It logs a requestedByPermission analytics event for each permission that is
 * granted, denied or permanently denied, and then reports step 3 to the host. The host must
 * implement FirstStepListener, because onCreate casts the activity to it.
 */
package com.renrafen.launcher.first.fragments;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.first.FirstStepListener;
import com.renrafen.launcher.event.AnalyticsEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:申请权限
 */

public class ApplyPermissionFragment extends Fragment{

    private FirstStepListener stepListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host does not implement FirstStepListener.
        stepListener = (FirstStepListener) getActivity();
    }

    /**
     * The callbacks below log only these two permissions.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts only after the host activity has been created, so getActivity is
        // available.
        requestPermissions();
    }


    private void requestPermissions() {
        Activity activity = getActivity();
        // With no activity, or a finishing one, nothing is requested and this fragment never
        // reports step 3.
        if (activity != null && !activity.isFinishing()) {
            Bundle extra = new Bundle();
            extra.putBoolean("key_negative", false);
            // Step 3 is reported from the fallback when both are already granted, else from onFinish.
            PermissionManager.getInstance().newBuilder(this)
                    .setPermissions(permissions)
                    .setSettingsTheme(1)
                    .setRationaleTheme(1)
                    .setExtras(extra)
                    .setMaxRationales(8)
                    .setFallback(() -> finishPermissionStep())
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode, List<String> grantedList, boolean isAllGranted) {
                            // Each granted permission logs its own event with a single key, PHONE
                            // or STORAGE, set to granted; isAllGranted is not used.
                            if (grantedList.contains(Manifest.permission.READ_PHONE_STATE)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("PHONE", "granted");
                                AnalyticsEvents.logEvent("requestedByPermission", params);
                            }
                            if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("STORAGE", "granted");
                                AnalyticsEvents.logEvent("requestedByPermission", params);
                            }
                        }

                        @Override
                        public void onFinish(int requestCode) {
                            finishPermissionStep();
                        }

                        @Override
                        public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                            // Denied and permanently denied lists are logged in separate loops,
                            // with the values denied and permanentlyDenied; any other permission
                            // is ignored.
                            for (String permission : deniedPermissions) {
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("PHONE", "denied");
                                    AnalyticsEvents.logEvent("requestedByPermission", params);
                                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("STORAGE", "denied");
                                    AnalyticsEvents.logEvent("requestedByPermission", params);
                                }
                            }
                            for (String permission : foreverDeniedPermissions) {
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("PHONE", "permanentlyDenied");
                                    AnalyticsEvents.logEvent("requestedByPermission", params);
                                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("STORAGE", "permanentlyDenied");
                                    AnalyticsEvents.logEvent("requestedByPermission", params);
                                }
                            }
                        }
                    })
                    .build()
                    .execute();
        }

    }

    private void finishPermissionStep() {
        // Does nothing if no listener was captured in onCreate.
        if(stepListener != null) stepListener.onStepChanged(3);
    }


}
