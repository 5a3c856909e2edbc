/*
 * Adds drag-to-reorder and swipe-to-remove to the dispatcher-based adapter. An ItemTouchHelper
 * driven by DefaultItemTouchHelperCallback reports moves and swipes back through onItemMove and
 * onItemSwiped, which edit the shared items list and notify the view.
 */
package android.dev.support.recycler.adapter;

import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.dev.support.recycler.gesture.DefaultItemTouchHelperCallback;
import android.dev.support.recycler.gesture.MoveSwipeListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

/**
 * A Adapter implements the {@link MoveSwipeListener}
 * with {@link #onItemMove(int, int)} and {@link #onItemSwiped(int)} mapping.
 */
public class RecyclerViewDragAdapter<D, Holder extends ViewTypeHolder> extends SuccinctViewAdapter<D,Holder>
        implements MoveSwipeListener {

    private ItemTouchHelper touchHelper = new ItemTouchHelper(new DefaultItemTouchHelperCallback(this));

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper is attached when the adapter joins a RecyclerView and released with null on
        // detach, so it does not stay bound to a view the adapter has left.
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        touchHelper.attachToRecyclerView(null);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Adjacent swaps shift every item between the two positions by one and keep their order.
        // Moving 1 to 3 in [a,b,c,d] swaps (1,2) and then (2,3), giving [a,c,d,b], which matches
        // the single notifyItemMoved.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSwiped(int position) {
        // Swipes go through removeItem, so the list edit and its removal notice stay in one place.
        removeItem(position);
    }

}
