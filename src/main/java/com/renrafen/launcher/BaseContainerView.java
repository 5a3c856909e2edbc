package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full-screen container over the workspace (drawer, widgets panel, hidden apps). Its content
 * lies inside its own padding and the system insets; contentBounds holds that area.
 */
public abstract class BaseContainerView extends FrameLayout implements Insettable {

    /**
     * The area of the content in this view, empty until the view has been measured.
     */
    protected Rect contentBounds = new Rect();
    private final Rect lastContentBounds = new Rect();
    private final Rect insets = new Rect();
    private final Rect basePadding;
    private final Rect contentPadding = new Rect();
    private boolean paddingApplied;

    public BaseContainerView(Context context) {
        this(context, null);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        updatePaddings();
    }

    /**
     * Works out the content padding (the layout's padding plus the insets) and hands it to
     * applyInsets when it changed.
     */
    protected void updatePaddings() {
        Rect padding = new Rect(basePadding.left + insets.left, basePadding.top + insets.top,
                basePadding.right + insets.right, basePadding.bottom + insets.bottom);
        if (!paddingApplied || !padding.equals(contentPadding)) {
            paddingApplied = true;
            contentPadding.set(padding);
            applyInsets(new Rect(insets), padding);
        }
        updateContentBounds();
    }

    /**
     * Lays the content out inside the insets; by default the padding is the view's padding.
     */
    protected void applyInsets(Rect insets, Rect padding) {
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Called when the content bounds have changed from last to current.
     */
    protected void onBoundsChanged(Rect current, Rect last) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateContentBounds();
    }

    private void updateContentBounds() {
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }
        lastContentBounds.set(contentBounds);
        contentBounds.set(contentPadding.left, contentPadding.top,
                getMeasuredWidth() - contentPadding.right, getMeasuredHeight() - contentPadding.bottom);
        if (!contentBounds.equals(lastContentBounds)) {
            onBoundsChanged(new Rect(contentBounds), new Rect(lastContentBounds));
        }
    }
}
