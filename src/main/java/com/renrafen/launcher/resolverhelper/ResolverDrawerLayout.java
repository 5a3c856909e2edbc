package com.renrafen.launcher.resolverhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the chooser copy: the chooser panel sits in it like the system's bottom sheet, and a
 * tap on the space around the panel goes to the click-outside listener.
 */
public class ResolverDrawerLayout extends FrameLayout {
    private OnClickListener clickOutsideListener;

    public ResolverDrawerLayout(Context context) {
        super(context);
    }

    public ResolverDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickOutsideListener(OnClickListener listener) {
        clickOutsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickOutsideListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isOverChild(event.getX(), event.getY())) {
            clickOutsideListener.onClick(this);
        }
        return true;
    }

    private boolean isOverChild(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
