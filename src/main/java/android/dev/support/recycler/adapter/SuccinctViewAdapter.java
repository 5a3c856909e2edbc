/*
 * Routes each RecyclerView holder callback to a ViewTypeDispatcher: view type lookup, creation
 * through newHolder, binding with payloads, attach, detach and recycle. Each call passes this
 * adapter as the DataSource together with the holder. The dispatcher field must be set before the
 * RecyclerView queries the adapter, because every route dereferences it.
 */
package android.dev.support.recycler.adapter;

import android.dev.support.recycler.adapter.dispatch.ViewTypeDispatcher;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A Succinct Adapter base.
 * <p>
 * reference {@link #newHolder(ViewGroup, int)} and {@link #bindHolderWithPayloads(ViewTypeHolder, int, List)} to its
 * {@link ViewTypeDispatcher}.
 *
 * @see ViewTypeDispatcher
 */
public class SuccinctViewAdapter<D, Holder extends ViewTypeHolder> extends RecyclerViewAdapter<D, Holder> {

    private ViewTypeDispatcher<D, Holder> dispatcher;

    @Override
    protected Holder newHolder(ViewGroup parent, int viewType) {
        // viewType is the value that getItemViewType got from the dispatcher's resolver, so
        // creation looks up the binder under the same key.
        return dispatcher.createHolder(this, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Holder viewHolder = (Holder) holder;
        bindHolderWithPayloads(viewHolder, position, payloads);
    }

    public void bindHolderWithPayloads(Holder holder, int position, List<Object> payloads) {
        dispatcher.bindHolder(this, holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        Holder viewHolder = (Holder) holder;
        attachHolder(viewHolder);
    }

    public void attachHolder(Holder holder) {
        dispatcher.onViewAttached(this, holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        Holder viewHolder = (Holder) holder;
        detachHolder(viewHolder);
    }

    public void detachHolder(Holder holder) {
        dispatcher.onViewDetached(this, holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Holder viewHolder = (Holder) holder;
        recycleHolder(viewHolder);
    }

    public void recycleHolder(Holder holder) {
        dispatcher.onViewRecycled(this, holder);
    }

    @Override
    public final int getItemViewType(int position) {
        return dispatcher.getItemViewType(this, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
