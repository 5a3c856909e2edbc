/*
 * Replacement for BRVAHMultipleItemRvAdapter's ProviderDelegate (com.chaychan.adapter, not served by a
 * registry): the row types of a MultipleItemRvAdapter, by view type.
 */
package com.chaychan.adapter;

import android.util.SparseArray;

public class ProviderDelegate {
    private final SparseArray<BaseItemProvider> itemProviders = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        itemProviders.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return itemProviders;
    }
}
