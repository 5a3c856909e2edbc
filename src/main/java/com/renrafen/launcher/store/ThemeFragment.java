/*
 * Shows the store's themes in a three-column grid, first from a file cache and then page by page
 * from the store API. onAttach keeps the context. onCreateView registers the skin-update receiver,
 * reads the current skin package and builds the grid and its adapter. onActivityCreated reads the
 * cache on an IO thread, shows it on the main thread, and only then posts the first network
 * request. Each later request is triggered by the adapter's load-more listener or by the empty
 * view's retry tap. A tapped item opens a preview screen or the app page. The skin-update
 * broadcast refreshes which cell is marked as in use.
 */
package com.renrafen.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.StoreApi;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.StoreEmptyView;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.lib.store.network.LoadMoreBottomView;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThemeFragment extends JumpStatisticsFragment {

    /**
     * Number of columns in the grid.
     */
    private static final int SPAN_COUNT = 3;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    /**
     * Set in onAttach and set to null in onDetach; the request error handler checks it so it does
     * not touch the UI after detach.
     */
    private Context context;
    /**
     * Count of pages that returned items, reset to 0 in onActivityCreated; zero means the next
     * result replaces the grid instead of appending to it.
     */
    private int pageIndex;
    private RecyclerView recyclerView;
    private ThemeItemAdapter adapter;
    /**
     * Subscription of the most recent page request; a new request disposes the previous one, and
     * onDestroy disposes whatever is left.
     */
    private Disposable disposable;
    private Disposable cacheDisposable;
    private StoreEmptyView emptyView;
    /**
     * Package of the skin in use, compared against each item's pkgName in bindItem.
     */
    private String currentPkgName;

    /**
     * Keeps the in-use marker in step with skin changes by re-reading the preference and rebinding
     * every visible cell.
     */
    private BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPkgName = LauncherPrefs.getSkinPkgName(context);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a permission means only senders holding it can deliver the broadcast; the
        // receiver is unregistered in onDetach.
        context.registerReceiver(themeUpdateReceiver, new IntentFilter("action_skin_pkg_update"), getResources().getString(R.string.receive_launch_broadcasts_permission), null);

        // Read before the adapter exists so the first bind already knows which theme is in use.
        currentPkgName = LauncherPrefs.getSkinPkgName(context);

        View v = inflater.inflate(R.layout.fragment_theme, container, false);
        recyclerView = v.findViewById(R.id.rv_theme_fragment);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeItemAdapter();
        emptyView = new StoreEmptyView(context);
        // Retry handler for the empty view: it shows the loading state again and requests the page
        // at the current pageIndex.
        emptyView.setOnclickListenerOnEmptyState(v1 -> {
            // retry: switch the empty view back to its loading state and request again
            emptyView.setState(StoreEmptyView.STATE_LOADING);
            requestThemes();
        });
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new LoadMoreBottomView());
        adapter.setOnItemClickListener((adapter1, view, position) -> handleItemClick(position));
        // bindItem registers the picture as a child click target, so taps on it arrive here and
        // are routed to the same handler as a tap on the whole cell.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (view.getId() == R.id.img_store_theme_item_pic) {
                handleItemClick(position);
            }
        });
        // The adapter calls requestThemes when the list scrolls near its end, until loadMoreEnd is
        // called.
        adapter.setOnLoadMoreListener(this::requestThemes, recyclerView);
        recyclerView.setAdapter(adapter);
        return v;
    }

    private void handleItemClick(int position) {
        // Guards against stale positions; getItem still returns null for positions outside the
        // data, such as the load-more footer, which the next check catches.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        StoreItem item = (StoreItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Items with preview images open the in-app preview; items without them go straight to the
        // app page with the "store" source tag.
        if (item.previewUrls != null && !item.previewUrls.isEmpty()) {
            Intent intent = new Intent(context, ThemePreviewActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("from", "preview");
            bundle.putString("bundle_pkg", item.pkgName);
            // The cast requires previewUrls to be an ArrayList at runtime.
            bundle.putStringArrayList("bundle_preview_urls", (ArrayList<String>) item.previewUrls);
            bundle.putCharSequence("bundle_name", item.name);
            bundle.putString("bundle_icon_urls", item.iconUrl);
            intent.putExtra("extra_bundle", bundle);
            startActivity(intent);
        } else {
            DownloadAppManager.getInstance().openAppPage(context, item.pkgName, "store");
        }
        Map<String, String> params = new HashMap<>();
        params.put("pkg", item.pkgName);
        // Position is the adapter position of the tapped cell, logged as a string.
        params.put("position", String.valueOf(position));
        AnalyticsEvents.logEvent("click_theme_item", params);
        markLeaveTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts paging from the first page each time the activity is created.
        pageIndex = 0;
        // show the cached themes first, then request the first page from the store
        Observable.create(emitter -> {
            emitter.onNext(StoreItem.readItemsFromFileCache(context, 101));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onSubscribe(Disposable d) {
                        cacheDisposable = d;
                    }

                    public void onNext(Object o) {
                        handleCachedItems((List<StoreItem>) o);
                    }

                    private void handleCachedItems(List<StoreItem> items) {
                        // An empty or missing cache leaves the grid untouched; the network request
                        // still follows from onComplete.
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        DisplayUtils.prepareItems(context, items);
                        adapter.setNewData(items);
                    }

                    // A failed cache read falls through to onComplete so the network request is
                    // still made.
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onComplete();
                    }

                    public void onComplete() {
                        // Posting to the view runs the request on the main thread after this
                        // callback returns, not inside the cache observer.
                        recyclerView.postDelayed(() -> requestThemes(), 0);
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (themeUpdateReceiver != null) {
            context.unregisterReceiver(themeUpdateReceiver);
        }
        context = null;
    }

    private void requestThemes() {
        // Page size is 12, so pageIndex 2 gives skip 24 and asks for items 24 to 35.
        final int skip = pageIndex * 12;
        StoreApi.getInstance().requestStoreThemesByPageIndex(Locale.getDefault().toString(), skip, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Disposing the previous subscription drops results from an older request
                        // still in flight, for example when a retry tap and a load-more overlap.
                        if (ThemeFragment.this.disposable != null && !ThemeFragment.this.disposable.isDisposed()) {
                            ThemeFragment.this.disposable.dispose();
                        }
                        ThemeFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((StoreResult) o);
                    }

                    private void handleResult(StoreResult result) {
                        List<StoreItem> itemList = StoreItem.convertFromResult(result);
                        // An empty page ends load-more, and pageIndex stays unchanged.
                        if (itemList == null || itemList.isEmpty()) {
                            adapter.loadMoreEnd();
                        } else {
                            DisplayUtils.prepareItems(context, itemList);
                            // The first page replaces any cached items and is written back to the
                            // same cache used at startup.
                            if (pageIndex == 0) {
                                adapter.setNewData(itemList);
                                StoreItem.saveListToFileAsync(context, itemList, 101);
                            } else {
                                adapter.addData(itemList);
                            }
                            adapter.loadMoreComplete();
                            // Advanced only after a non-empty page, so a failed or empty request
                            // repeats the same skip next time.
                            pageIndex++;
                        }
                        // Counts as success even when the page was empty.
                        AnalyticsEvents.logEvent("store_request_success");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AnalyticsEvents.logEvent("store_request_failed");
                        throwable.printStackTrace();
                        // A null context means the fragment was detached, so no toast or adapter
                        // update is attempted.
                        if (context != null) {
                            ToastUtils.showTextRes(R.string.network_error);
                            adapter.loadMoreFail();
                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // After a successful request, shows the empty state only if no items were
                        // loaded at all.
                        updateEmptyState();
                    }
                });
    }

    private void updateEmptyState() {
        // Both a network failure and an empty first page land here; existing data keeps the grid
        // visible.
        if (adapter.getData().isEmpty() && adapter.getEmptyView() != null) {
            emptyView.setState(StoreEmptyView.STATE_EMPTY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The cache read may still be running, and disposing it stops its callbacks from
        // scheduling a network request.
        if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
            cacheDisposable.dispose();
        }
    }

    private class ThemeItemAdapter extends BaseQuickAdapter {
        public ThemeItemAdapter() {
            super(R.layout.item_store_theme);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (StoreItem) item);
        }

        protected void bindItem(BaseViewHolder helper, StoreItem item) {
            helper.setText(R.id.text_store_theme_item_title, item.name);
            StoreItemImageView view = helper.getView(R.id.img_store_theme_item_pic);
            // Makes the picture a child click target, which routes its taps to the child click
            // listener.
            helper.addOnClickListener(view.getId());
            view.loadImg(item.imgUrl, item.gifUrl);
            helper.setImageResource(R.id.img_store_theme_item_download, R.drawable.ic_store_download);

            // A null pkgName is never shown as in use. The comparison uses the skin package read
            // when the view was created or when the last skin update broadcast arrived.
            if (item.pkgName != null && item.pkgName.equals(currentPkgName)) {
                view.setIsUsing(true);
            } else {
                view.setIsUsing(false);
            }
        }
    }
}
