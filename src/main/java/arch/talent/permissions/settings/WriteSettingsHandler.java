/*
 * Opens the per-app write-settings screen for WRITE_SETTINGS, and falls back to the app details
 * screen when nothing resolves the first intent.
 */
package arch.talent.permissions.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import arch.talent.permissions.RequestParams;
import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.api.SettingsPermissionHandler;

/**
 * 跳转到写设置系统的设置界面
 *
 *
 */

public class WriteSettingsHandler implements SettingsPermissionHandler {
    @Override
    public boolean handles(Context context, String permission) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    @Override
    public void requestPermission(RequestHost host, RequestParams request, int requestCode) throws ActivityNotFoundException {
        // This string is the value of Settings.ACTION_MANAGE_WRITE_SETTINGS.
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        Context context = host.getActivity();
        // The package URI scopes the screen to this app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        PackageManager manager = context.getPackageManager();
        // A null result means no activity handles this intent, which selects the fallback below.
        ResolveInfo info = manager.resolveActivity(intent, 131072);

        if (info != null) {
            launchIntent(host, intent, requestCode);
        } else {
            // 无法解析时退回到应用详情设置界面
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.getPackageName(), null));
            // The fallback is launched without a resolve check, so it can still throw
            // ActivityNotFoundException, which the method declares.
            launchIntent(host, intent, requestCode);
        }
    }

    private static void launchIntent(RequestHost host, Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }
}
