/*
 * Handles only the notification-listener binding permission. It counts it as granted when this
 * app's package name is among the enabled notification listener packages; priority 60.
 */
package arch.talent.permissions.rules;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import arch.talent.permissions.core.PermissionChecker;

public class NotificationListenerRule implements PermissionChecker {

    @Override
    public int getPriority() {
        return 60;
    }

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE".equals(permission);
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
