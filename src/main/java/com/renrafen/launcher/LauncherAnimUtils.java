package com.renrafen.launcher;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animators of the Launcher's views.
 */
public class LauncherAnimUtils {

    /**
     * Animates the view's float property to the values; with one value, from where it is now.
     */
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setAutoCancel(true);
        return animator;
    }
}
