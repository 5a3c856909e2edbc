package android.dev.support.recycler.adapter;

/**
 * A DataSource holds a dataset that adapters and binders refer to.
 */
public interface DataSource<D> {

}
