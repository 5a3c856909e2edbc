package android.dev.support.recycler.adapter.dispatch;

import android.support.v7.widget.RecyclerView;

/**
 * Receives clicks wired by RecyclerViewAdapter; the position is read when the click happens, not
 * at holder creation.
 */
public interface ItemClickListener {
    /**
     * item click callback.
     *
     * @param adapter  A RecyclerViewAdapter holder mapping with
     * @param holder   Clicked ViewHolder {@link RecyclerView.ViewHolder}
     * @param position Clicked ViewHolder.getLayoutPosition {@link RecyclerView.ViewHolder#getLayoutPosition()}
     */
    void onItemClick(
            RecyclerView.Adapter adapter,
            RecyclerView.ViewHolder holder,
            int position);
}
