package android.dev.support.recycler.adapter.dispatch;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;

/**
 * An Resolver who resolve the adapter's item ViewType.
 *
 * @see ViewTypeDispatcher
 */
public interface ViewTypeResolver<D, Holder extends ViewTypeHolder> {

    /**
     * Resolve viewType.
     *
     * @param dataSource DataSource
     * @param dispatcher Dispatcher who call it
     * @param position   Data location in DataSource.
     * @return ViewType
     */
    int resolveViewType(DataSource<D> dataSource, ViewTypeDispatcher<D, Holder> dispatcher, int position);
}
