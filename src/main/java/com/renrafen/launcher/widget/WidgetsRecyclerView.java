package com.renrafen.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.renrafen.launcher.model.WidgetList;

/**
 * The widgets panel's list of system widgets, a row per package, inside its background.
 */
public class WidgetsRecyclerView extends RecyclerView {

    private WidgetList widgets;

    public WidgetsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list shown; a new one shows from its top.
     */
    public void setWidgets(WidgetList widgets) {
        if (widgets != this.widgets) {
            this.widgets = widgets;
            scrollToPosition(0);
        }
    }

    /**
     * Keeps the rows inside the background's padding.
     */
    public void updateBackgroundPadding(Rect padding) {
        setPadding(padding.left, getPaddingTop(), padding.right, getPaddingBottom());
    }
}
