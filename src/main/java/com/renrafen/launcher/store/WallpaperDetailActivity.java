/*
 * Shows a swipeable pager of wallpapers passed in through the launching intent, and lets the user
 * apply the visible one as the system wallpaper or, when opened with source 1, delete it. onCreate
 * reads the "data", "index" and "from" extras, then builds the views, the delete dialog, the click
 * listeners and the three runnables. initTasks runs before any click can arrive, since onClick and
 * the dialog queue those runnables on a shared pool of three threads. Applying takes a snapshot of
 * the visible image on the main thread, sets it on a pool thread, then posts uiUpdateTask back
 * through the handler to unlock the screen. Results reach other screens as local broadcasts.
 */
package com.renrafen.launcher.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.DeleteWallpaperDialog;
import com.renrafen.launcher.lib.store.StoreDetailImageView;
import com.renrafen.launcher.lib.store.Utils;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.util.WallpaperUtils;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this activity shares one pool and the pool outlives each
     * activity; the apply and delete tasks run here, off the main thread.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private Context context;
    private List<StoreItem> items;
    private int currentIndex;
    private int source;
    private boolean fromStore;
    /**
     * Set in onClick when an apply starts and cleared only by uiUpdateTask, so taps on the set
     * button are ignored while an apply is in flight.
     */
    private boolean applying = false;
    /**
     * applyBitmap and applyItem hand data from onClick to applyTask; both are written on the main
     * thread just before the task is queued.
     */
    private Bitmap applyBitmap;
    private StoreItem applyItem;
    private DetailWallpaperViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private Handler handler = new Handler();

    private ProgressBar progressBar;
    private TextView settingText;
    private ImageView maskView;
    private Button setButton;
    private Button backButton;
    private Button deleteButton;
    private TextView successToast;
    private TextView firstSuccessToast;
    private TextView conflictToast;

    private Runnable uiUpdateTask;
    private Runnable applyTask;
    private Runnable deleteTask;

    private DeleteWallpaperDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);

        Intent intent = getIntent();
        items = intent.getParcelableArrayListExtra("data");
        currentIndex = intent.getIntExtra("index", 0);
        source = intent.getIntExtra("from", 0);
        // Source 0 is the one logged as "store"; this flag is passed to every page view the
        // adapter creates.
        fromStore = source == 0;
        context = this;

        initViews();
        initDeleteDialog();
        bindClickListeners();
        initTasks();
    }

    private void initViews(){
        viewPager = findViewById(R.id.store_wallpaper_detail_viewpager);
        setButton = findViewById(R.id.store_wallpaper_detail_button_set);
        backButton = findViewById(R.id.store_wallpaper_detail_back_button);
        deleteButton = findViewById(R.id.store_wallpaper_detail_delete_button);
        settingText = findViewById(R.id.store_wallpaper_detail_text_setting);
        maskView = findViewById(R.id.store_wallpaper_detail_mask);
        // Each toast layout is inflated once here and reused as the view of every toast shown
        // later.
        successToast = (TextView) View.inflate(context, R.layout.text_toast_success, null);
        firstSuccessToast = (TextView) View.inflate(context, R.layout.text_toast_success_first, null);
        conflictToast = (TextView) View.inflate(context, R.layout.text_toast_conflict_lwp_theme, null);

        progressBar = findViewById(R.id.store_wallpaper_detail_progressbar);
        // mutate() gives this progress bar its own drawable state, so the white tint applies only
        // to this progress bar's drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(drawable);

        // The delete button is only shown for wallpapers opened from the user's own list (source 1)
        if (source != 1) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The adapter constructor enables or disables setButton, so setButton must already be
        // looked up before this line runs.
        pagerAdapter = new WallpaperDetailActivity.DetailPagerAdapter(this, items, viewPager, currentIndex);
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the chosen item without a scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void initDeleteDialog() {
        deleteDialog = new DeleteWallpaperDialog();
        deleteDialog.setListener(new DeleteWallpaperDialog.OnDeleteWallpaperDialogClickListener() {
            @Override
            public void onDialogClose() {
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onDeleteClick() {
                // Deletion runs on the pool; closing or cancelling the dialog does nothing.
                executor.execute(deleteTask);
                Map<String, String> map = new HashMap<>();
                map.put("kind", "icon");
                AnalyticsEvents.logEvent("swp_delete_cli", map);
            }
        });
    }

    private void bindClickListeners(){
        setButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initTasks(){
        // Runs on the main thread because applyTask posts it through the handler. It undoes the
        // locked state set in onClick. The first-success toast is shown only while the preference
        // says this is the first static wallpaper, and the preference is then cleared so later
        // applies show the normal toast.
        uiUpdateTask = () -> {
            maskView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            settingText.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0, 0);
            toast.setMargin(0,0.1f);
            if(LauncherPrefs.isFirstSetStaticWallpaper(context)){
                toast.setView(firstSuccessToast);
                toast.show();
                LauncherPrefs.setFirstSetStaticWallpaper(context, false);
            }else{
                toast.setView(successToast);
                toast.show();
            }
            viewPager.setSwipeEnabled(true);
            deleteButton.setEnabled(true);
            applying = false;
        };

        // This runs on the executor. The bitmap and item are captured on the main thread in
        // onClick before it is queued.
        applyTask = () -> {
            Bitmap bitmap = applyBitmap;
            WallpaperUtils.setWallpaperBitmap(context,bitmap);
            // uiUpdateTask is posted right after the wallpaper is set, so the screen unlocks
            // before the file save and broadcast below have finished.
            handler.post(uiUpdateTask);

            //发送广播
            StoreItem oldItem = applyItem;
            String savedFilePath = null;
            // For source 1 nothing is saved, so savedFilePath stays null and no broadcast is sent;
            // a null result from saveWallpaperToFile has the same effect.
            if (source != 1) {
                savedFilePath = Utils.saveWallpaperToFile(context, bitmap, oldItem.pkgName);
            }
            if (savedFilePath != null) {
                // The broadcast item carries the saved path as imgUrl. The applied item's
                // previewUrls is replaced by a one-entry list holding that path, so a later
                // createImageView for this item loads the saved file.
                StoreItem item = new StoreItem();
                item.storeType = 104;
                item.imgUrl = savedFilePath;
                item.pkgName = oldItem.pkgName;

                oldItem.previewUrls = new ArrayList<>();
                oldItem.previewUrls.add(savedFilePath);

                Intent intent = new Intent("action_new_wallpaper");
                intent.putExtra("new_wallpaper", item);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };

        deleteTask = () -> {
            //删除壁纸并发送广播
            if (items != null && items.size() == 1) {
                StoreItem item = items.get(0);
                String imgUrl = item.imgUrl;
                boolean deleted = Utils.deleteWallpaperFromFile(imgUrl);
                if (deleted) {
                    // The toasts are posted through the handler because this task runs on a pool
                    // thread.
                    handler.post(() -> ToastUtils.showTextRes(R.string.sotre_delete_wallpaper_success));
                    Intent intent = new Intent("action_delete_wallpaper");
                    intent.putExtra("new_wallpaper", items.get(0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    finish();
                } else {
                    handler.post(() -> ToastUtils.showTextRes(R.string.sotre_delete_wallpaper_failed));
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.store_wallpaper_detail_back_button){
            finish();
        } else if (id == R.id.store_wallpaper_detail_delete_button) {
            deleteDialog.show(getSupportFragmentManager(), "dialog");
            Map<String, String> map = new HashMap<>();
            map.put("kind", "icon");
            AnalyticsEvents.logEvent("click_delete_btn", map);
        }else if(id == R.id.store_wallpaper_detail_button_set){
            // Taps on the set button while an apply is running return here.
            if(applying){
                return;
            }

            // When the current skin supplies its own wallpaper view, only the conflict toast is
            // shown and nothing is applied.
            if (SkinLoader.getInstance(context).getWallpaperViewFromSkin() != null) {
                Toast toast = Toast.makeText(getApplicationContext(), "",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0, 0);
                toast.setMargin(0,0.1f);
                toast.setView(conflictToast);
                toast.show();
                return;
            }
            // Lock the screen: the mask and progress show, swiping and delete are disabled, so the
            // visible page cannot change until uiUpdateTask unlocks it.
            progressBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            settingText.setVisibility(View.VISIBLE);
            viewPager.setSwipeEnabled(false);
            deleteButton.setEnabled(false);
            applying = true;
            // getCurrentBitmap returns null if no pager child carries the current position as its
            // tag; setButton is enabled only once the current page has loaded.
            applyBitmap = ((DetailPagerAdapter) pagerAdapter).getCurrentBitmap();
            applyItem = items.get(viewPager.getCurrentItem());
            executor.execute(applyTask);
            // Sources 0, 1 and 2 map to "store", "mine" and "photo"; any other source logs a null
            // kind.
            String kind = null;
            switch (source) {
                case 0:
                    kind = "store";
                    break;
                case 1:
                    kind = "mine";
                    break;
                case 2:
                    kind = "photo";
                    break;
                default:
                    break;
            }
            Map<String, String> map = new HashMap<>();
            map.put("kind", kind);
            AnalyticsEvents.logEvent("click_set_swp", map);
        }
    }

    /**
     * Supplies one StoreDetailImageView per item. The page at the starting index is built in the
     * constructor, so setButton's state is known before the pager lays out. The first
     * instantiateItem call returns that view. Page changes and load-complete callbacks keep
     * setButton enabled only while the current page has finished loading.
     */
    private class DetailPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, StoreDetailImageView.OnLoadingCompletedListener {

        private Context context;
        private List<StoreItem> items;
        private ViewPager viewPager;
        private StoreDetailImageView initialView;
        private int currentPosition;
        /**
         * Stays true until the first instantiateItem call, which returns initialView whatever
         * position it is asked for.
         */
        private boolean pendingFirst = true;
        /**
         * Keeps views removed from the pager before their image finished loading, keyed by
         * position. Returning to that page reuses the view already loading instead of creating a
         * new one.
         */
        private SparseArray<StoreDetailImageView> cachedViews = new SparseArray<>();

        DetailPagerAdapter(Context context, List<StoreItem> items, ViewPager viewPager, int currentPosition) {
            this.context = context;
            this.items = items;
            this.viewPager = viewPager;
            this.currentPosition = currentPosition;

            this.initialView = createImageView(currentPosition);
            setButton.setEnabled(initialView.isCompleted());

            viewPager.addOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so a page matches its object only when they are the
            // same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StoreDetailImageView view;
            if (pendingFirst) {
                view = initialView;
                pendingFirst = false;
            } else if (cachedViews.get(position) != null) {
                view = cachedViews.get(position);
            } else {
                view = createImageView(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            StoreDetailImageView imageView = (StoreDetailImageView) object;
            // Example: swiping away from page 3 while it is still loading stores its view; when
            // page 3 comes back, instantiateItem reuses it. A page that has finished loading is
            // dropped from the cache, and its next visit builds a new view.
            if (!imageView.isCompleted()) {
                if (cachedViews.get(position) == null) {
                    cachedViews.put(position, imageView);
                }
            } else {
                if (cachedViews.get(position) != null) {
                    cachedViews.remove(position);
                }
            }

            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;

            // Before the first view has been handed out, only initialView exists to ask.
            if (pendingFirst) {
                setButton.setEnabled(initialView.isCompleted());
            } else if (findCurrentImageView() != null) {
                setButton.setEnabled(findCurrentImageView().isCompleted());
            }
            AnalyticsEvents.logEvent("switch_swp_item");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private StoreDetailImageView createImageView(int position) {
            // Uses the first preview URL, so every item needs a non-empty previewUrls list. The
            // position tag is what findCurrentImageView matches on.
            StoreDetailImageView view = new StoreDetailImageView(context, items.get(position).imgUrl, items.get(position).previewUrls.get(0), position, handler, fromStore, this);
            view.setTag(position);
            return view;
        }

        private StoreDetailImageView findCurrentImageView() {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                StoreDetailImageView view = (StoreDetailImageView) viewPager.getChildAt(i);
                // Every child of this pager is created by createImageView, which stores an Integer
                // position as the tag.
                if ((int) view.getTag() == currentPosition) {
                    return view;
                }
            }
            return null;
        }

        Bitmap getCurrentBitmap() {
            StoreDetailImageView view = findCurrentImageView();
            if (view != null) {
                ImageView currentView = view.getImageView();
                // The drawing cache captures the image as it is drawn on screen, so the bitmap has
                // the view's size, not the source image's size.
                currentView.setDrawingCacheEnabled(true);
                Bitmap wallpaperBitmap = Bitmap.createBitmap(currentView.getDrawingCache());
                currentView.setDrawingCacheEnabled(false);
                return wallpaperBitmap;
            }
            return null;
        }

        @Override
        public void onFinishLoading(int position) {
            // Only a load finishing on the visible page enables the button. Example: on page 2,
            // page 3 finishing its load changes nothing.
            if (position == currentPosition) {
                setButton.setEnabled(true);
            }
        }

        @Override
        public void onFailedLoading() {
            AnalyticsEvents.logEvent("reload_cli");
        }
    }

    /**
     * A ViewPager that ignores touches while swipeEnabled is false. Returning false from both
     * intercept and touch handling stops drags from changing pages during an apply. The
     * AttributeSet constructor is the one used when the layout inflates it.
     */
    private static class DetailWallpaperViewPager extends ViewPager{

        private boolean swipeEnabled = true;

        public void setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
        }

        public DetailWallpaperViewPager(Context context) {
            super(context);
        }

        public DetailWallpaperViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)   {
            if (!swipeEnabled)
                return false;

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!swipeEnabled)
                return false;

            return super.onTouchEvent(ev);
        }


    }
}
