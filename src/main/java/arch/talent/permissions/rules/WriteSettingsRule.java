/*
 * Handles only WRITE_SETTINGS. It reports the permission as granted below API 23, and otherwise
 * only when Settings.System.canWrite confirms this app may change system settings; priority 60.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import arch.talent.permissions.core.PermissionChecker;

public class WriteSettingsRule implements PermissionChecker {

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return "android.permission.WRITE_SETTINGS".equals(permission);
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    @Override
    public int getPriority() {
        return 60;
    }
}
