package com.renrafen.lib.systemcleaner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Tells whether a callback may still be delivered to a context.
 */
public class ContextCheckUtil {

    /**
     * False for null and for an Activity that is finishing or destroyed.
     */
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        }
        return true;
    }
}
