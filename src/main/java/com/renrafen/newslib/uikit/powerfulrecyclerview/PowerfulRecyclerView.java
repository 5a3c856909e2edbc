/*
 * A RecyclerView subclass that adds no behaviour and offers the constructors for code and for XML
 * layouts.
 */
package com.renrafen.newslib.uikit.powerfulrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The news list's RecyclerView.
 */
public class PowerfulRecyclerView extends RecyclerView {
    public PowerfulRecyclerView(Context context) {
        super(context);
    }

    public PowerfulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
