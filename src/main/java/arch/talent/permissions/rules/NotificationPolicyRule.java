package arch.talent.permissions.rules;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import arch.talent.permissions.core.PermissionChecker;

/**
 * Handles only the notification-policy permission string. It reports whether this app has Do Not
 * Disturb access, and always true below API 23.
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
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }
}
