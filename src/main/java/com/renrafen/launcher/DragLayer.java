package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The root of the Launcher's layout: workspace, hotseat, page indicator, top bars and the
 * containers of the drawer, widgets and hidden apps lie in it.
 */
public class DragLayer extends InsettableFrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
