/*
 * Fixes RecyclerViewDragAdapter's holder type to SimpleViewTypeHolder, adding no members.
 */
package android.dev.support.recycler.simple.adapter;

import android.dev.support.recycler.adapter.RecyclerViewDragAdapter;
import android.dev.support.recycler.simple.holder.SimpleViewTypeHolder;

public class SimpleRecyclerViewDragAdapter<D> extends RecyclerViewDragAdapter<D, SimpleViewTypeHolder> {
}
