/*
 * Turns PermissionManager.isGranted into a PackageManager constant for callers that compare
 * against PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package arch.talent.permissions.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import arch.talent.permissions.PermissionManager;

/**
 * Grant state of one permission as a PackageManager constant.
 */
public final class PermissionStates {

    public static final class Checker {

        public static int check(Activity activity, String permission) {
            // Only these two values are returned; any false from isGranted becomes
            // PERMISSION_DENIED.
            return PermissionManager.isGranted(activity, permission)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
    }
}
