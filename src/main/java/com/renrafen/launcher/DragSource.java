package com.renrafen.launcher;

import android.view.View;

/**
 * A view a drag can start from: the drawer, the widgets panel, the workspace. It says which drop
 * targets take its items and hears how the drop ended.
 */
public interface DragSource {

    boolean supportsFlingToDelete();

    boolean supportsAppInfoDropTarget();

    boolean supportsDeleteDropTarget();

    default boolean supportsUninstallDropTarget() {
        return false;
    }

    default boolean supportsSearchDrop() {
        return false;
    }

    /**
     * How much larger than the icon the dragged view shows, e.g. 1.5 for a cell 1.5 times the icon.
     */
    float getIntrinsicIconScaleFactor();

    void onFlingToDeleteCompleted();

    /**
     * The drag ended on target (null when it ended over no drop target); success tells whether
     * the target took the item.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success);
}
