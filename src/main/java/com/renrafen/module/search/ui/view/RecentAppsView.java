/*
 * A horizontal strip of app search results inside SearchActivity. setResults filters a mixed
 * SearchItem list down to AppSearchResult entries in a list shared with the adapter. A tap builds
 * that app's launch intent and starts it through the activity. A successful start logs an
 * analytics event, and a failure shows a toast. The host activity's event report follows either
 * way.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.module.search.core.app.AppSearchResult;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.ui.SearchActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAppsView extends FrameLayout {
    private RecyclerView recyclerView;
    private RecentAppsAdapter resultAdapter;
    /**
     * Shared by reference with the adapter and refilled in place by setResults.
     */
    private List<AppSearchResult> apps = new ArrayList<>();
    private SearchActivity activity;

    public RecentAppsView(Context context) {
        this(context, null);
    }

    public RecentAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated inside SearchActivity, because the click handler calls
        // markKeyboardPending and reportEvent on it; any other context makes construction throw.
        if (!(context instanceof SearchActivity)) {
            throw new RuntimeException("Context必须为SearchActivity");
        }
        activity = (SearchActivity) context;
        initView();
    }

    private void initView() {
        this.setVisibility(GONE);
        inflate(activity, R.layout.search_recent_apps_view, this);
        recyclerView = findViewById(R.id.rv_search_apps);
        resultAdapter = new RecentAppsAdapter(R.layout.item_search_recent_app, apps);
        SearchLinearLayoutManager layoutManager = new SearchLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal scrolling stays on and vertical is off, so the strip only scrolls sideways.
        layoutManager.setScrollEnabled(true, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            AppSearchResult app = (AppSearchResult) adapter.getItem(position);
            if (app != null) {
                Intent intent = app.createLaunchIntent(activity);
                // A null launch intent skips everything below, including the reportEvent call.
                if (intent != null) {
                    try {
                        activity.startActivity(intent);
                        // Reached only when startActivity did not throw, so the pending-keyboard
                        // mark and the analytics event happen only for launches that started.
                        activity.markKeyboardPending();

                        Map<String, String> data = new HashMap<>();
                        data.put("FROM", "search_w");
                        AnalyticsEvents.logEvent("open_app", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure, the stack trace is printed and a toast is shown, and no
                        // analytics event is logged.
                        ToastUtils.showTextRes(R.string.abandoned_promises_title);
                    }
                    // Reported for every tap with a non-null intent, whether the launch succeeded
                    // or failed.
                    activity.reportEvent("search_activity_apps_click_item");
                }
            }
        });
    }


    public void clearResults() {
        setResults(null);
    }

    public void setResults(List<SearchItem> results) {
        // As in NetResultView, visibility depends on the incoming list size, so a list with no
        // AppSearchResult still shows an empty strip.
        if (results != null && !results.isEmpty()) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        apps.clear();
        if (results != null) {
            for (SearchItem item : results) {
                if (item instanceof AppSearchResult) {
                    apps.add((AppSearchResult) item);
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    private class RecentAppsAdapter extends BaseQuickAdapter<AppSearchResult, BaseViewHolder> {

        RecentAppsAdapter(int layoutResId, List<AppSearchResult> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppSearchResult item) {
            bindApp(helper, item);
        }

        /**
         * Each cell shows the result's summary as its label, next to its icon.
         */
        protected void bindApp(BaseViewHolder holder, AppSearchResult item) {
            holder.setText(R.id.text_search_recent_apps_name, item.getSummary());
            holder.setImageDrawable(R.id.img_search_recent_apps_item, item.getIcon());
        }
    }
}
