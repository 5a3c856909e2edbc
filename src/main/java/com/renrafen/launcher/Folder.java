package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An open folder of home-screen items. The drag sources treat a drop on it like a drop on the
 * workspace: the item stays where it was dropped.
 */
public class Folder extends LinearLayout {

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
