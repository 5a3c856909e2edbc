package android.dev.support.recycler.simple.adapter;

import android.dev.support.recycler.adapter.RecyclerViewAdapter;
import android.dev.support.recycler.simple.holder.SimpleViewTypeHolder;

/**
 * 简单的 {@link android.support.v7.widget.RecyclerView.Adapter} 扩展封装，
 * 使用 {@link SimpleViewTypeHolder} 作为视图持有者。
 */
public abstract class SimpleRecyclerViewAdapter<D> extends RecyclerViewAdapter<D, SimpleViewTypeHolder> {
}
