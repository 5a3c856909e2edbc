/*
 * Applies to every permission below API 21 and reports each one as granted there, with priority
 * 50.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.os.Build;

import arch.talent.permissions.core.PermissionChecker;

public class PreLollipopRule implements PermissionChecker {

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return true;
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
