/*
 * Drop target that takes only AppEntry items from sources that allow deletion, and removes each
 * dropped item through the model of DeviceProfileHolder, as a one-item list.
 */
package com.renrafen.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The "remove" target of the drag bar: a home-screen item dropped on it leaves the home screen.
 */
public class DeleteDropTarget extends TextView implements DropTarget {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Both checks are needed, because onDrop casts dragInfo to AppEntry without checking
        // again.
        return d.dragSource.supportsDeleteDropTarget() && d.dragInfo instanceof AppEntry;
    }

    @Override
    public void onDrop(DragObject d) {
        ArrayList<AppEntry> removed = new ArrayList<>();
        removed.add((AppEntry) d.dragInfo);
        DeviceProfileHolder.getInstance().getModel().removeItems(removed);
    }

    @Override
    public void onDragEnter(DragObject d) {
        // The selected state lasts from enter to exit, so the view can look different while an
        // item hovers over it.
        setSelected(true);
    }

    @Override
    public void onDragExit(DragObject d) {
        setSelected(false);
    }
}
