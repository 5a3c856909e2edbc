package android.dev.support.recycler.adapter.dispatch;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;

import java.util.List;

/**
 * Pairs bindHolder with onHolderUnbound; anything a holder acquires while bound to its data should
 * be released in onHolderUnbound.
 */
public interface HolderBindCallback<D, Holder extends ViewTypeHolder> {

    /**
     * Maps a holder to its data.
     * @param dataSource DataSource which Adapter mapping with
     * @param position     DataSource location position
     * @param holder     ViewHolder that need data mapping
     */
    void bindHolder(DataSource<D> dataSource, int position, Holder holder, List<Object> payloads);

    /**
     * Releases a holder.
     * @param dataSource DataSource which Adapter mapping with
     * @param holder     ViewHolder to be released
     */
    void onHolderUnbound(DataSource<D> dataSource, Holder holder);
}
