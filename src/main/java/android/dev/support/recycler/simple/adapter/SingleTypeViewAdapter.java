/*
 * Serves a list with one view type: every position reports type 0, and holders come from a
 * ViewTypeHolderFactory. RecyclerView's bind, recycle, attach and detach callbacks cast the holder
 * to SimpleViewTypeHolder and route through a method of the same role. That method forwards to the
 * optional binder or attach listener and does nothing when that hook is null. The class extends
 * the raw RecyclerViewAdapter type.
 */
package android.dev.support.recycler.simple.adapter;

import android.dev.support.recycler.adapter.RecyclerViewAdapter;
import android.dev.support.recycler.adapter.dispatch.HolderBindCallback;
import android.dev.support.recycler.adapter.factory.ViewTypeHolderFactory;
import android.dev.support.recycler.adapter.holder.HolderListener;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.dev.support.recycler.simple.holder.SimpleViewTypeHolder;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class SingleTypeViewAdapter<T> extends RecyclerViewAdapter {

    private ViewTypeHolderFactory<SimpleViewTypeHolder> holderFactory;
    private HolderBindCallback<T, SimpleViewTypeHolder> binder;
    private HolderListener<T, SimpleViewTypeHolder> attachListener;

    protected final SimpleViewTypeHolder createHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored; the factory receives only this adapter and the parent.
        return holderFactory.create(this, viewGroup);
    }

    @Override
    protected ViewTypeHolder newHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public final void bindHolder(SimpleViewTypeHolder viewHolder, int position, List<Object> payloads) {
        if (null != binder) {
            // Payloads pass through unchanged; by RecyclerView convention, an empty list asks for
            // a full bind.
            binder.bindHolder(this, position, viewHolder, payloads);
        }
    }

    public void recycleHolder(SimpleViewTypeHolder viewHolder) {
        if (null != binder) {
            binder.onHolderUnbound(this, viewHolder);
        }
    }

    public void attachHolder(SimpleViewTypeHolder holder) {
        if (null != attachListener) {
            attachListener.onAttach(this, holder);
        }
    }

    public void detachHolder(SimpleViewTypeHolder holder) {
        if (null != attachListener) {
            attachListener.onDetach(this, holder);
        }
    }

    public boolean onHolderFailedToRecycle(SimpleViewTypeHolder holder) {
        // This calls the base onFailedToRecycleView directly, because going through the override
        // below would call back into this method and recurse.
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast assumes every holder came from holderFactory; any other holder type throws
        // ClassCastException.
        recycleHolder((SimpleViewTypeHolder) holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((SimpleViewTypeHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((SimpleViewTypeHolder) holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return onHolderFailedToRecycle((SimpleViewTypeHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder((SimpleViewTypeHolder) holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // The fixed type 0 matches createHolder ignoring viewType.
        return 0;
    }


}
