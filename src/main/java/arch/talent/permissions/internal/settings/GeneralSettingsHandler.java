/*
 * Settings handler for the overlay permission. It claims only SYSTEM_ALERT_WINDOW and opens the
 * manage-overlay page for this package. When no activity resolves that intent, it opens the app
 * details page through SettingsLauncher instead. Either page is started with the given request
 * code, so the host gets the result.
 */
package arch.talent.permissions.internal.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import arch.talent.permissions.RequestParams;
import arch.talent.permissions.RomUtils;
import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.api.SettingsPermissionHandler;

/**
 * Opens the "draw over other apps" page for SYSTEM_ALERT_WINDOW, or the app's details page where
 * the system has no such page.
 */
public class GeneralSettingsHandler implements SettingsPermissionHandler {

    @Override
    public boolean handles(Context context, String permission) {
        // The comparison starts from the constant, so a null permission returns false instead of
        // throwing.
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    @Override
    public void requestPermission(RequestHost host, RequestParams params, int requestCode) throws Throwable {
        Context context = host.getActivity();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // When nothing on the device can handle the overlay intent, the details page opens with
        // the same request code and the overlay intent is not sent.
        if (!RomUtils.isIntentAvailable(intent, context)) {
            SettingsLauncher.startForResult(host, requestCode);
            return;
        }
        host.startActivityForResult(intent, requestCode);
    }
}
