/*
 * Claims only ACCESS_NOTIFICATION_POLICY and opens the system Do Not Disturb access settings
 * through the host; the request parameters are not used.
 */
package arch.talent.permissions.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import arch.talent.permissions.RequestParams;
import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.api.SettingsPermissionHandler;

/**
 * 打开“免打扰权限”设置界面
 *
 */

public class NotificationPolicyHandler implements SettingsPermissionHandler {
    @Override
    public boolean handles(Context context, String permission) {
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public void requestPermission(RequestHost host, RequestParams request, int requestCode) throws Throwable {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        // Unlike WriteSettingsHandler, nothing is resolved first, so a missing settings screen
        // surfaces as an exception to the caller.
        host.startActivityForResult(intent, requestCode);
    }
}
