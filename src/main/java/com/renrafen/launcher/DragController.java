package com.renrafen.launcher;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Moves a dragged item over the DragLayer: startDrag shows a picture of it under the finger, the
 * DragLayer hands its touch events here while the drag lasts, and where the finger is lifted the
 * drop target under it takes the item, or the drag ends over no target.
 */
public class DragController {

    public static final int DRAG_ACTION_MOVE = 0;
    /**
     * The item is copied to the drop target: its source (drawer, widgets panel) keeps it.
     */
    public static final int DRAG_ACTION_COPY = 1;

    /**
     * Hears drags start and end.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private DragLayer dragLayer;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private DropTarget.DragObject dragObject;
    private DropTarget lastTarget;
    private int motionDownX;
    private int motionDownY;
    private int offsetX;
    private int offsetY;
    private final Rect tmpRect = new Rect();
    private final int[] tmpLocation = new int[2];

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    /**
     * Starts a drag of dragInfo from source. The picture is the bitmap shown at scale over the
     * part viewImageBounds of v, so it starts where the user sees the item; the bitmap is copied
     * and may be recycled by the caller afterwards.
     */
    public void startDrag(View v, Bitmap bitmap, DragSource source, Object dragInfo, Rect viewImageBounds,
                          int dragAction, float initialDragViewScale) {
        getLocationInDragLayer(v, tmpLocation);
        int left = tmpLocation[0] + viewImageBounds.left;
        int top = tmpLocation[1] + viewImageBounds.top;
        offsetX = motionDownX - left;
        offsetY = motionDownY - top;

        ImageView dragView = new ImageView(dragLayer.getContext());
        dragView.setScaleType(ImageView.ScaleType.FIT_XY);
        dragView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
        int width = Math.round(bitmap.getWidth() * initialDragViewScale);
        int height = Math.round(bitmap.getHeight() * initialDragViewScale);
        dragLayer.addView(dragView, new FrameLayout.LayoutParams(width, height));
        dragView.setTranslationX(left);
        dragView.setTranslationY(top);

        dragObject = new DropTarget.DragObject();
        dragObject.dragInfo = dragInfo;
        dragObject.dragSource = source;
        dragObject.dragView = dragView;
        dragObject.dragAction = dragAction;
        dragObject.x = motionDownX;
        dragObject.y = motionDownY;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Remembers where each gesture starts; while a drag lasts the DragLayer takes the events.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            motionDownX = (int) ev.getX();
            motionDownY = (int) ev.getY();
        }
        return isDragging();
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                moveTo(x, y);
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    /**
     * Ends the drag over no drop target.
     */
    public void cancelDrag() {
        if (isDragging()) {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragObject);
            }
            dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
            endDrag();
        }
    }

    private void moveTo(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        dragObject.dragView.setTranslationX(x - offsetX);
        dragObject.dragView.setTranslationY(y - offsetY);
        DropTarget target = findDropTarget(x, y);
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
            lastTarget = target;
        }
    }

    private void drop() {
        DropTarget target = findDropTarget(dragObject.x, dragObject.y);
        boolean accepted = false;
        if (target != null) {
            target.onDragExit(dragObject);
            if (target.acceptDrop(dragObject)) {
                target.onDrop(dragObject);
                accepted = true;
            }
        }
        dragObject.dragSource.onDropCompleted((View) target, dragObject, false, accepted);
        endDrag();
    }

    private void endDrag() {
        dragLayer.removeView(dragObject.dragView);
        dragObject = null;
        lastTarget = null;
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }

    /**
     * The last added visible target whose bounds hold the point of the DragLayer.
     */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            View view = (View) target;
            if (!view.isShown()) {
                continue;
            }
            getLocationInDragLayer(view, tmpLocation);
            tmpRect.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + view.getWidth(), tmpLocation[1] + view.getHeight());
            if (tmpRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void getLocationInDragLayer(View view, int[] location) {
        int[] layerLocation = new int[2];
        dragLayer.getLocationInWindow(layerLocation);
        view.getLocationInWindow(location);
        location[0] -= layerLocation[0];
        location[1] -= layerLocation[1];
    }
}
