/*
 * Shows one store tab of wallpapers in a three-column grid: live wallpapers, which open an app
 * page, or static wallpapers, which open a detail screen, chosen by the "type" argument. Data
 * flows from requestData through loadData into handleResult on the main thread. On the first load,
 * loadData merges a file-cache read with a network page. handleResult branches on the result's
 * source code to fill the adapter, page forward or report a failure. The shared fields pageIndex
 * and isLoading link the request builders and the result handler: pageIndex sets the network
 * offset, and isLoading blocks overlapping load-more requests.
 */
package com.renrafen.launcher.store;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.dev.base.life.LifecyclePublisher;
import android.dev.base.life.LifecycleTransformers;
import android.dev.base.life.PublisherLifecycleOwner;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.StoreApi;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.common.PageResult;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.StoreEmptyView;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.StoreStaticWallpaperResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.lib.store.network.LoadMoreBottomView;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.rx.EmptyObserver;
import com.renrafen.launcher.rx.ListObservable;
import com.renrafen.launcher.rx.ResultCallable;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements PublisherLifecycleOwner so lifecycleTransformer can bind Rx subscriptions to this
 * fragment's lifecycle through lifecyclePublisher.
 */
public class WallpaperSubFragment extends JumpStatisticsFragment implements PublisherLifecycleOwner {

    /**
     * Added as an observer of the fragment lifecycle in onCreate and returned by getPublisher for
     * the transformer used in requestData.
     */
    private final LifecyclePublisher lifecyclePublisher = new LifecyclePublisher();

    private RecyclerView recyclerView;
    private WallpaperSubAdapter adapter;
    /**
     * Mirrors the adapter's current data after each fill and is passed whole to the detail screen,
     * so that screen can page through the same list.
     */
    private List<StoreItem> items = new ArrayList<>();
    private Context context;
    private StoreEmptyView emptyView;
    private boolean isLiveWallpaper;
    /**
     * Zero-based number of the next network page; the request offset is pageIndex * 12, and it
     * advances only after a non-empty network page.
     */
    private int pageIndex;
    /**
     * True from the start of a request until a network page or an error arrives; a cache-only
     * emission (source 0) leaves it set.
     */
    private boolean isLoading;
    private String skinPkgName;
    /**
     * Held only through setCategory and getCategory; it is set on the instance, not stored in the
     * arguments bundle.
     */
    private String category;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for receiver registration, item binding and intents; onDetach uses the same context
        // to unregister the receiver.
        this.context = context;
    }

    /**
     * Rebinds every row when a skin update broadcast arrives, so images and icons are drawn again.
     */
    private BroadcastReceiver skinUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The type goes into the arguments and is read back in onCreate; the category is set directly
     * on the new instance.
     */
    public static WallpaperSubFragment newInstance(String type, String cat) {
        WallpaperSubFragment fragment = new WallpaperSubFragment();
        fragment.setCategory(cat);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(lifecyclePublisher);
        if (getArguments() != null) {
            String type = getArguments().getString("type");
            // Only the exact string "Live" enables live-wallpaper mode; a missing or different
            // type gives static mode.
            isLiveWallpaper = "Live".equals(type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only senders holding the permission named by this string resource can deliver the skin
        // broadcast.
        context.registerReceiver(skinUpdateReceiver, new IntentFilter("action_skin_pkg_update"),
                getResources().getString(R.string.receive_launch_broadcasts_permission), null);
        skinPkgName = LauncherPrefs.getSkinPkgName(context);
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        recyclerView = view.findViewById(R.id.rv_theme_fragment);
        recyclerView.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The mode flag must already be set by onCreate, since the item layout chosen here and the
        // view ids bound in convert depend on it.
        if (isLiveWallpaper) {
            adapter = new WallpaperSubAdapter(R.layout.item_store_lwp);
        } else {
            adapter = new WallpaperSubAdapter(R.layout.item_store_swp);
        }
        emptyView = new StoreEmptyView(context);
        // Tapping the empty view retries as a later load, without the cache merge or cache
        // fallback used on the first load.
        emptyView.setOnclickListenerOnEmptyState(v -> {
            emptyView.setState(StoreEmptyView.STATE_LOADING);
            requestData(false);
        });
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new LoadMoreBottomView());
        adapter.setOnItemClickListener((adapter, itemView, position) -> onItemClick(position));
        // Taps on the preview image arrive as child clicks, registered in convert, and go to the
        // same handler as a whole-row tap.
        adapter.setOnItemChildClickListener((adapter, childView, position) -> {
            if (childView.getId() == R.id.img_store_lwp_item_pic || childView.getId() == R.id.img_store_swp_item_pic) {
                onItemClick(position);
            }
        });
        adapter.setOnLoadMoreListener(() -> {
            // Skips a load-more trigger while a request is still running, so the same page is not
            // fetched twice.
            if (isLoading) {
                return;
            }
            requestData(false);
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void onItemClick(int position) {
        // Guards against stale positions, for example a click arriving after the data was replaced
        // with a shorter list.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        StoreItem storeItem = adapter.getItem(position);
        if (storeItem != null) {
            if (isLiveWallpaper) {
                String pkgName = storeItem.pkgName;
                // A live wallpaper is opened as an app page for its package with the source
                // "store", then the click is logged with the package and position.
                DownloadAppManager.getInstance().openAppPage(context, pkgName, "store");
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("pkg", pkgName);
                eventParam.put("position", String.valueOf(position));
                AnalyticsEvents.logEvent("click_lwp_item", eventParam);
                markLeaveTime();
            } else {
                // A static wallpaper opens the detail screen with the tapped index and the whole
                // list, so it starts at that item; the request code is 0.
                Intent intent = new Intent(context, WallpaperDetailActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("index", position);
                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) items);
                startActivityForResult(intent, 0);
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("position", String.valueOf(position));
                AnalyticsEvents.logEvent("click_swp_item", eventParam);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, paging restarts at the first page and the first load
        // merges the cache and the network.
        pageIndex = 0;
        try {
            // An error thrown while building the request is printed here; errors delivered later
            // by the stream go to onError.
            requestData(true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (skinUpdateReceiver != null) {
            context.unregisterReceiver(skinUpdateReceiver);
        }
    }

    /**
     * Binds one StoreItem per grid cell, reading isLiveWallpaper and context from the enclosing
     * fragment.
     */
    private class WallpaperSubAdapter extends BaseQuickAdapter<StoreItem, BaseViewHolder> {

        private WallpaperSubAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, StoreItem item) {

            // Each branch binds only views from its own item layout, which matches the layout
            // chosen in onCreateView.
            if (isLiveWallpaper) {

                helper.setText(R.id.text_store_lwp_item_title, item.name);

                StoreItemImageView img = helper.getView(R.id.img_store_lwp_item_pic);
                // Registers the image for child clicks, which the listener set in onCreateView
                // handles.
                helper.addOnClickListener(img.getId());
                img.loadImg(item.imgUrl, item.gifUrl);
                AppRepository repo = AppRepository.getInstance(context);
                // Shows the downloaded icon when the item's package is installed, and the download
                // icon otherwise.
                boolean installed = repo.isPackageInstalled(context.getPackageManager(), item.pkgName,
                        PackageManager.MATCH_DEFAULT_ONLY);

                helper.setImageResource(R.id.img_store_lwp_item_download,
                        installed ? R.drawable.ic_store_has_download : R.drawable.ic_store_download);
            } else {

                StoreItemImageView img = helper.getView(R.id.img_store_swp_item_pic);
                helper.addOnClickListener(img.getId());
                // Static items show their first preview URL.
                img.loadStaticImg(item.previewUrls.get(0));
            }
        }
    }

    /**
     * Fetches items and applies them on the main thread; isFirstLoad selects the cache-merging
     * stream built in loadData. If the fragment has no activity, it returns at once and leaves
     * isLoading unchanged.
     */
    private void requestData(final boolean isFirstLoad) {
        Context context = getActivity();
        if (context == null) return;
        isLoading = true;
        // The loaders receive the application context, and the subscription is bound to this
        // fragment's lifecycle through the publisher returned by getPublisher.
        loadData(context.getApplicationContext(), isFirstLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<PageResult<StoreItem>>lifecycleTransformer().untilDestroy())
                .subscribe(new EmptyObserver<PageResult<StoreItem>>() {

                    @Override
                    public void onNext(PageResult<StoreItem> result) {
                        handleResult(result);
                    }

                    // source: 0 = file cache, 1 = network, 2 = file cache after a network error
                    public void handleResult(PageResult<StoreItem> pageResult) {
                        List<StoreItem> items = pageResult.getItems();
                        int source = pageResult.getSource();
                        // Cache items replace the list only when non-empty; isLoading stays true
                        // because the network result is still pending.
                        if (source == 0) {
                            if (items != null && !items.isEmpty()) {
                                adapter.setNewData(items);
                                WallpaperSubFragment.this.items = adapter.getData();
                            }
                            updateEmptyState();
                        } else if (source == 1) {
                            isLoading = false;
                            // An empty network page is treated as the end of the list: load-more
                            // stops and pageIndex stays where it is.
                            if (items == null || items.isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                // Page 0 replaces any cached items shown earlier, and later pages
                                // append. For example, after a first page of 12, pageIndex becomes
                                // 1 and the next request asks for offset 12.
                                if (pageIndex == 0) {
                                    adapter.setNewData(items);
                                } else {
                                    adapter.addData(items);
                                }
                                WallpaperSubFragment.this.items = adapter.getData();
                                adapter.loadMoreComplete();
                                pageIndex++;
                            }
                            updateEmptyState();

                            Map<String, String> eventParam = new HashMap<>();
                            eventParam.put("result", "success");
                            AnalyticsEvents.logEvent("store_request_lwp", eventParam);
                        } else {
                            // Source 2 is the cache fallback from loadData: its items are shown,
                            // then the request is still handled as a failure.
                            if (items != null && !items.isEmpty()) {
                                adapter.setNewData(items);
                                WallpaperSubFragment.this.items = adapter.getData();
                            }
                            onError(new RuntimeException("loading error"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        Map<String, String> eventParam = new HashMap<>();
                        eventParam.put("result", "failed");
                        AnalyticsEvents.logEvent("store_request_lwp", eventParam);
                        ToastUtils.showTextRes(R.string.network_error);
                        // Marks the load-more footer as failed so it can be triggered again.
                        adapter.loadMoreFail();
                        updateEmptyState();
                    }
                });
    }

    private void updateEmptyState() {
        // Switches to the empty state only when there is no data; otherwise the empty view keeps
        // its current state, for example loading.
        if (adapter.getData().isEmpty() && adapter.getEmptyView() != null) {
            emptyView.setState(StoreEmptyView.STATE_EMPTY);
        }
    }

    /**
     * Builds the stream for one request: later loads use the network page alone, while first loads
     * add the cache fallback and the merged cache read.
     */
    private Observable<PageResult<StoreItem>> loadData(final Context context, boolean isFirstLoad) {
        Observable<PageResult<StoreItem>> networkSource = isLiveWallpaper ? loadLwpFromNetwork(context)
                : loadSwpFromNetwork(context);

        // If the network fails, the file cache is read instead and marked source 2. handleResult
        // shows those items, then reports the failure through onError.
        if (isFirstLoad) {
            networkSource = networkSource.onErrorResumeNext(new Function<Throwable, ObservableSource<? extends PageResult<StoreItem>>>() {
                @Override
                public ObservableSource<? extends PageResult<StoreItem>> apply(Throwable throwable) throws Exception {
                    List<StoreItem> items;
                    // Live items read from the cache get the same DisplayUtils.prepareItems call
                    // as network items; static items are returned as read.
                    if (isLiveWallpaper) {
                        items = StoreItem.readItemsFromFileCache(context, 102);
                        DisplayUtils.prepareItems(context, items);
                    } else {
                        items = StoreItem.readItemsFromFileCache(context, 104);
                    }
                    PageResult<StoreItem> result = new PageResult<>();
                    result.setSource(2);
                    result.setItems(items);
                    return Observable.just(result);
                }
            });

            // Subscribed only through the publish below, on the io scheduler set in loadFromCache.
            final Observable<PageResult<StoreItem>> cacheSource = loadFromCache(context);
            // cached items are emitted only until the network source emits
            networkSource = networkSource.publish(new Function<Observable<PageResult<StoreItem>>, ObservableSource<PageResult<StoreItem>>>() {
                @Override
                public ObservableSource<PageResult<StoreItem>> apply(Observable<PageResult<StoreItem>> shared) throws Exception {
                    // publish shares one subscription to the network stream between the merged
                    // output and the takeUntil trigger, so the request is sent once; a fallback
                    // emission after an error also stops the cache read.
                    return Observable.merge(shared, cacheSource.takeUntil(shared));
                }
            });
        }
        return networkSource;
    }

    private Observable<PageResult<StoreItem>> loadFromCache(final Context context) {
        // Reads the page saved by the network loaders, under cache key 102 for live and 104 for
        // static, on the io scheduler.
        return new ListObservable<>(new ResultCallable<List<StoreItem>>() {
            @Override
            public List<StoreItem> call() throws Exception {
                return readCachedItems();
            }

            public List<StoreItem> readCachedItems() throws Exception {
                List<StoreItem> items;
                if (isLiveWallpaper) {
                    items = StoreItem.readItemsFromFileCache(context, 102);
                    DisplayUtils.prepareItems(context, items);
                } else {
                    items = StoreItem.readItemsFromFileCache(context, 104);
                }
                // A missing cache yields an empty list, which handleResult ignores for source 0.
                return items != null ? items : new ArrayList<StoreItem>();
            }
        })
                .map(new Function<List<StoreItem>, PageResult<StoreItem>>() {
                    @Override
                    public PageResult<StoreItem> apply(List<StoreItem> storeItems) throws Exception {
                        PageResult<StoreItem> pageResult = new PageResult<>();
                        pageResult.setItems(storeItems);
                        pageResult.setSource(0);
                        return pageResult;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private Observable<PageResult<StoreItem>> loadLwpFromNetwork(final Context context) {
        // Requests 12 items at offset pageIndex * 12 for the default locale, with pageIndex read
        // when the request is built; for example, page 2 asks for items 24 to 35.
        return StoreApi.getInstance().requestStoreLWPsByPageIndex(Locale.getDefault().toString(), pageIndex * 12, 12)
                .map(new Function<StoreResult, PageResult<StoreItem>>() {
                    @Override
                    public PageResult<StoreItem> apply(@NonNull StoreResult storeResult) throws Exception {
                        List<StoreItem> items = StoreItem.convertFromResult(storeResult);
                        PageResult<StoreItem> result = new PageResult<>();
                        result.setSource(1);
                        // A null or empty conversion leaves the result's items unset, which
                        // handleResult treats as the end of the list.
                        if (items != null && !items.isEmpty()) {
                            DisplayUtils.prepareItems(context, items);
                            // Only page 0 is saved, so the file cache holds a first page for the
                            // next first load.
                            if (pageIndex == 0) {
                                StoreItem.saveListToFileAsync(context, items, 102);
                            }
                            result.setItems(items);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private Observable<PageResult<StoreItem>> loadSwpFromNetwork(final Context context) {
        // The screen size comes from the system resources, not the fragment's, and is sent with
        // the request.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return StoreApi.getInstance().requestStoreSWPsByPageIndex(width, height, pageIndex * 12, 12)
                .map(new Function<StoreStaticWallpaperResult, PageResult<StoreItem>>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public PageResult<StoreItem> apply(@NonNull StoreStaticWallpaperResult storeResult) throws Exception {
                        List<StoreItem> items = StoreItem.convertFromStaticWallpaperResult(storeResult);
                        PageResult<StoreItem> result = new PageResult<>();
                        result.setSource(1);
                        if (items != null && !items.isEmpty()) {
                            DisplayUtils.prepareItems(context, items);
                            // As with live wallpapers, only page 0 is saved, here under key 104.
                            if (pageIndex == 0) {
                                StoreItem.saveListToFileAsync(context, items, 104);
                            }
                            result.setItems(items);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public LifecyclePublisher getPublisher() {
        return lifecyclePublisher;
    }

    /**
     * Builds a new transformer set bound to this owner on each call.
     */
    public LifecycleTransformers lifecycleTransformer() {
        return LifecycleTransformers.of(this);
    }
}
