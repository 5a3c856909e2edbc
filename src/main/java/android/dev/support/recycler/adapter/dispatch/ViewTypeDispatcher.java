package android.dev.support.recycler.adapter.dispatch;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.binder.ViewTypeBinder;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView.Adapter's component which binds a ViewHolder to a {@link ViewTypeBinder} with it's ViewType.
 *
 * @see ViewTypeBinder
 * @see ViewTypeResolver
 */

@SuppressWarnings("all")
public abstract class ViewTypeDispatcher<D, Holder extends ViewTypeHolder> {

    /**
     * Binders keyed by ViewType.
     */
    private SparseArray<ViewTypeBinder<D, Holder>> binders;

    /**
     * When no type specific binder for ViewHolder registered;
     */
    private ViewTypeBinder<D, Holder> fallbackBinder;

    /**
     * An resolver who resolve the adapter's item ViewType.
     */
    private ViewTypeResolver<D, Holder> resolver;

    protected ViewTypeDispatcher(ViewTypeResolver<D, Holder> resolver) {
        this.resolver = resolver;
    }

    /**
     * The adapter calls this to create an new ViewHolder with ViewType.
     *
     * @param dataSource the DataSource which hold the data
     * @param parent     the parent ViewGroup to be attach
     * @param viewType   the ViewType returned by {@link #getItemViewType(DataSource, int)}
     * @return A fresh new ViewHolder.
     */
    public Holder createHolder(DataSource<D> dataSource, ViewGroup parent, int viewType) {
        // SparseArray.get gives null for an unregistered type, which falls to fallbackBinder; with
        // neither, creation throws NullPointerException naming the type.
        ViewTypeBinder<D, Holder> binder = binders.get(viewType);
        Holder holder;
        if (binder == null) {
            if(fallbackBinder == null) {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + viewType);
            }
            holder = fallbackBinder.createHolder(dataSource,parent);
        } else {
            holder = binder.createHolder(dataSource, parent);
        }
        // A binder whose newHolder returns null fails here. When the fallback made it, binder is
        // null and the message prints "null".
        if (holder == null) {
            throw new NullPointerException("ViewHolder returned from " + binder + " for ViewType =" + viewType + " is null!");
        }

        return holder;
    }

    /**
     * Bind a ViewHolder with DataSource.
     *
     * @param dataSource Data for holder bind
     * @param holder     ViewHolder for bind
     * @param position   ViewHolder position
     */
    public void bindHolder(DataSource<D> dataSource, Holder holder, int position, List<Object> payloads) {
        // The binder is chosen by the type the holder was created with, so binding reaches the
        // binder that created it, even if the resolver would now answer differently for this
        // position.
        int viewType = holder.getItemViewType();
        ViewTypeBinder<D, Holder> binder = binders.get(viewType);
        if (binder == null) {
            if(fallbackBinder == null) {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + viewType);
            }
            fallbackBinder.bindHolder(dataSource, position, holder, payloads);
        } else {
            binder.bindHolder(dataSource, position, holder, payloads);
        }
    }

    /**
     * Let it resolve viewType by resolver.
     *
     * @param dataSource DataSource to resolve viewType
     * @param position   Data position in DataSource.
     * @return the resolved ViewType
     */
    public int getItemViewType(DataSource<D> dataSource, int position) {
        // The resolver's result is the key into binders and is what RecyclerView passes back to
        // createHolder.
        return resolver.resolveViewType(dataSource, this, position);
    }

    /**
     * Like create and bind, attach throws when the type has neither a binder nor a fallback.
     */
    public void onViewAttached(DataSource<D> dataSource, Holder holder) {
        int viewType = holder.getItemViewType();
        ViewTypeBinder<D, Holder> binder = binders.get(viewType);
        if (binder == null) {
            if(fallbackBinder == null) {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + viewType);
            }
            fallbackBinder.onViewAttached(dataSource, holder);
        }else {
            binder.onViewAttached(dataSource, holder);
        }
    }

    /**
     * Detach and recycle do nothing when the type has neither a binder nor a fallback.
     */
    public void onViewDetached(DataSource<D> dataSource, Holder holder) {
        int viewType = holder.getItemViewType();
        ViewTypeBinder<D, Holder> binder = binders.get(viewType);
        if (binder == null) {
            if(fallbackBinder != null) {
                fallbackBinder.onViewDetached(dataSource, holder);
            }
        }else {
            binder.onViewDetached(dataSource, holder);
        }
    }

    public void onViewRecycled(DataSource<D> dataSource, Holder holder) {
        int viewType = holder.getItemViewType();
        ViewTypeBinder<D, Holder> binder = binders.get(viewType);
        if (binder == null) {
            if(fallbackBinder != null) {
                fallbackBinder.onViewRecycled(dataSource, holder);
            }
        }else {
            binder.onViewRecycled(dataSource, holder);
        }
    }
}
