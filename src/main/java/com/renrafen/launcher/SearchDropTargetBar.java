package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The drag bar at the top of the Launcher, in the place of the status bar: it holds the drop
 * targets (remove) and shows while an item is dragged.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the system status bar over the Launcher.
     */
    public static void setStatusBarShown(Launcher launcher, boolean shown) {
        if (shown) {
            launcher.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            launcher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the Launcher's drag bar, fading it in when animated.
     */
    public static void show(Launcher launcher, boolean animated) {
        View bar = launcher.getDragBar();
        if (bar.getVisibility() != VISIBLE) {
            bar.setVisibility(VISIBLE);
            if (animated) {
                bar.setAlpha(0f);
                bar.animate().alpha(1f).setDuration(200).start();
            }
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        show((Launcher) getContext(), true);
    }

    /**
     * The bar stays only where it stands in for the hidden status bar.
     */
    @Override
    public void onDragEnd() {
        setVisibility(DynamicGrid.isFullscreen((Launcher) getContext()) ? VISIBLE : GONE);
    }
}
