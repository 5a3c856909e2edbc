/*
 * Reads the overlay grant straight from Settings.canDrawOverlays, and claims the check only on API
 * 23 or later outside Flyme.
 */
package arch.talent.permissions.overlay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import arch.talent.permissions.RomUtils;
import arch.talent.permissions.api.PermissionCheckStrategy;

/**
 * 系统是否具有SYSTEM_ALERT_WINDOW权限的判断
 */

public class OverlayPermissionChecker implements PermissionCheckStrategy {
    @Override
    public boolean isRequired(Context context, String permission, int flags) {
        // 6.0 及以上且非 Flyme 系统时由此类判断
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.isFlyme();
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        // canDrawOverlays exists from API 23, which isRequired guarantees whenever the handler
        // selects this strategy.
        return Settings.canDrawOverlays(context);
    }
}
