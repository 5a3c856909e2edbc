/*
 * Animates a view's clip as a circle whose radius moves between two values, driving a
 * RoundOutlineProvider from the animated fraction. While it runs, the view is clipped to that
 * circle with its elevation cancelled. At the end, the resting outline provider comes back and
 * clipping and Z offset are reset. The caller must start the returned animator.
 */
package com.renrafen.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renrafen.launcher.DisplayUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ElevationAnimator {

    public static ValueAnimator createOutlineAnimator(final View view, final int x, final int y, final float startRadius, final float endRadius) {
        return createOutlineAnimator(view, x, y, startRadius, endRadius, ViewOutlineProvider.BACKGROUND);
    }

    public static ValueAnimator createOutlineAnimator(final View view, final int x, final int y, final float startRadius, final float endRadius, final ViewOutlineProvider restingProvider) {

        final ValueAnimator  animator = ValueAnimator.ofFloat(0, 1);

        final RoundOutlineProvider provider = new RoundOutlineProvider(x, y, startRadius, endRadius);
        // Read when the animator is built, not when it starts, so a later elevation change is not
        // exactly cancelled.
        final float elevation = view.getElevation();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setOutlineProvider(provider);
                view.setClipToOutline(true);
                // Negating the elevation brings the view's total Z to zero, so no shadow is drawn
                // while clipped.
                view.setTranslationZ(-elevation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setOutlineProvider(restingProvider);
                view.setClipToOutline(false);
                view.setTranslationZ(0);
            }
        });

        animator.addUpdateListener((animation) -> {
            provider.setProgress(animation.getAnimatedFraction());
            view.invalidateOutline();
            if(!DisplayUtils.SKIP_VIEW_INVALIDATE) {
                view.invalidate();
            }
        });

        return animator;
    }
}
