/*
 * Implements the permissions library's request handler by showing dialogs and reporting the user's
 * choice back to the request target. showRationale picks either a guide dialog or a rationale
 * dialog before a request, while showSettingsPrompt shows the rationale dialog in ask-again mode,
 * where the positive button opens settings. Both turn the requested permission names into a bit
 * mask through toPermissionFlags so the rationale dialog receives one combined value.
 */
package com.renrafen.launcher.config;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import arch.talent.permissions.RequestParams;
import arch.talent.permissions.api.ActivityRequestTarget;
import arch.talent.permissions.api.RequestHandler;
import arch.talent.permissions.api.ResultRequestTarget;

import com.renrafen.launcher.common.BlurayGuideDialog;
import com.renrafen.launcher.common.PermissionRationaleDialog;

public class PermissionRequester implements RequestHandler {

    @Override
    public void showRationale(Activity activity, ResultRequestTarget target, RequestParams request) {
        // The rationale reads its dialog arguments from the request extras, whereas
        // showSettingsPrompt reads the request options.
        Bundle msg = request.getExtras();
        String[] permissions = request.getPermissions();
        // The lowest flag bit selects the guide dialog instead of the rationale dialog.
        if ((request.getFlags() & 1) != 0) {
            new BlurayGuideDialog(activity, msg)
                    .setClickListener((dialog, which) -> {
                        // Any button other than positive, or a dismissal reported through this
                        // listener, counts as a rejection.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            target.onRationaleAccepted(request);
                        } else {
                            target.onRationaleRejected(request);
                        }
                    }).show();
        } else {
            // Ask-again is off here and on in showSettingsPrompt, the only dialog setting that
            // differs besides where the arguments come from.
            int requestFlags = toPermissionFlags(permissions);
            new PermissionRationaleDialog(activity)
                    .setArguments(msg)
                    .setAskAgain(false)
                    .setPermissionFlags(requestFlags)
                    .setClickListener((dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            target.onRationaleAccepted(request);
                        } else {
                            target.onRationaleRejected(request);
                        }
                    }).show();
        }
    }

    @Override
    public void showSettingsPrompt(Activity activity, ActivityRequestTarget target, RequestParams request) {
        // Options rather than extras feed this dialog, so a request must carry options for the
        // settings prompt to show its text.
        Bundle msg = request.getOptions();
        int requestFlags = toPermissionFlags(request.getPermissions());
        PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity);
        dialog.setArguments(msg)
                .setAskAgain(true)
                .setPermissionFlags(requestFlags)
                .setClickListener((dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive button leads to settings; every other button reports
                        // the settings result directly to the target.
                        target.onOpenSettings(request);
                    } else {
                        target.onSettingsResult(request);
                    }
                }).show();
    }

    /**
     * Maps permission names to the bit flags understood by {@link PermissionRationaleDialog}:
     * location 0x10, camera 0x1000, phone state 0x1, call phone 0x10000, SMS 0x100000,
     * external storage 0x100.
     */
    private static int toPermissionFlags(String[] permissions) {
        // Bits are ORed, so a repeated permission adds nothing, and a null or entirely unmatched
        // array returns 0.
        int flags = 0;

        if (permissions != null) {
            for (String permission : permissions) {
                // Checks run in order and each permission sets at most one bit, some by substring;
                // for example [CAMERA, READ_PHONE_STATE, ACCESS_FINE_LOCATION] yields 0x1000 | 0x1
                // | 0x10 = 0x1011.
                if (permission.contains("LOCATION")) {
                    flags |= 0x10;
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    flags |= 0x1000;
                } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    flags |= 1;
                } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
                    flags |= 0x10000;
                } else if (permission.contains("_SMS")) {
                    flags |= 0x100000;
                } else if (permission.contains("EXTERNAL_STORAGE")) {
                    flags |= 0x100;
                }
            }
        }

        return flags;
    }

}
