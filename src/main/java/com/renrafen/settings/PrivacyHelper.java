/*
 * Thin static layer over PrivacyManager and StatisticalLibPreference for consent dialogs. Callers
 * either pick a dialog directly or use showPrivacyDialogIfNeeded, which checks the region first.
 */
package com.renrafen.settings;

import android.app.Activity;
import android.content.Context;

import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.privacy.PrivacyManager;

public class PrivacyHelper {
    public static boolean isStatisticsEnabled(Context context) {
        // Statistics count as enabled exactly when the stored preference says the privacy dialog
        // was shown.
        return StatisticalLibPreference.isPrivacyDialogShown(context);
    }

    public static void showPrivacyDialog(Activity activity, PrivacyDialogListener listener) {
        PrivacyManager.getInstance().showGdprDialog(activity, listener);
    }

    public static void showPrivacyDialogForAll(Activity activity, PrivacyDialogListener listener) {
        PrivacyManager.getInstance().showPolicyDialog(activity, listener, new int[0]);
    }

    public static boolean isGdprRegion(Context context) {
        return PrivacyManager.getInstance().checkGdprRegion(context);
    }

    public static void showPrivacyDialogIfNeeded(Activity activity, PrivacyDialogListener listener) {
        // GDPR regions get the GDPR dialog and every other region gets the general policy dialog,
        // so one of the two is requested in each case.
        if (isGdprRegion(activity)) {
            showPrivacyDialog(activity, listener);
        } else {
            showPrivacyDialogForAll(activity, listener);
        }
    }

    /**
     * Both callbacks are empty, so a plain instance ignores dialog events; override them to react
     * to display or result.
     */
    public static class PrivacyDialogListener implements PrivacyManager.IPrivacyDialogListener {

        @Override public void onDialogShown() {

        }

        @Override public void onDialogResult(int result) {

        }
    }
}
