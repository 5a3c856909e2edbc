/*
 * Thread and lifecycle checks used before a permission request is built or run: whether the caller
 * is on the main looper and whether a context can still show UI.
 */
package arch.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

public final class PermissionUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNotMainThread() {
        return !isMainThread();
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return isActivityAlive((Activity) context);
        }
        // Contexts that are not activities have no finishing state to check, so any non-null one
        // counts as alive.
        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        //noinspection SimplifiableIfStatement
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older devices are judged by
        // isFinishing alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
