/*
 * Applies only when flag bit 4 is set, on API 21 or 22, on a ROM that RomUtils recognizes. There
 * it always reports the permission as not granted, with priority 40.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.os.Build;

import arch.talent.permissions.RomUtils;
import arch.talent.permissions.core.PermissionChecker;

public class LegacyAppOpsRule implements PermissionChecker {

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return (flags & 4) != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && RomUtils.isKnownRom();
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return false;
    }

    @Override
    public int getPriority() {
        return 40;
    }
}
