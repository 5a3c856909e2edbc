/*
 * Applies from API 23 on and reports a permission as granted when the self-permission check
 * returns PERMISSION_GRANTED. When flag bit 4 is set it reports not granted without checking;
 * priority 30.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import arch.talent.permissions.core.PermissionChecker;
import arch.talent.permissions.core.SelfPermissionChecker;

public class MarshmallowRule implements PermissionChecker {

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return (flags & 4) == 0 && SelfPermissionChecker.DEFAULT.checkPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getPriority() {
        return 30;
    }
}
