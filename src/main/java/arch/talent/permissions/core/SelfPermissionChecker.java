package arch.talent.permissions.core;

import android.content.Context;

import arch.talent.permissions.compat.CompatPermissionChecker;

/**
 * Checks a permission held by this app, returning a PackageManager grant constant.
 */
public interface SelfPermissionChecker {

    SelfPermissionChecker DEFAULT = new CompatPermissionChecker();

    int checkPermission(Context context, String permission);
}
