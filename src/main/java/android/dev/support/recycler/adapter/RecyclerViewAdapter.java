/*
 * Base RecyclerView adapter that keeps its rows in one list and gets holders from the subclass's
 * newHolder. onCreateViewHolder goes through buildHolder, which runs the optional created-callback
 * and, when a click listener is set, attaches a click handler to the holder's clickable view.
 * getItemCount and removeItem work on the same list that subclasses reorder.
 */
package android.dev.support.recycler.adapter;

import android.dev.support.recycler.adapter.dispatch.HolderCreatedCallback;
import android.dev.support.recycler.adapter.dispatch.ItemClickListener;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T, Holder extends ViewTypeHolder> extends RecyclerView.Adapter implements DataSource<T> {

    /**
     * Package-private so adapters in this package, such as the drag adapter, can reorder it
     * directly.
     */
    final List<T> items = new ArrayList<>();

    private HolderCreatedCallback<T, Holder> viewHolderCallback;

    private ItemClickListener itemClickListener;

    protected abstract Holder newHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent, viewType);
    }

    public final Holder buildHolder(ViewGroup parent, int viewType) {
        Holder holder = newHolder(parent, viewType);
        if (viewHolderCallback != null) {
            viewHolderCallback.onHolderCreated(this, holder, viewType);
        }

        if (itemClickListener != null) {
            // The handler reads the layout position at click time and does not keep the position
            // from creation, because one holder is reused for different rows.
            getClickableView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    if (isValidPosition(position)) {
                        itemClickListener.onItemClick(RecyclerViewAdapter.this, holder, position);
                    }
                }
            });
        }

        return holder;
    }

    public final void bindHolder(ViewTypeHolder holder, int position) {
        // Nothing to bind here.
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Negative positions are ignored. notifyItemRemoved runs after the list change, so the count
     * the view sees already matches items.
     */
    public void removeItem(int position) {
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    protected boolean isValidPosition(int position) {
        // Rejects NO_POSITION, which getLayoutPosition gives for a holder that is not laid out,
        // and any other negative index.
        return position != RecyclerView.NO_POSITION && position >= 0 && position < Integer.MAX_VALUE;

    }

    /**
     * Subclasses can override this so that only a child view, not the whole row, receives item
     * clicks.
     */
    protected View getClickableView(ViewTypeHolder holder) {
        return holder.itemView;
    }
}
