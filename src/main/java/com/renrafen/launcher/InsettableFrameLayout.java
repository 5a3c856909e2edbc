/*
 * Keeps a copy of the latest window insets and hands it to each Insettable child, both when new
 * insets arrive and when a child is added later.
 */
package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hands the system window insets on to its Insettable children; the others are left as they are.
 */
public class InsettableFrameLayout extends FrameLayout implements Insettable {

    /**
     * Children receive this shared Rect itself, not a copy of it.
     */
    protected final Rect insets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        for (int i = 0; i < getChildCount(); i++) {
            setChildInsets(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added after the insets arrived gets them here at once.
        setChildInsets(child);
    }

    private void setChildInsets(View child) {
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(insets);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        // Returning true marks the insets as consumed, so the framework stops passing them on.
        return true;
    }
}
