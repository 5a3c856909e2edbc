package arch.talent.permissions.core;

import android.content.Context;

/**
 * A rule that decides a permission's grant state where isSupported says it applies. The
 * PermissionManager asks the rules in order of priority, highest first.
 */
public interface PermissionChecker {

    boolean isSupported(Context context, String permission, int flags);

    boolean isGranted(Context context, String permission, int flags);

    int getPriority();
}
