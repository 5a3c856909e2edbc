package com.renrafen.launcher;

import android.view.View;

/**
 * A view a dragged item can be dropped on. The DragController finds the target under the finger
 * by the view's bounds on screen.
 */
public interface DropTarget {

    /**
     * What is being dragged and where: x and y are the finger's position in the DragLayer.
     */
    class DragObject {
        public int x;
        public int y;
        public Object dragInfo;
        public DragSource dragSource;
        public View dragView;
        public int dragAction;
        /**
         * Whether the drag view stays until the drop animation has ended; a failed drop removes it
         * at once.
         */
        public boolean deferDragViewCleanupPostAnimation = true;
    }

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);

    default void onDragEnter(DragObject d) {
    }

    default void onDragExit(DragObject d) {
    }
}
