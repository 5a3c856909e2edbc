package android.dev.support.recycler.adapter.dispatch;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;

/**
 * RecyclerViewAdapter calls this right after newHolder, before click wiring, with itself as the
 * DataSource.
 */
public interface HolderCreatedCallback<T, Holder extends ViewTypeHolder> {
    /**
     * Called by the adapter after it has created a new holder.
     * @param dataSource DataSource which Adapter mapping with
     * @param holder     new ViewHolder
     * @param viewType   created ViewHolder's ViewType
     */
    void onHolderCreated(DataSource<T> dataSource, Holder holder, int viewType);
}
