/*
 * Claims only BIND_NOTIFICATION_LISTENER_SERVICE and opens the system notification listener
 * settings list through the host; the request parameters are not used.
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
 * 打开通知使用权设置界面
 *
 */

public class NotificationListenerHandler implements SettingsPermissionHandler {
    @Override
    public boolean handles(Context context, String permission) {
        return Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(permission);
    }

    @Override
    public void requestPermission(RequestHost host, RequestParams request, int requestCode) throws Throwable {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

        // No resolve check is made, so a device without this screen throws
        // ActivityNotFoundException to the caller. The result comes back under requestCode.
        host.startActivityForResult(intent, requestCode);
    }
}
