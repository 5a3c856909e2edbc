package android.dev.support.recycler.adapter.binder;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.view.ViewGroup;

import java.util.List;

/**
 * A type specific ViewHolder binder, registered to a {@link android.dev.support.recycler.adapter.dispatch.ViewTypeDispatcher}
 *
 * @see android.dev.support.recycler.adapter.dispatch.ViewTypeDispatcher
 */
public abstract class ViewTypeBinder<D, Holder extends ViewTypeHolder> {

    /**
     * Create a new ViewHolder instance.
     *
     * @param data   DataSource which hold the location of Data
     * @param parent ViewGroup to be attached to.
     * @return Holder
     */
    protected abstract Holder newHolder(DataSource<?> data, ViewGroup parent);

    /**
     * Bind data and holder.
     *
     * @param data     DataSource which hold the location of Data
     * @param position Holder position in DataSource
     * @param holder   Holder
     */
    public abstract void bindHolder(DataSource<D> data, int position, Holder holder, List<Object> payloads);

    /**
     * Called when new holder created.
     */
    protected void onHolderCreated(DataSource<?> data, Holder holder, ViewGroup parent) {

    }

    /**
     * Final so onHolderCreated always runs right after newHolder. A null from newHolder still
     * reaches onHolderCreated before the dispatcher throws.
     */
    public final Holder createHolder(DataSource<?> data, ViewGroup parent) {
        Holder holder = newHolder(data, parent);
        onHolderCreated(data, holder, parent);
        return holder;
    }

    /**
     * No-op hooks; override to start or stop per-view work as the view enters or leaves the
     * window.
     */
    public void onViewAttached(DataSource<D> data, Holder holder) {

    }

    public void onViewDetached(DataSource<D> data, Holder holder) {

    }

    /**
     * Called when a view created by this binder has been recycled.
     *
     * @param data   DataSource which hold the location of Data
     * @param holder The ViewHolder containing the view that was recycled
     */
    public void onViewRecycled(DataSource<D> data, Holder holder) {

    }
}
