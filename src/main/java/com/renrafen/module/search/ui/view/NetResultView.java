/*
 * A vertical list of web search suggestions that stays hidden while it has nothing to show.
 * setResults takes a mixed SearchItem list, keeps only the NetSearchResult entries in a list
 * shared with the adapter, and refreshes it. Tapping a row passes that result's title, as plain
 * text, to the registered OnItemSelectListener.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.engine.NetSearchResult;
import com.renrafen.module.search.results.SearchItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NetResultView extends FrameLayout{
    private Context context;
    private RecyclerView recyclerView;
    private NetResultAdapter resultAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<NetSearchResult> items = new ArrayList<>();
    private OnItemSelectListener clickListener;

    public NetResultView(Context context) {
        this(context, null);
    }

    public NetResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        // The view starts hidden until a non-empty result list arrives.
        this.setVisibility(GONE);
        inflate(context, R.layout.search_net_view, this);
        recyclerView = findViewById(R.id.rv_search_net);
        resultAdapter = new NetResultAdapter(R.layout.item_search_net, items);
        SearchLinearLayoutManager layoutManager = new SearchLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Both scroll directions are turned off, so this list never scrolls in response to drags.
        layoutManager.setScrollEnabled(false, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            NetSearchResult item = (NetSearchResult)adapter.getItem(position);
            // Taps are ignored when the adapter yields no item or when no listener has been set
            // yet.
            if(item != null && clickListener != null){
                clickListener.onItemSelected(item.getTitle().toString());
            }
        });
    }

    public void clearResults() {
        setResults(null);
    }

    public void setResults(List<SearchItem> results) {
        // Visibility follows the size of the incoming list, not the filtered count. A non-empty
        // list with no NetSearchResult in it still shows the view, with zero rows.
        if (results != null && !results.isEmpty()) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        items.clear();
        if(results != null){
            for(SearchItem item : results){
                if(item instanceof NetSearchResult){
                    items.add((NetSearchResult)item);
                }
            }
        }
        // A full refresh is used because the whole backing list may have changed.
        resultAdapter.notifyDataSetChanged();
    }

    public void setOnClickItemListener(OnItemSelectListener listener){
        clickListener = listener;
    }

    private class NetResultAdapter extends BaseQuickAdapter<NetSearchResult, BaseViewHolder> {

        NetResultAdapter(int layoutResId, List<NetSearchResult> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NetSearchResult item) {
            bindNetItem(helper, item);
        }


        protected void bindNetItem(BaseViewHolder holder, NetSearchResult item) {
            // Each row binds only the result's title.
            holder.setText(R.id.text_search_net_text, item.getTitle());
        }
    }

    public interface OnItemSelectListener{
        void onItemSelected(String text);
    }
}
