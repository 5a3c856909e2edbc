/*
 * Supports every permission and decides from the API level, the app's target SDK and flag bits 2
 * and 4.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import arch.talent.permissions.core.PermissionChecker;
import arch.talent.permissions.core.SelfPermissionChecker;

public class TargetSdkRule implements PermissionChecker {

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return true;
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        boolean checkBelowM = (flags & 2) != 0;
        boolean legacy = (flags & 4) != 0;
        // Below API 23 a permission counts as granted unless bit 2 asks for a real check: flags 2
        // on API 22 runs the self-check, while flags 0 returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return !checkBelowM || isPermissionGranted(context, permission);
        }
        // From API 23 on, bit 4 forces a not-granted result before any check.
        if (legacy) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // An app targeting below 23 counts as granted; a null ApplicationInfo falls through to the
        // real check.
        return (info != null && info.targetSdkVersion < Build.VERSION_CODES.M) || isPermissionGranted(context, permission);
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return SelfPermissionChecker.DEFAULT.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getPriority() {
        // Integer.MIN_VALUE, the lowest int, places this rule below every other rule's priority.
        return Integer.MIN_VALUE;
    }
}
