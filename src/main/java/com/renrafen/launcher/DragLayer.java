package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renrafen.launcher.view.DrawerGuideView;

/**
 * The root of the Launcher's layout: workspace, hotseat, page indicator, top bars and the
 * containers of the drawer, widgets and hidden apps lie in it.
 */
public class DragLayer extends InsettableFrameLayout {

    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While a drag lasts, the DragController takes the touch events.
     */
    public void setup(DragController dragController) {
        this.dragController = dragController;
        dragController.setDragLayer(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (dragController != null && dragController.onInterceptTouchEvent(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (dragController != null && dragController.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    /**
     * Takes the drawer guide off the screen.
     */
    public void removeDrawerGuide() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof DrawerGuideView) {
                removeViewAt(i);
            }
        }
    }
}
