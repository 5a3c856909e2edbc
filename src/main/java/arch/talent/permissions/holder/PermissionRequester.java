/*
 * Reports the current state of the requested permissions to the callback synchronously, without
 * asking the user. Depending on the flags and targetSdkVersion, it either reports every permission
 * as granted or checks each one through PermissionCompat and splits them into granted and denied
 * lists.
 */
package arch.talent.permissions.holder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionRequest;
import arch.talent.permissions.rules.PermissionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionRequester {
    public void requestPermissions(Context context, PermissionRequest request) {
        PermissionCallback callback = request.getCallback();
        int flags = request.getParams().getFlags();
        String[] permissions = request.getParams().getPermissions();
        // Bit 4 makes the targetSdkVersion shortcut below be ignored, and bit 2 must be set for
        // any real check to happen.
        boolean ignoreTarget = (flags & 4) != 0;

        // 未设置标志位 2，或 targetSdkVersion 低于 23 且未设置标志位 4 时，按全部授权回调
        if ((flags & 2) == 0
                || isTargetingLegacy(context) && !ignoreTarget) {
            if (callback == null) {
                return;
            }

            // The shortcut result is the whole array with a true third argument and finish code 1,
            // and no check is made.
            callback.onGranted(0, Arrays.asList(permissions), true);
            callback.onFinish(1);
            return;
        }

        // 逐个检查权限
        if (callback == null) {
            // With no callback the checks still run, but their results are discarded.
            for (String permission : permissions) {
                PermissionCompat.checkPermission(context, permission);
            }
        } else {
            boolean allGranted = true;
            List<String> grantedList = new ArrayList<>();
            List<String> rejectedList = new ArrayList<>();
            // Each permission lands in exactly one list. For example, A granted and B denied gives
            // onGranted([A], false), then onDenied([B], []), then onFinish(2).
            for (String permission : permissions) {
                boolean result = PermissionCompat.checkPermission(context, permission);
                if (result) {
                    grantedList.add(permission);
                } else {
                    rejectedList.add(permission);
                    allGranted = false;
                }
            }

            // Empty lists are never reported. With no permissions at all, only onFinish(1) fires.
            if (!grantedList.isEmpty()) {
                callback.onGranted(0, grantedList, rejectedList.isEmpty());
            }
            if (!rejectedList.isEmpty()) {
                // The second list passed here is always empty.
                callback.onDenied(0, rejectedList, Collections.emptyList());
            }

            // 回调最终结果：全部授权为 1，否则为 2
            if (allGranted) {
                callback.onFinish(1);
            } else {
                callback.onFinish(2);
            }
        }
    }

    /**
     * Returns true when the app targets below API 23. A null ApplicationInfo counts as not legacy,
     * which sends the request on to the real checks.
     */
    private static boolean isTargetingLegacy(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && info.targetSdkVersion < Build.VERSION_CODES.M;
    }
}
