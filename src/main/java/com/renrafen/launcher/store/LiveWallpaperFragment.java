/*
 * Shows a paged, three-column grid of live wallpaper entries from the store service; tapping an
 * entry opens its download page. When the activity is created, the fragment first shows items
 * cached under key 102, then requests page 0 from the server whether the cache read succeeded or
 * failed; later pages load as the list scrolls to its end. Pages hold 12 items. Page 0 replaces
 * the list and rewrites the cache, later pages append, and an empty page ends paging. A broadcast
 * receiver rebinds the grid when the skin package changes, and the two Disposable fields let
 * onDestroy cancel pending work.
 */
package com.renrafen.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.StoreApi;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.StoreEmptyView;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.lib.store.network.LoadMoreBottomView;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class LiveWallpaperFragment extends JumpStatisticsFragment {


    /**
     * Set in onAttach and cleared in onDetach; the error path checks it for null before touching
     * the UI.
     */
    private Context context;
    private RecyclerView recyclerView;
    private LiveWallpaperAdapter adapter;
    /**
     * Number of pages loaded so far. The next request asks for offset pageIndex * 12, so after two
     * pages the offset is 24. It only advances after a non-empty page.
     */
    private int pageIndex;
    /**
     * The current server request. Starting a new request disposes the previous one if it is still
     * running, so only the latest response is applied.
     */
    private Disposable disposable;
    /**
     * The initial cache read, kept so onDestroy can cancel it.
     */
    private Disposable cacheDisposable;
    private StoreEmptyView emptyView;

    /**
     * On the skin update broadcast, every bound row runs bindItem again.
     */
    private BroadcastReceiver skinUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    private String skinPkgName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered with the app's broadcast permission, so only senders holding it can deliver
        // action_skin_pkg_update. context must already be set by onAttach.
        context.registerReceiver(skinUpdateReceiver, new IntentFilter("action_skin_pkg_update"), getResources().getString(R.string.receive_launch_broadcasts_permission), null);
        skinPkgName = LauncherPrefs.getSkinPkgName(context);
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        recyclerView = rootView.findViewById(R.id.rv_theme_fragment);
        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveWallpaperAdapter();
        emptyView = new StoreEmptyView(context);
        // Tapping the empty view shows the loading state and retries at the current page index.
        emptyView.setOnclickListenerOnEmptyState(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setState(StoreEmptyView.STATE_LOADING);
                loadPage();
            }
        });
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new LoadMoreBottomView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onItemClicked(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // bindItem registers the picture as a child-click target, so picture taps arrive
                // here and go to the same handler as whole-item taps.
                if (view.getId() == R.id.img_store_lwp_item_pic) {
                    onItemClicked(position);
                }
            }
        });
        // Fires as the list nears its end. The footer state is then set by loadMoreComplete,
        // loadMoreEnd or loadMoreFail in loadPage's observer.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPage();
            }
        }, recyclerView);

        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void onItemClicked(int position) {
        // getItemCount can include extra rows such as the load-more footer; the bounds check and
        // the null item check skip positions that have no data item.
        if (position >= 0 && position < adapter.getItemCount()) {
            StoreItem item = adapter.getItem(position);
            if (item != null) {
                DownloadAppManager.getInstance().openAppPage(context, item.pkgName, "store");
                Map<String, String> params = new HashMap<>();
                params.put("pkg", item.pkgName);
                params.put("position", String.valueOf(position));
                UmengStatistics.logEventWithParams(context, "click_lwp_item", params);
                FirebaseStatistics.getInstance(context).logEventWithParams("click_lwp_item", params);
                FacebookStatistics.logEventWithParams(context, "click_lwp_item", params);
                // Records the moment the user left for the download page.
                markLeaveTime();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging restarts from the first page each time the activity is created.
        pageIndex = 0;

        // Show the cached items first, then request the first page from the server.
        Observable.create(new ObservableOnSubscribe<List<StoreItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StoreItem>> emitter) throws Exception {
                // Reads the cached list for key 102 off the main thread; handleResult writes the
                // same key when page 0 arrives.
                emitter.onNext(StoreItem.readItemsFromFileCache(context, 102));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StoreItem>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        cacheDisposable = disposable;
                    }

                    @Override
                    public void onNext(List<StoreItem> items) {
                        handleItems(items);
                    }

                    public void handleItems(List<StoreItem> items) {
                        // A missing or empty cache leaves the adapter untouched, so the empty view
                        // stays until the server answers.
                        if (items != null && !items.isEmpty()) {
                            DisplayUtils.prepareItems(context, items);
                            adapter.setNewData(items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed cache read still falls through to onComplete, so the server
                        // request is made either way.
                        e.printStackTrace();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // A zero delay still posts the request as a later main-thread message
                        // instead of starting it inside this callback.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPage();
                            }
                        }, 0);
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
        if (skinUpdateReceiver != null) {
            // Unregistering uses the attach context, which is still set here; it is cleared only
            // afterwards.
            context.unregisterReceiver(skinUpdateReceiver);
        }

        context = null;
    }

    private void loadPage() {
        // Requests 12 items at offset pageIndex * 12 for the device locale. For example, pageIndex
        // 3 asks for items 36 to 47.
        StoreApi.getInstance().requestStoreLWPsByPageIndex(Locale.getDefault().toString(), pageIndex * 12, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoreResult>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Disposing the older request means a retry or repeated load-more cannot
                        // let two responses update the list.
                        if (LiveWallpaperFragment.this.disposable != null && !LiveWallpaperFragment.this.disposable.isDisposed()) {
                            LiveWallpaperFragment.this.disposable.dispose();
                        }
                        LiveWallpaperFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull StoreResult result) {
                        handleResult(result);
                    }

                    public void handleResult(StoreResult result) {
                        List<StoreItem> items = StoreItem.convertFromResult(result);
                        // A missing or empty page means no more data: the footer shows its end
                        // state and pageIndex does not advance.
                        if (items == null || items.isEmpty()) {
                            adapter.loadMoreEnd();
                        } else {
                            DisplayUtils.prepareItems(context, items);
                            // Page 0 replaces whatever came from the cache and is saved under key
                            // 102 for the next start; later pages append.
                            if (pageIndex == 0) {
                                adapter.setNewData(items);
                                StoreItem.saveListToFileAsync(context, items, 102);
                            } else {
                                adapter.addData(items);
                            }
                            adapter.loadMoreComplete();
                            // Advances only here, so a failed or empty load retries the same
                            // offset.
                            pageIndex++;
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("result", "success");
                        UmengStatistics.logEventWithParams(context, "store_request_lwp", params);
                        FirebaseStatistics.getInstance(context).logEventWithParams("store_request_lwp", params);
                        FacebookStatistics.logEventWithParams(context, "store_request_lwp", params);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Map<String, String> params = new HashMap<>();
                        params.put("result", "failed");
                        UmengStatistics.logEventWithParams(context, "store_request_lwp", params);
                        FirebaseStatistics.getInstance(context).logEventWithParams("store_request_lwp", params);
                        FacebookStatistics.logEventWithParams(context, "store_request_lwp", params);
                        e.printStackTrace();
                        // If the fragment has detached, the UI is left alone; otherwise the footer
                        // switches to its failed state and the empty view is updated.
                        if (context != null) {
                            ToastUtils.showTextRes(R.string.network_error);
                            adapter.loadMoreFail();
                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Shows the empty state when nothing loaded at all, for example after an
                        // empty first page.
                        updateEmptyState();
                    }
                });
    }

    private void updateEmptyState() {
        // Acts only when the adapter holds no data and has an empty view; once data is loaded it
        // does nothing.
        if (adapter.getData().isEmpty() && adapter.getEmptyView() != null) {
            emptyView.setState(StoreEmptyView.STATE_EMPTY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight request or cache read so its result does not reach a destroyed
        // view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
            cacheDisposable.dispose();
        }
    }

    private class LiveWallpaperAdapter extends BaseQuickAdapter<StoreItem, BaseViewHolder> {

        /**
         * The same color resource is used as both the loading placeholder and the error image.
         */
        private RequestOptions glideOptions = new RequestOptions()
                .placeholder(R.color.black_5)
                .error(R.color.black_5);


        @Override
        protected void convert(BaseViewHolder helper, StoreItem item) {
            bindItem(helper, item);
        }

        LiveWallpaperAdapter() {
            super(R.layout.item_store_lwp);
        }

        protected void bindItem(BaseViewHolder helper, StoreItem item) {
            helper.setText(R.id.text_store_lwp_item_title, item.name);
            StoreItemImageView imageView = helper.getView(R.id.img_store_lwp_item_pic);
            // Makes the picture a child-click target, handled by the child listener set in
            // onCreateView.
            helper.addOnClickListener(imageView.getId());
            imageView.loadImg(item.imgUrl, item.gifUrl);
            // Install state is queried on every bind, so the download icon reflects installs made
            // since the list loaded as soon as a row rebinds.
            boolean hasDownload = AppRepository.getInstance(context).isPackageInstalled(context.getPackageManager(), item.pkgName, PackageManager.MATCH_DEFAULT_ONLY);
            helper.setImageResource(R.id.img_store_lwp_item_download, hasDownload ? R.drawable.ic_store_has_download : R.drawable.ic_store_download);
        }
    }

}
