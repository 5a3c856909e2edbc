/*
 * Checks the overlay permission through AppOpsManager on ROMs that need it. isRequired is true on
 * Flyme at any version, and below API 23 when the manufacturer string contains one of the
 * OverlayPermissionHandler brands or the ROM is MIUI. isGranted treats releases below API 19 as
 * granted, tries the public string-op checkOp, then falls back to the reflective int-op checkOp;
 * any failure reads as not granted.
 */
package arch.talent.permissions.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import arch.talent.permissions.RomUtils;
import arch.talent.permissions.api.PermissionCheckStrategy;

import java.lang.reflect.Method;

/**
 * 系统是否具有SYSTEM_ALERT_WINDOW权限的判断
 */

public class OpsPermissionChecker implements PermissionCheckStrategy {
    /**
     * The Method is loaded lazily under double-checked locking, and volatile lets other threads
     * see it once published. It stays null if the lookup fails, and each later call then retries
     * the lookup.
     */
    private static volatile Method checkOpMethod;

    @Override
    public boolean isRequired(Context context, String permission, int flags) {
        boolean required = RomUtils.isFlyme();
        if (!required) {
            if (Build.VERSION.SDK_INT < 23) {
                for (String brand : OverlayPermissionHandler.oemBrands) {
                    // This is a plain, case-sensitive substring match.
                    if (RomUtils.manufacturer.contains(brand)) {
                        required = true;
                    }
                }

                if (!required) {
                    required = RomUtils.isMiui();
                }
            }
        }

        return required;
    }

    @Override
    public boolean isGranted(Context context, String permission, int flags) {
        boolean granted = false;
        // Throwable is caught because reflection and the op check can fail in many ways, and each
        // such failure gives false.
        try {
            granted = isOverlayAllowed(context);
        } catch (Throwable e) {
            // Ignore
        }

        return granted;
    }

    private static boolean checkAppOps(Context context) throws Throwable {
        boolean granted = false;
        loadCheckOpMethod();
        if (checkOpMethod != null) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // 24 为 OP_SYSTEM_ALERT_WINDOW
            granted = ((int) checkOpMethod.invoke(manager,
                    24, Binder.getCallingUid(), context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
        }

        return granted;
    }

    private static void loadCheckOpMethod() {
        if (checkOpMethod == null) {
            synchronized (OpsPermissionChecker.class) {
                if (checkOpMethod == null) {
                    try {
                        checkOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isOverlayAllowed(Context context) throws Throwable {
        boolean granted = Build.VERSION.SDK_INT < 19;
        if (!granted) {
            try {
                granted = checkOpDirect(context);
            } catch (Throwable e) {
                // Fallback to check ops
                granted = checkAppOps(context);
            }
        }

        return granted;
    }

    private boolean checkOpDirect(Context context) throws Throwable {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // A missing service gives false without trying the reflective path.
        if (manager == null) {
            return false;
        } else {
            int result = manager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    Binder.getCallingUid(), context.getPackageName());

            if (result != AppOpsManager.MODE_ALLOWED) {
                // Throwing here instead of returning false forces a second opinion from
                // checkAppOps.
                throw new UnsupportedOperationException();
            }

            return true;
        }
    }
}
