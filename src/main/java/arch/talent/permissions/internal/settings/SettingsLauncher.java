/*
 * Starts this package's app-details settings page through the host, using the caller's request
 * code, so the user's return arrives in the host's onActivityResult.
 */
package arch.talent.permissions.internal.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import arch.talent.permissions.api.RequestHost;

/**
 * Opens this app's details page in the system settings.
 */
public final class SettingsLauncher {

    public static void startForResult(RequestHost host, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", host.getActivity().getPackageName(), null));
        host.startActivityForResult(intent, requestCode);
    }
}
