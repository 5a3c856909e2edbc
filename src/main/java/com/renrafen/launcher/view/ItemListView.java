/*
 * Lays out one child per adapter item in a vertical column without view recycling, and rebuilds
 * every child whenever the adapter reports a change. setAdapter only moves the observer, so the
 * first fill needs an explicit populateViews call.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ItemListView extends LinearLayout {

    private BaseAdapter adapter;
    /**
     * One final instance, so the observer that was registered is the one unregistered when the
     * adapter changes.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver();

    public ItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
    }

    public ItemListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAdapter(BaseAdapter adapter) {
        if(this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        this.adapter = adapter;
        if(this.adapter != null) {
            this.adapter.registerDataSetObserver(observer);
        }
    }

    void clearViews() {
        // Removes children without requesting a layout; invalidate then redraws.
        removeAllViewsInLayout();

        invalidate();
    }

    public void populateViews() {
        clearViews();

        if(adapter == null) {
            return;
        }

        int count = adapter.getCount();
        if(count == 0) {
            return;
        }

        for(int i = 0; i < count; i++) {
            // No convertView is passed, so the adapter builds a fresh view for every item on each
            // rebuild.
            View item = adapter.getView(i, null, this);
            addView(item, i);
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateViews();
        }
    }
}
