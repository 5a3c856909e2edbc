/*
 * Shows a two-column grid of keyboard items from the store, paged from StoreApi in blocks of 12.
 * When the activity is created, it first reads the file-cached list on a background thread and
 * shows it, then requests page 0 from the network. Each later page is requested when the adapter
 * scrolls to its end. The first network page replaces the list and is written back to the cache,
 * later pages are appended, and pageIndex advances only after a non-empty page. Clicking an item
 * opens its store page, logs the click and marks the leave time for the parent's return report.
 */
package com.renrafen.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.StoreApi;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.StoreEmptyView;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.lib.store.network.LoadMoreBottomView;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KeyboardFragment extends JumpStatisticsFragment {
    private RecyclerView recyclerView;
    private KeyboardAdapter adapter;
    private StoreEmptyView emptyView;
    /**
     * Set in onAttach and cleared in onDetach; onError checks it before showing a toast or
     * touching the adapter.
     */
    private Context context;
    /**
     * The latest page request; starting a new one disposes the previous one.
     */
    private Disposable disposable;
    private Disposable cacheDisposable;
    /**
     * Number of pages loaded so far; it sets the request offset and decides whether a result
     * replaces or appends.
     */
    private int pageIndex;

    public static KeyboardFragment newInstance() {
        return new KeyboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with a permission, so only senders holding it reach the receiver; it is
        // unregistered in onDetach.
        context.registerReceiver(skinUpdateReceiver,
                new IntentFilter("action_skin_pkg_update"),
                getResources().getString(R.string.receive_launch_broadcasts_permission),
                null);

        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        recyclerView = view.findViewById(R.id.rv_theme_fragment);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new KeyboardAdapter();
        emptyView = new StoreEmptyView(context);
        // Retrying from the empty view reloads the page at the current pageIndex.
        emptyView.setOnclickListenerOnEmptyState(v -> {
            emptyView.setState(StoreEmptyView.STATE_LOADING);
            loadPage();
        });
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new LoadMoreBottomView());
        adapter.setOnItemClickListener((adapter, view1, position) -> handleItemClick(position));
        // Image clicks arrive here because bindItem registers the image as a child click target;
        // they are handled like item clicks.
        adapter.setOnItemChildClickListener((adapter, view12, position) -> {
            if (view12.getId() == R.id.img_store_keyboard_item_pic) {
                handleItemClick(position);
            }
        });
        // Fires when the list reaches its end and fetches the page at pageIndex.
        adapter.setOnLoadMoreListener(() -> loadPage(), recyclerView);

        recyclerView.setAdapter(adapter);
        return view;
    }


    private void handleItemClick(int position) {
        // The bounds check ignores stale positions, and a null item is skipped too.
        if (position >= 0 && position < adapter.getItemCount()) {
            StoreItem item = adapter.getItem(position);
            if (item != null) {
                DownloadAppManager.getInstance().openAppPage(context, item.pkgName, "store");
                Map<String, String> params = new HashMap<>();
                params.put("pkg", item.pkgName);
                params.put("position", String.valueOf(position));
                AnalyticsEvents.logEvent("click_keyboard_item", params);
                // Marks the leave time, so the next onResume reports how long the user was away.
                markLeaveTime();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageIndex = 0;
        // Reads the cached item list on the io scheduler and delivers it on the main thread.
        Observable.<List<StoreItem>>create(emitter -> {
            List<StoreItem> items = StoreItem.readItemsFromFileCache(context, 103);
            emitter.onNext(items);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<StoreItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
                cacheDisposable = d;
            }

            @Override
            public void onNext(List<StoreItem> items) {
                handleItems(items);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed cache read still goes on to the network load.
                onComplete();
            }

            @Override
            public void onComplete() {
                // Posted to the list's queue, so the request starts after the current main-thread
                // work finishes.
                recyclerView.postDelayed(() -> loadPage(), 0);
            }

            private void handleItems(List<StoreItem> items) {
                // A missing or empty cache leaves the adapter untouched, so the empty view stays
                // until the network answers.
                if (items != null && !items.isEmpty()) {
                    DisplayUtils.prepareItems(context, items);
                    adapter.setNewData(items);
                }
            }
        });
    }

    private BroadcastReceiver skinUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinds every item, which recomputes each installed icon.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (skinUpdateReceiver != null) {
            context.unregisterReceiver(skinUpdateReceiver);
        }
        context = null;
    }

    private void loadPage() {
        // The offset is pageIndex * 12; for example, pageIndex 2 requests 12 items starting at
        // offset 24.
        StoreApi.getInstance().requestStoreKeyboardsByPageIndex(Locale.getDefault().toString(), pageIndex * 12, 12)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoreResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposes the earlier request so only the newest one delivers results.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(StoreResult storeResult) {
                        handleResult(storeResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, String> params = new HashMap<>();
                        params.put("result", "failed");
                        AnalyticsEvents.logEvent("store_request_keyboard", params);
                        e.printStackTrace();
                        if (context != null) {
                            ToastUtils.showTextRes(R.string.network_error);
                            // Marks the load-more footer as failed so the user can retry, and
                            // shows the empty state if nothing is loaded.
                            adapter.loadMoreFail();
                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onComplete() {
                        updateEmptyState();
                    }

                    public void handleResult(StoreResult storeResult) {
                        List<StoreItem> items = StoreItem.convertFromResult(storeResult);
                        if (items != null) {
                            Iterator<StoreItem> iterator = items.iterator();
                            while (iterator.hasNext()) {
                                StoreItem item = iterator.next();
                                // Drops items whose tags contain "40" before they are shown or
                                // cached.
                                if (item != null && item.tags != null && item.tags.contains(String.valueOf(40))) {
                                    iterator.remove();
                                }
                            }
                        }
                        if (items != null && !items.isEmpty()) {
                            DisplayUtils.prepareItems(context, items);
                            // Page 0 replaces any cached items shown earlier and refreshes the
                            // file cache; later pages append.
                            if (pageIndex == 0) {
                                adapter.setNewData(items);
                                StoreItem.saveListToFileAsync(context, items, 103);
                            } else {
                                adapter.addData(items);
                            }
                            adapter.loadMoreComplete();
                            // Advances only after a non-empty page, so an empty result ends paging
                            // without skipping an offset.
                            pageIndex++;
                        } else {
                            // An empty page, including one whose items were all filtered out, ends
                            // load-more.
                            adapter.loadMoreEnd();
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("result", "success");
                        AnalyticsEvents.logEvent("store_request_keyboard", params);
                    }
                });
    }

    private void updateEmptyState() {
        // Switches the empty view to its empty state only when the list has no data and an empty
        // view is set.
        if (adapter.getData().isEmpty()) {
            if (adapter.getEmptyView() == null) {
                return;
            }
            emptyView.setState(StoreEmptyView.STATE_EMPTY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a page request or cache read still in flight.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
            cacheDisposable.dispose();
        }
    }


    /**
     * Grid cell adapter; each bind sets the title, the image and an installed or download icon.
     */
    private class KeyboardAdapter extends BaseQuickAdapter<StoreItem, BaseViewHolder> {

        KeyboardAdapter() {
            super(R.layout.item_store_keyboard);
        }

        @Override
        protected void convert(BaseViewHolder helper, StoreItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, StoreItem item) {
            helper.setText(R.id.text_store_keyboard_item_title, item.name);
            StoreItemImageView storeImageView = helper.getView(R.id.img_store_keyboard_item_pic);
            // Makes image clicks reach the child click listener set in onCreateView.
            helper.addOnClickListener(storeImageView.getId());
            storeImageView.loadImg(item.imgUrl, item.gifUrl);
            // Checked on every bind, so notifyDataSetChanged updates the icons after installs.
            boolean hasDownloaded = AppRepository.getInstance(context).isPackageInstalled(context.getPackageManager(), item.pkgName, PackageManager.MATCH_DEFAULT_ONLY);
            helper.setImageResource(R.id.img_store_keyboard_item_download, hasDownloaded ? R.drawable.ic_store_has_download : R.drawable.ic_store_download);
        }
    }

}
