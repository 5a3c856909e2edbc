package arch.talent.permissions.api;

import android.content.Context;

/**
 * One way of checking a permission, used when isRequired says it applies to this device.
 */
public interface PermissionCheckStrategy {

    boolean isRequired(Context context, String permission, int flags);

    boolean isGranted(Context context, String permission, int flags);
}
