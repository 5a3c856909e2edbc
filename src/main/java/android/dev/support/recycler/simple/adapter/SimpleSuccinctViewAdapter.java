/*
 * Fixes SuccinctViewAdapter's holder type to SimpleViewTypeHolder without adding behaviour.
 */
package android.dev.support.recycler.simple.adapter;

import android.dev.support.recycler.adapter.SuccinctViewAdapter;
import android.dev.support.recycler.simple.holder.SimpleViewTypeHolder;

public class SimpleSuccinctViewAdapter<D> extends SuccinctViewAdapter<D, SimpleViewTypeHolder> {
}
