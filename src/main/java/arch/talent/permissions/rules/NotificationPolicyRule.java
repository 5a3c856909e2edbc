package arch.talent.permissions.rules;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import arch.talent.permissions.core.PermissionChecker;

/**
 * Handles only the notification-policy permission string. It reports whether notifications are
 * enabled for this app, and always true below API 21.
 */
public class NotificationPolicyRule implements PermissionChecker {

    @Override
    public int getPriority() {
        return 60;
    }

    @Override
    public boolean isSupported(Context context, String permission, int flags) {
        return "android.permission.ACCESS_NOTIFICATION_POLICY".equals(permission);
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
