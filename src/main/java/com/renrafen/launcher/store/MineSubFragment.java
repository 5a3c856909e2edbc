/*
 * Shows a grid of installed or saved items for one of three kinds, chosen by fragmentType: 101
 * lists skins built into the launcher plus apps whose metadata declares LAUNCHER_SKIN, 102 lists
 * apps flagged IS_AMBER_LWP plus wallpapers read from file behind a fixed MY_PHOTOS tile, and 103
 * lists apps declaring AMBER_KEYBOARD_SKIN. onActivityCreated runs loadItems on an io thread and
 * hands the result, on the main thread, to StoreItemAdapter, which binds previews and routes
 * clicks to handleItemClick. The items field is the one list the adapter is given, so adapter
 * positions index straight into it; the wallpaper receiver, the delete dialog and the background
 * delete task all change it through the adapter. The load result relies on onCreateView having
 * created adapter and emptyView, which the fragment lifecycle runs before onActivityCreated.
 */
package com.renrafen.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.DeleteWallpaperDialog;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.StoreMineEmptyView;
import com.renrafen.launcher.lib.store.Utils;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.util.ReflectUtils;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.rx.ListObservable;
import com.renrafen.launcher.rx.ResultCallable;
import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.lib.tools.MD5Util;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MineSubFragment extends Fragment {
    /**
     * Kind of list shown: 101, 102 or 103, as handled in loadItems and handleItemClick. It stays
     * 101 until configure sets it from newInstance or from the arguments.
     */
    private int fragmentType = 101;

    /**
     * Package of the skin in use, read in loadItems for type 101; bindItem compares each item's
     * pkgName to it to mark that card as in use. It falls back to the built-in default skin's
     * package when the preference is empty.
     */
    private String currentSkinPkg;

    private String title;

    /**
     * Backing list shared with the adapter; it is final so the reference handed over in
     * onCreateView and showItems stays the same object, and only its contents are replaced.
     */
    private final List<StoreItem> items = new ArrayList<>();

    private StoreMineEmptyView emptyView;
    private StoreItemAdapter adapter;

    /**
     * Bound to the looper of the thread that constructs the fragment; deleteTask posts through it
     * to get back onto the UI after deleting on a pool thread.
     */
    private Handler handler = new Handler();
    /**
     * Subscription for the load started in onActivityCreated; onDestroy disposes it so a late
     * result does not reach a destroyed view.
     */
    private Disposable disposable;
    private DeleteWallpaperDialog deleteDialog;
    /**
     * Gate against opening a second delete dialog: showDeleteDialog clears it when one opens, and
     * only onDialogClose sets it again.
     */
    private boolean deleteEnabled = true;
    /**
     * Index into items chosen by the last accepted long press; deleteTask reads it on a pool
     * thread.
     */
    private int pendingDeletePosition;
    private Runnable deleteTask;
    /**
     * Static, so these three threads are shared by every instance of this fragment and outlive any
     * single one.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * Sets the fields directly; called from newInstance and again from onAttach, where the saved
     * arguments override them.
     */
    private void configure(int type, String title) {
        this.fragmentType = type;
        this.title = title;
    }

    public static MineSubFragment newInstance(int type, String title) {
        MineSubFragment fragment = new MineSubFragment();
        fragment.configure(type, title);
        // Kept in the arguments too, so a fragment that the system rebuilds gets them back.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    private Context context;

    private void bindContext(Context ctx) {
        context = ctx;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindContext(context);
        // getInt gives 0 when "type" is missing, and then none of the type branches in this class
        // match.
        if (getArguments() != null) {
            configure(getArguments().getInt("type"), getArguments().getString("title"));
        }
        // Only wallpaper lists listen for added or deleted wallpapers; onDetach unregisters the
        // same receiver whatever the type.
        if (fragmentType == 102) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_new_wallpaper");
            filter.addAction("action_delete_wallpaper");
            LocalBroadcastManager.getInstance(context).registerReceiver(wallpaperReceiver, filter);
        }
    }

    /**
     * Keeps the wallpaper list in step with changes made elsewhere in the app. Both actions carry
     * the item under the "new_wallpaper" extra, and any action other than the add one is handled
     * as a delete.
     */
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals("action_new_wallpaper", intent.getAction())) {
                    StoreItem newItem = intent.getParcelableExtra("new_wallpaper");
                    // addData appends to the adapter's list, which is items, so the new wallpaper
                    // shows as the last cell.
                    adapter.addData(newItem);
                } else {
                    StoreItem deleteItem = intent.getParcelableExtra("new_wallpaper");
                    // Starts at 1 because index 0 of a loaded wallpaper list is the MY_PHOTOS
                    // tile, which also has type 104. Matches saved wallpapers by imgUrl and
                    // removes only the first match, e.g. with [MY_PHOTOS, lwp, photoA, photoB] and
                    // photoB's URL, index 3 is removed.
                    for (int i = 1; i < items.size(); i++) {
                        if (items.get(i).storeType == 104
                                && items.get(i).imgUrl.equals(deleteItem.imgUrl)) {
                            adapter.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the full item list for fragmentType on an io thread, reading only the activity,
     * preferences and package manager, never views. Order: built-in skins for 101, then matching
     * installed apps, then a preview pass, then for 102 the saved wallpapers with MY_PHOTOS put
     * first. Returns an empty list when the fragment has no activity.
     */
    private List<StoreItem> loadItems() {
        List<StoreItem> items = new ArrayList<>();
        Context context = getActivity();
        if (context == null) {
            return items;
        }

        if (fragmentType == 101) {
            currentSkinPkg = LauncherPrefs.getSkinPkgName(context);
            //添加内置的主题包信息
            Skin defaultSkin = Skin.createDefaultSkin(context);
            List<Skin> expandSkins = Skin.createExpandSkin(context);
            //初始化启动的内置皮肤
            if (defaultSkin != null) {
                // The default skin item sets no storeType, so the preview pass below skips it; its
                // preview comes straight from the skin.
                StoreItem item = new StoreItem();
                item.mIsInnerTheme = true;
                item.name = defaultSkin.getShowName(defaultSkin.getSkinContext());
                item.pkgName = defaultSkin.getSavePkgName(defaultSkin.getSkinContext());
                if (TextUtils.isEmpty(currentSkinPkg)) {
                    currentSkinPkg = item.pkgName;
                }
                item.previewDrawable = defaultSkin.getBgPreviewDrawable(defaultSkin.getSkinContext());
                items.add(item);
            }

            // The null check sits in the loop condition, so a null list adds nothing.
            for (int i = 0; expandSkins != null && i < expandSkins.size(); i++) {
                Skin skin = expandSkins.get(i);
                if (skin != null) {
                    StoreItem item = new StoreItem();
                    item.mIsInnerTheme = true;
                    item.storeType = fragmentType;
                    item.name = skin.getShowName(skin.getSkinContext());
                    item.pkgName = skin.getSavePkgName(skin.getSkinContext());
                    item.previewDrawable = skin.getBgPreviewDrawable(skin.getSkinContext());
                    items.add(item);
                }
            }
        }

        AppQueryFilter appQueryFilter = AppQueryFilter.getDefault();
        // Each app from the repository is filtered by its manifest metadata; apps with no package
        // name, this launcher itself, packages the manager cannot find and apps with no metadata
        // are all skipped.
        List<AppEntry> allApps = AppRepository.getInstance(context).queryApps(null, appQueryFilter);
        for (AppEntry appEntry : allApps) {
            String targetPkg = appEntry.getComponentName().getPackageName();
            if (TextUtils.isEmpty(targetPkg)) {
                continue;
            }
            if (context.getPackageName().equals(targetPkg)) { // Do not show self
                continue;
            }
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(targetPkg, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo == null || appInfo.metaData == null) {
                continue;
            }

            // Each type has its own metadata test; any other type includes no apps.
            boolean include = false;
            switch (fragmentType) {
                case 101:
                    // A theme app needs a non-empty LAUNCHER_SKIN value. It must not be
                    // "com.renrafen.launcher", must not be filtered by the config, and must not also
                    // be flagged as a live wallpaper.
                    include = !TextUtils.equals("com.renrafen.launcher", appInfo.packageName)
                            && !TextUtils.isEmpty(appInfo.metaData.getString("LAUNCHER_SKIN"))
                            && !LauncherApplication.getConfig().isBlocked(appInfo.packageName)
                            && !appInfo.metaData.getBoolean("IS_AMBER_LWP", false);
                    break;
                case 102:
                    // getBoolean falls back to false, so apps without the flag are left out.
                    include = appInfo.metaData.getBoolean("IS_AMBER_LWP", false);
                    break;
                case 103:
                    // Only the presence of the key counts, whatever its value.
                    include = appInfo.metaData.containsKey("AMBER_KEYBOARD_SKIN");
                    break;
                default:

            }
            if (include) {
                StoreItem item = new StoreItem();
                // Installed-app items keep previewDrawable null here; the pass below tries to fill
                // it.
                item.name = String.valueOf(appEntry.getLabel());
                item.pkgName = appEntry.getApplicationInfo().packageName;
                item.storeType = fragmentType;
                items.add(item);
            }
        }


        // Loads preview images once, off the main thread, so bindItem can usually reuse
        // previewDrawable. An item whose preview cannot be found keeps null: for 101 that makes
        // applyTheme launch the app instead of asking to switch skin, and for 102 and 103 bindItem
        // tries the lookup again.
        for (StoreItem item : items) {
            int storeType = item.storeType;
            Drawable d = null;
            switch (storeType) {
                case 101:
                    if (item.previewDrawable == null) {
                        d = SkinLoader.getInstance(context).getInstalledSkinBgPreview(item.pkgName);
                        if (d != null) {
                            item.previewDrawable = d;
                        }
                    }
                    break;
                case 102:
                    try {
                        // Reads the drawable named bg_preview from the other app's own resources;
                        // any exception is caught and leaves d null.
                        Resources resources = ReflectUtils.getPackageContext(context, item.pkgName).getResources();
                        d = resources.getDrawable(ReflectUtils.getResourceId(context, "bg_preview", "drawable", item.pkgName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (d != null) {
                        item.previewDrawable = d;
                    }
                    break;
                case 103:
                    try {
                        Resources resources = ReflectUtils.getPackageContext(context, item.pkgName).getResources();
                        d = resources.getDrawable(ReflectUtils.getResourceId(context, "keyboard_theme_preview", "drawable", item.pkgName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (d != null) {
                        item.previewDrawable = d;
                    }
                    break;
            }
        }

        // Saved wallpapers go after the live wallpaper apps, and the MY_PHOTOS tile is then
        // inserted in front of everything.
        if (fragmentType == 102) {
            List<StoreItem> storeItemList = Utils.readAllWallpaperFromFile(context);
            if (storeItemList != null) {
                items.addAll(storeItemList);
            }
            // The tile is told apart only by its pkgName, yet it also has type 104, so every check
            // that looks for saved wallpapers must skip index 0 on its own.
            StoreItem storeItem = new StoreItem();
            storeItem.storeType = 104;
            storeItem.previewDrawable = context.getResources().getDrawable(R.drawable.bg_mine_my_photos);
            storeItem.pkgName = "MY_PHOTOS";
            items.add(0, storeItem);
        }

        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wraps loadItems in an observable that runs on an io thread and delivers on the main
        // thread.
        new ListObservable(new ResultCallable() {
            @Override
            public Object call() throws Exception {
                return readItems();
            }

            public List<StoreItem> readItems() throws Exception {
                return loadItems();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Disposes an earlier load still running before keeping the new one, so
                        // two loads never both write the list.
                        if (MineSubFragment.this.disposable != null && !MineSubFragment.this.disposable.isDisposed()) {
                            MineSubFragment.this.disposable.dispose();
                        }
                        MineSubFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Object o) {
                        // The observer is raw, so the list arrives as Object and is cast back
                        // here.
                        showItems((List<StoreItem>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load still moves the empty view off its loading state, leaving
                        // an empty grid; onComplete does nothing.
                        emptyView.setState(StoreMineEmptyView.STATE_EMPTY);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void showItems(List<StoreItem> items) {
                        // The adapter shows its empty view only while it has no data, so this
                        // state is seen only when the list stays empty.
                        emptyView.setState(StoreMineEmptyView.STATE_EMPTY);
                        // Contents are replaced in place so the adapter keeps working on the same
                        // list object.
                        MineSubFragment.this.items.clear();
                        if (items != null && !items.isEmpty()) {
                            MineSubFragment.this.items.addAll(items);
                        }
                        adapter.setNewData(MineSubFragment.this.items);
                    }
                });
        // Set up synchronously here, before any long press can reach showDeleteDialog or the
        // dialog's delete button.
        initDeleteDialog();
        initDeleteTask();
    }

    /**
     * Only the delete button does work, by handing deleteTask to the shared pool; cancel only
     * logs, and onDialogClose reopens the gate for the next long press.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteWallpaperDialog();
        deleteDialog.setListener(new DeleteWallpaperDialog.OnDeleteWallpaperDialogClickListener() {
            @Override
            public void onCancelClick() {
                Map<String, String> params = new HashMap<>();
                params.put("kind", "no");
                AnalyticsEvents.logEvent("click_delete_result", params);
            }

            @Override
            public void onDeleteClick() {
                // deleteTask reads pendingDeletePosition when it starts on the pool thread, not
                // when the button is pressed.
                threadPool.execute(deleteTask);
                Map<String, String> params = new HashMap<>();
                params.put("kind", "yes");
                AnalyticsEvents.logEvent("click_delete_result", params);

                Map<String, String> deleteParams = new HashMap<>();
                deleteParams.put("kind", "longpress");
                AnalyticsEvents.logEvent("swp_delete_cli", deleteParams);
            }

            @Override
            public void onDialogClose() {
                deleteEnabled = true;
            }
        });
    }

    /**
     * Deletes the saved wallpaper at pendingDeletePosition. The size check skips the work if the
     * list has shrunk to that index or below since the dialog opened, e.g. position 3 with only 3
     * items left.
     */
    private void initDeleteTask() {
        deleteTask = () -> {
            if (items != null && items.size() > pendingDeletePosition) {
                // The adapter entry is removed, on the main thread, only after the file delete
                // succeeds. A failure leaves the list unchanged and shows the failure message.
                int position = pendingDeletePosition;
                if (Utils.deleteWallpaperFromFile(items.get(position).imgUrl)) {
                    handler.post(() -> {
                        adapter.remove(position);
                        Toast.makeText(context, R.string.sotre_delete_wallpaper_success, Toast.LENGTH_SHORT).show();
                    });
                } else {
                    ToastUtils.showTextRes(R.string.sotre_delete_wallpaper_failed);
                }
            }
        };
    }

    /**
     * Builds the grid and its adapter; wallpaper lists use their own cell layout and are the only
     * ones with long-press deletion.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        RecyclerView list = root.findViewById(R.id.rv_mine_fragment);
        list.setHasFixedSize(true);
        if (fragmentType == 102) {
            adapter = new StoreItemAdapter(R.layout.item_store_swp);
        } else {
            adapter = new StoreItemAdapter(R.layout.item_store_mine);
        }
        emptyView = new StoreMineEmptyView(context);
        // Stays in the loading state until the load result or error in onActivityCreated changes
        // it.
        emptyView.setState(StoreMineEmptyView.STATE_LOADING);
        adapter.setEmptyView(emptyView);
        // Whole-cell clicks and clicks on child views registered in bindItem go to the same
        // handler.
        adapter.setOnItemClickListener((fragAdapter, view, position) -> handleItemClick(position));
        adapter.setOnItemChildClickListener((fragAdapter, view, position) -> handleItemClick(position));

        if (fragmentType == 102) {
            // Whole-cell and child long presses both go to showDeleteDialog, which decides whether
            // the cell may be deleted; returning true consumes the press.
            adapter.setOnItemLongClickListener((quickAdapter, view, position) -> {
                showDeleteDialog(position);
                return true;
            });

            adapter.setOnItemChildLongClickListener((quickAdapter, view, position) -> {
                showDeleteDialog(position);
                return true;
            });
        }

        // Hands over the still-empty field list; showItems later fills this same object.
        adapter.setNewData(items);

        // Keyboard skins use two columns, themes and wallpapers three.
        int spanCount = fragmentType == 103 ? 2 : 3;

        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return root;
    }

    /**
     * Ignores positions outside items, such as one from a stale click, and dispatches by the
     * fragment's type rather than the item's.
     */
    private void handleItemClick(int position) {
        if (position >= 0 && position < items.size()) {
            StoreItem storeItem = items.get(position);
            switch (fragmentType) {
                case 101:
                    applyTheme(storeItem);
                    break;
                case 102:
                    onWallpaperClick(storeItem);
                    break;
                case 103:
                    openKeyboardSkin(storeItem);
                    break;
            }
        }
    }

    /**
     * Starts the app's launch activity in a new task, tagging the intent with this launcher's
     * package. The event is logged even when the package has no launch intent and nothing opens;
     * any exception shows a generic error toast instead.
     */
    private void launchPackage(String packageName, String eventID) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("skin_launch_resource", "LAUNCHER_APP");
                launchIntent.putExtra("skin_launch_pkg", context.getPackageName());
                startActivity(launchIntent);
            }
            Map<String, String> params = new HashMap<>();
            params.put("pkg", packageName);
            AnalyticsEvents.logEvent(eventID, params);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showTextRes(R.string.error);
        }
    }

    private void openKeyboardSkin(StoreItem item) {
        launchPackage(item.pkgName, "click_mine_keyboard_item");
    }

    /**
     * The MY_PHOTOS tile opens a system image picker whose result returns to onActivityResult with
     * request code 0; a live wallpaper app is launched; any other item, a saved wallpaper, opens
     * WallpaperDetailActivity with a one-item list.
     */
    private void onWallpaperClick(StoreItem storeItem) {
        if (storeItem.pkgName.equals("MY_PHOTOS")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
            AnalyticsEvents.logEvent("click_myphoto");
        } else if (storeItem.storeType == 102) {
            launchPackage(storeItem.pkgName, "click_mine_lwp_item");
        } else {
            List<StoreItem> items = new ArrayList<>();
            // The detail screen gets the image through previewUrls, so the item's imgUrl is put in
            // a fresh list, replacing whatever previewUrls the item held.
            storeItem.previewUrls = new ArrayList<>();
            storeItem.previewUrls.add(storeItem.imgUrl);
            items.add(storeItem);
            Intent intent = new Intent(context, WallpaperDetailActivity.class);
            // from is 1 here and 2 in onActivityResult for a newly picked photo; index 0 points at
            // the only item sent.
            intent.putExtra("from", 1);
            intent.putExtra("index", 0);
            intent.putParcelableArrayListExtra("data", (ArrayList<StoreItem>) items);
            startActivity(intent);
            AnalyticsEvents.logEvent("click_mine_swp_item");
        }
    }

    /**
     * Items with a preview, which covers built-in skins and installed skins whose preview loaded,
     * get a confirmation dialog and then an intent to Launcher that switches the skin. Items
     * without one are opened as apps instead.
     */
    private void applyTheme(StoreItem item) {
        if (item.previewDrawable != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(getString(R.string.use_theme, item.name))
                    .setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                Intent changeSkinIntent = new Intent(context, Launcher.class);
                changeSkinIntent.setAction("com.renrafen.launcher.action.CHANGE_SKIN");
                changeSkinIntent.putExtra("launcher_skin_pkg_extra", item.pkgName);
                changeSkinIntent.putExtra("launcher_skin_timestamp", System.currentTimeMillis());
                startActivity(changeSkinIntent);
                AnalyticsEvents.logEvent("click_use_default_skin_1");
            }).show();
        } else {
            launchPackage(item.pkgName, "click_mine_theme_item");
        }
    }

    /**
     * Opens the delete dialog only for a saved wallpaper (type 104) in a wallpaper list, never for
     * the MY_PHOTOS tile at index 0, and only while no other delete dialog is open. With
     * [MY_PHOTOS, lwp, photoA], position 1 is rejected for its type 102 and position 2 opens the
     * dialog.
     */
    private void showDeleteDialog(int position) {
        if (position < 0 || position > items.size() - 1 || fragmentType != 102) {
            return;
        }

        StoreItem item = items.get(position);
        if (position == 0 || item.storeType != 104 || !deleteEnabled) {
            return;
        }

        // With no activity the press is dropped and the gate stays open.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            pendingDeletePosition = position;
            deleteEnabled = false;
            deleteDialog.show(activity.getSupportFragmentManager(), "dialog");

            Map<String, String> params = new HashMap<>();
            params.put("kind", "longpress");
            AnalyticsEvents.logEvent("click_delete_btn", params);
        }
    }

    /**
     * Binds a StoreItem to one grid cell, reading fragmentType, currentSkinPkg and context from
     * the enclosing fragment.
     */
    private class StoreItemAdapter extends BaseQuickAdapter<StoreItem, BaseViewHolder> {
        /**
         * One ConstraintSet reused for every bind: cloned from the cell, given the ratio, then
         * applied back to it.
         */
        private ConstraintSet constraintSet = new ConstraintSet();

        public StoreItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, StoreItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, StoreItem storeItem) {
            if (fragmentType != 102) { // theme or keyboard items
                // The preview is registered below as a child click target, so taps on it also
                // reach handleItemClick.
                ConstraintLayout itemParent = helper.getView(R.id.store_mine_item_root);
                StoreItemImageView previewImage = helper.getView(R.id.img_store_mine_item_pic);
                constraintSet.clone(itemParent);
                // aspect ratio of the preview card
                String ratio = "1";
                switch (fragmentType) {
                    case 101:
                        ratio = "0.75926";
                        // Both branches set the flag, because a recycled cell would otherwise keep
                        // the mark from its previous item.
                        if (TextUtils.equals(storeItem.pkgName, currentSkinPkg)) {
                            previewImage.setIsUsing(true);
                        } else {
                            previewImage.setIsUsing(false);
                        }

                        if (storeItem.previewDrawable != null) {
                            previewImage.setImageDrawable(storeItem.previewDrawable);
                        } else {
                            // Fallback for a theme whose preview loadItems could not load; the
                            // result is not stored, so this lookup runs again on every bind.
                            Drawable d = SkinLoader.getInstance(context).getInstalledSkinBgPreview(storeItem.pkgName);
                            if (d != null) {
                                previewImage.setImageDrawable(d);
                            }
                        }
                        break;
                    case 103:
                        ratio = "1.3508";
                        Drawable d = null;
                        if (storeItem.previewDrawable != null) {
                            previewImage.setImageDrawable(storeItem.previewDrawable);
                        } else {
                            try {
                                Resources resources = ReflectUtils.getPackageContext(context, storeItem.pkgName).getResources();
                                d = resources.getDrawable(ReflectUtils.getResourceId(context, "keyboard_theme_preview", "drawable", storeItem.pkgName));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (d != null) {
                                previewImage.setImageDrawable(d);
                                // Cached on the item so later binds skip the resource lookup.
                                storeItem.previewDrawable = d;
                            }
                        }
                        break;
                    default:


                }
                // The card gets the type's ratio; types other than 101 and 103 keep "1".
                constraintSet.setDimensionRatio(R.id.card_item_mine_pre, ratio);
                constraintSet.applyTo(itemParent);
                helper.setText(R.id.text_store_mine_item_title, storeItem.name);
                helper.addOnClickListener(previewImage.getId());
            } else {
                // Click and long click are both registered on the picture so taps and long presses
                // on it reach the listeners set in onCreateView.
                StoreItemImageView pictureView = helper.getView(R.id.img_store_swp_item_pic);
                helper.addOnClickListener(pictureView.getId());
                helper.addOnLongClickListener(pictureView.getId());
                // MY_PHOTOS shows its bundled drawable, saved wallpapers (type 104) load from
                // imgUrl, and anything else is a live wallpaper app whose preview is looked up
                // once and cached on the item.
                if (storeItem.pkgName.equals("MY_PHOTOS")) { // MY PHOTOS
                    pictureView.setIsInMine(false);
                    pictureView.setImageDrawable(storeItem.previewDrawable);
                } else if (storeItem.storeType == 104) {
                    pictureView.loadStaticImg(storeItem.imgUrl, true);
                } else {
                    Drawable d = null;
                    if (storeItem.previewDrawable == null) {
                        try {
                            Resources resources = ReflectUtils.getPackageContext(context, storeItem.pkgName)
                                    .getResources();
                            d = resources.getDrawable(ReflectUtils.getResourceId(context, "bg_preview", "drawable",
                                    storeItem.pkgName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (d != null) {
                            pictureView.setImageDrawable(d);
                            storeItem.previewDrawable = d;
                        }
                    } else {
                        pictureView.setImageDrawable(storeItem.previewDrawable);
                    }
                    pictureView.setIsStatic(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a load still in flight so showItems cannot run against the views of a destroyed
        // fragment.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs for every type, including those that never registered the receiver in onAttach;
        // afterwards context is null for the click handlers and deleteTask.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wallpaperReceiver);
        context = null;
    }

    /**
     * Handles the image picked after tapping MY_PHOTOS, acting on any returned data with a URI.
     * The new type-104 item's pkgName is the MD5 of the URI string, so picking the same image
     * again yields the same key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null && data.getData() != null) {
                String uri = data.getData().toString();
                List<StoreItem> items = new ArrayList<>();
                StoreItem storeItem = new StoreItem();
                storeItem.pkgName = MD5Util.md5(uri);
                storeItem.storeType = 104;
                storeItem.imgUrl = uri;
                storeItem.previewUrls = new ArrayList<>();
                storeItem.previewUrls.add(uri);
                items.add(storeItem);
                Intent intent = new Intent(context, WallpaperDetailActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("index", 0);
                intent.putParcelableArrayListExtra("data", (ArrayList<StoreItem>) items);
                startActivity(intent);
            }
        }
    }
}
