/*
 * Replacement for BRVAHMultipleItemRvAdapter's BaseItemProvider (com.chaychan.adapter, not served by a
 * registry): one row type of a MultipleItemRvAdapter, its layout and how it binds.
 */
package com.chaychan.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    /** The context of the row being bound, set before each convert. */
    public Context mContext;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);
}
