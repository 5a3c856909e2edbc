/*
 * Shows drawer search results in a four-column vertical grid, or a no-apps message, or a prompt to
 * search the store, depending on the state set by its owner. Results arrive through setApps, and a
 * null or empty list clears the grid instead of replacing its items. Tapping the store prompt
 * first notifies the owner's listener and then, if a search controller was supplied, opens the
 * store search.
 */
package com.renrafen.launcher.allapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.allapps.vertical.VerticalAdapter;
import com.renrafen.launcher.lib.R;

import java.util.List;

public class AllAppsFilterView extends FrameLayout {

    private Context context;
    private TextView noAppsText;
    private TextView searchInGooglePlayText;
    private RecyclerView recyclerView;
    private VerticalAdapter adapter;

    private DefaultSearchBarController searchController;
    private OnClickListener searchInGpClickListener;

    public AllAppsFilterView(Context context) {
        this(context, null);
    }

    public AllAppsFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    /**
     * Runs from the constructor, so the inflated layout and the looked-up child views exist before
     * any setter is called.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View.inflate(context, R.layout.all_apps_filter_popup, this);

        noAppsText = findViewById(R.id.text_apps_filter_no_app);
        searchInGooglePlayText =
                findViewById(R.id.text_apps_filter_search_in_gp);
        recyclerView = findViewById(R.id.rv_all_apps_filter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);

        adapter = new VerticalAdapter(context, null, 1001);
        // Four columns that scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        setupSearchInGpClick();
    }

    public void setSearchController(DefaultSearchBarController searchController) {
        this.searchController = searchController;
    }

    public static final int STATE_NO_APPS = 0;
    public static final int STATE_RESULT = 1;
    public static final int STATE_SEARCH_IN_GOOGLE_PLAY = 2;

    /**
     * Values other than the three constants leave visibility unchanged. In the result state the
     * store link stays visible under the list, with different text than in the no-result state.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_NO_APPS:
                noAppsText.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
                searchInGooglePlayText.setVisibility(GONE);
                break;
            case STATE_RESULT:
                noAppsText.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
                searchInGooglePlayText.setText(R.string.search_in_google_play);
                searchInGooglePlayText.setVisibility(VISIBLE);
                break;
            case STATE_SEARCH_IN_GOOGLE_PLAY:
                noAppsText.setVisibility(GONE);
                recyclerView.setVisibility(GONE);
                searchInGooglePlayText.setText(R.string.no_result_search_in_gp);
                searchInGooglePlayText.setVisibility(VISIBLE);
                break;
        }
    }

    private void setupSearchInGpClick() {
        searchInGooglePlayText.setOnClickListener(v -> {
            if (searchInGpClickListener != null) {
                searchInGpClickListener.onClick(v);
            }
            if (searchController != null) {
                searchController.openSearchInGooglePlay();
            }
        });
    }

    public void setItemListeners(OnTouchListener itemTouchListener, OnClickListener itemClickListener,
                                 OnLongClickListener longClickListener) {
        adapter.setItemListeners(itemTouchListener, itemClickListener, longClickListener);
    }

    /**
     * A null or empty list clears the grid instead of replacing its items.
     */
    public void setApps(List<AppEntry> items) {
        if (items != null && !items.isEmpty()) {
            adapter.setItems(items);
        } else {
            clearApps();
        }
    }

    public void clearApps() {
        adapter.clearItems();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnSearchInGPListener(OnClickListener listener) {
        this.searchInGpClickListener = listener;
    }
}
