/*
 * Abstract FrameLayout base for the drawer's list views, which also takes drawer callbacks.
 * Subclasses must support reset, an integer sort type, and item touch, click and long-click
 * listeners supplied by their owner.
 */
package com.renrafen.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbsDrawerView extends FrameLayout implements DrawerEvents.DrawerCallback {

    public AbsDrawerView(Context context) {
        this(context, null);
    }

    public AbsDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void reset();

    public abstract void setSortType(int type);

    public abstract void setItemListeners(View.OnTouchListener touchListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener);
}
