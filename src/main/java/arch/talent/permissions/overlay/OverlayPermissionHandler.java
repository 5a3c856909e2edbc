/*
 * Handles SYSTEM_ALERT_WINDOW by delegating to the first strategy whose isRequired is true, trying
 * OverlayPermissionChecker before OpsPermissionChecker. The choice is made on the first isGranted
 * call and reused afterwards.
 */
package arch.talent.permissions.overlay;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import arch.talent.permissions.core.PermissionChecker;
import arch.talent.permissions.api.PermissionCheckStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 避免在特定设备上被误判，处理一些已知系统的特殊情况。
 *
 */

public class OverlayPermissionHandler implements PermissionChecker {
    /**
     * Read by OpsPermissionChecker, which matches each entry as a substring of the manufacturer
     * name.
     */
    static String[] oemBrands = new String[]{"HUAWEI", "MEIZU", "OPPO", "QiKU", "360", "VIVO", "XIAOMI"};
    private final List<PermissionCheckStrategy> checkers = new ArrayList<>();
    /**
     * Stays null while no strategy applies, so in that case the search repeats on every call.
     */
    private PermissionCheckStrategy activeChecker = null;

    public OverlayPermissionHandler() {
        checkers.add(new OverlayPermissionChecker());
        checkers.add(new OpsPermissionChecker());
    }

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        if (activeChecker == null) {
            for (PermissionCheckStrategy checker : checkers) {
                if (checker.isRequired(context, permission, flags)) {
                    activeChecker = checker;
                    break;
                }
            }
        }

        // With no strategy, below API 23 counts as granted; otherwise canDrawOverlays decides.
        return activeChecker != null
                ? activeChecker.isGranted(context, permission, flags)
                : Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    public int getPriority() {
        return 60;
    }
}
