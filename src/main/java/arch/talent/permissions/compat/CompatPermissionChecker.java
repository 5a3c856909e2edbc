/*
 * Adapts the support library's ContextCompat.checkSelfPermission to the SelfPermissionChecker
 * interface and returns its grant code unchanged.
 */
package arch.talent.permissions.compat;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import arch.talent.permissions.core.SelfPermissionChecker;

public class CompatPermissionChecker implements SelfPermissionChecker {

    @Override
    public int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
