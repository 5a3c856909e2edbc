/*
 * Connects ItemTouchHelper gestures to three pluggable hooks. A MovementFlagsProvider picks the
 * allowed directions, and a MoveSwipeListener receives adapter positions for moves and swipes. An
 * ItemTouchCallbacks handles selection, clearing, swipe drawing, animation durations and
 * thresholds. Where a hook is null, defaults apply: flags come from the layout manager, onMove
 * returns false, and the base class values are used. Long-press drag and item swipe both start
 * enabled.
 */
package android.dev.support.recycler.gesture;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 默认的 {@link ItemTouchHelper.Callback} 实现。
 */
public class DefaultItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * When null, getMovementFlags derives directions from the RecyclerView's layout manager
     * instead.
     */
    private MovementFlagsProvider movementFlagsProvider;
    private ItemTouchCallbacks touchCallbacks;
    private MoveSwipeListener moveSwipeListener;
    private boolean longPressDragEnabled = true;
    private boolean itemViewSwipeEnabled = true;

    public DefaultItemTouchHelperCallback(MoveSwipeListener moveSwipeListener) {
        this.moveSwipeListener = moveSwipeListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int moveFlags, swipeFlags;

        if (movementFlagsProvider == null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager must be tested before LinearLayoutManager because it extends it;
            // with the order swapped, grids would get the one-axis linear flags.
            if (layoutManager instanceof GridLayoutManager) {
                moveFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                // A horizontal list drags along its axis (left/right) and swipes across it
                // (up/down); a vertical list gets the reverse.
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    moveFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    moveFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            } else {
                // Any other layout manager, or none, gets no drag or swipe directions.
                moveFlags = 0;
                swipeFlags = 0;
            }
        } else {
            moveFlags = movementFlagsProvider.getDragFlags(recyclerView, viewHolder);
            swipeFlags = movementFlagsProvider.getSwipeFlags(recyclerView, viewHolder);
        }

        return makeMovementFlags(moveFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean result = false;
        // When the same view type is required, a move between holders of different types returns
        // false and the listener is not called.
        if (touchCallbacks != null && touchCallbacks.isSameViewTypeRequired()) {
            if (source.getItemViewType() == target.getItemViewType()) {
                if (moveSwipeListener != null) {
                    // The listener's return decides; true tells ItemTouchHelper the move was
                    // applied at these adapter positions.
                    result = moveSwipeListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                }
            }
        } else if (moveSwipeListener != null) {
            result = moveSwipeListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return result;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (moveSwipeListener != null) {
            // Only the position is forwarded; the swipe direction is dropped.
            moveSwipeListener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (touchCallbacks != null) {
            // The hook runs before the base class updates its own selection handling.
            touchCallbacks.onSelectedChanged(viewHolder, actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets the view first, so the hook sees it already restored.
        super.clearView(recyclerView, viewHolder);
        if (touchCallbacks != null) {
            touchCallbacks.clearView(recyclerView, viewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Only swipe drawing is forwarded; drag drawing uses just the base behaviour.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && touchCallbacks != null) {
            touchCallbacks.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        if (touchCallbacks == null) {
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        long duration = touchCallbacks.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        // Zero is kept as a valid duration. A negative value picks a constant by type: for
        // example, -1 with ANIMATION_TYPE_DRAG gives DEFAULT_DRAG_ANIMATION_DURATION, and either
        // swipe type gives DEFAULT_SWIPE_ANIMATION_DURATION.
        if (duration >= 0) {
            return duration;
        }

        return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? DEFAULT_DRAG_ANIMATION_DURATION : DEFAULT_SWIPE_ANIMATION_DURATION;
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        if (null == touchCallbacks) {
            return super.getMoveThreshold(viewHolder);
        }

        float threshold = touchCallbacks.getMoveThreshold(viewHolder);
        // Zero or negative falls back to the base threshold, unlike the duration, where zero is
        // accepted.
        if (threshold > 0) {
            return threshold;
        }
        return super.getMoveThreshold(viewHolder);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        if (null == touchCallbacks) {
            return super.getSwipeThreshold(viewHolder);
        }

        float threshold = touchCallbacks.getSwipeThreshold(viewHolder);
        // Same rule as the move threshold: only a positive value overrides the base.
        if (threshold > 0) {
            return threshold;
        }
        return super.getSwipeThreshold(viewHolder);
    }
}
