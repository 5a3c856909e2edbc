/*
 * Shows a preview of one launcher theme: a horizontally paged list of screenshots over a blurred
 * copy of the first one, the theme icon and name, and a button that applies the theme when it is
 * installed or opens its download page when it is not. The theme comes either from the intent
 * bundle (when "from" is "preview") or, in daily mode, from a chain that tries today's saved pick,
 * then the cached store items, then a network page of store themes, skipping installed and
 * already-shown packages. Those loaders fill the shared fields pkgName, previewUrls, themeName and
 * iconUrl, which updateUi, the adapter, the click handler and the analytics reports all read.
 * DailyThemeCache keeps the daily pick and the list of shown packages in SharedPreferences.
 */
package com.renrafen.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherModel;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.StoreApi;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.ActionBarBaseActivity;
import com.renrafen.launcher.view.PreviewMaskView;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.tools.ToolUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import jp.wasabeef.blurry.Blurry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThemePreviewActivity extends ActionBarBaseActivity implements View.OnClickListener {

    /**
     * View references filled by bindViews; they are null until onCreate has called it, so nothing
     * below may touch them earlier.
     */
    ViewGroup topBar;
    ImageView blurImage;
    ImageView backButton;
    RecyclerView previewList;
    TextView downloadButton;
    PreviewMaskView maskView;
    ImageView iconView;
    TextView nameView;
    TextView dailyTag;
    private Context activityContext;
    private PreviewAdapter adapter;
    private String pkgName;
    /**
     * Backs the adapter directly: getItemCount and bindItemView read this field each time, so
     * replacing or refilling it only shows up after notifyDataSetChanged in updateUi.
     */
    private List<String> previewUrls = new ArrayList<>();
    private CharSequence themeName;
    private String iconUrl;
    private boolean installed;
    /**
     * Shared by every Glide load here; RGB_565 decoding uses 2 bytes per pixel instead of 4, and
     * the same holder color is shown while loading and on failure.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.color.store_theme_preview_holder_color)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.color.store_theme_preview_holder_color);
    /**
     * Size of one preview page, taken from the mask view once its dimensions are confirmed; stays
     * null until then, and bindItemView leaves the item size alone while it is null.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    /**
     * True when the theme was chosen by the daily loaders rather than passed in; switches
     * analytics to the Umeng events, forces the "free download" label, refreshes the launcher
     * model in onStart and opens the store on back.
     */
    private boolean dailyMode;
    /**
     * Fires on "action_skin_pkg_update" so a theme installed or removed while this screen is open
     * flips the button between apply and download without reopening it.
     */
    private BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInstalled();
            updateDownloadButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before setContentView, which is why it precedes super.onCreate
        // and the layout inflation below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activityContext = this;
        makeStatusBarTransparent();
        setContentView(R.layout.activity_theme_preview);
        // Order matters: views must be bound before initPreviewList styles dailyTag, handleIntent
        // must fill the theme fields before updateUi reads them, and reportPageView logs whatever
        // pkgName holds at that point; on the network path pkgName is set only later, when the
        // response arrives.
        bindViews();
        initPreviewList();
        handleIntent();
        updateUi();
        setListeners();
        reportPageView();
    }

    private void makeStatusBarTransparent() {
        // From Lollipop on, the layout extends under the status bar and the bar is painted fully
        // transparent; the top bar is pushed down again by the insets listener in setListeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int uiVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            w.getDecorView().setSystemUiVisibility(uiVis);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            // Any intent whose "from" extra is not exactly "preview", including one without the
            // extra, starts daily mode; a null intent leaves both the fields and dailyTag
            // untouched.
            if (TextUtils.equals("preview", from)) {
                readIntentExtras(intent);
                dailyTag.setVisibility(View.GONE);
            } else {
                dailyMode = true;
                loadTheme();
                dailyTag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void readIntentExtras(Intent intent) {
        // Expects the caller to supply the "extra_bundle" bundle; getString on a null bundle would
        // throw here.
        Bundle bundle = intent.getBundleExtra("extra_bundle");
        pkgName = bundle.getString("bundle_pkg");
        List<String> previewUrls = bundle.getStringArrayList("bundle_preview_urls");
        // An absent or empty list keeps the current previewUrls instead of clearing them.
        if (previewUrls != null && !previewUrls.isEmpty()) {
            this.previewUrls.clear();
            this.previewUrls.addAll(previewUrls);
        }
        themeName = bundle.getCharSequence("bundle_name");
        iconUrl = bundle.getString("bundle_icon_urls");
    }

    // Today's saved pick first, then the file cache, then the network
    private void loadTheme() {
        if (!loadThemeFromPrefs() && !loadThemeFromItemCache()) {
            requestStoreThemes();
        }
    }

    private void requestStoreThemes() {
        // Asks for page 0 with 30 themes for the device locale string (for example "en_US"); work
        // runs on the IO scheduler and results come back on the main thread so the fields and
        // views can be touched directly.
        StoreApi.getInstance().requestStoreThemesByPageIndex(Locale.getDefault().toString(), 0, 30)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoreResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(StoreResult result) {
                        handleResult(result);
                    }

                    // Takes the first theme in server order whose package is neither already shown
                    // by the daily feature nor installed, copies it into the fields, and records
                    // it as today's pick so later openings on the same day reuse it through
                    // loadThemeFromPrefs. If none qualifies, the fields stay as they were.
                    public void handleResult(StoreResult result) {
                        // An empty or missing result goes to onError, which does nothing, so the
                        // screen keeps its empty state.
                        if (result == null || result.getThemeResults() == null || result.getThemeResults().size() <= 0)
                            onError(null);
                        else {
                            List<StoreResult.ThemeResult> themeResults = result.getThemeResults();
                            for (int i = 0; i < themeResults.size(); i++) {
                                StoreResult.ThemeResult themeResult = themeResults.get(i);
                                String pkg = themeResult.getPackageName();
                                if (!DailyThemeCache.isPkgUsed(activityContext, pkg)
                                        && !ToolUtils.isAppInstalled(activityContext, pkg)) {
                                    pkgName = pkg;
                                    previewUrls.clear();
                                    previewUrls.addAll(themeResult.getPreviewImageUrls());
                                    themeName = themeResult.getName();
                                    iconUrl = themeResult.getIconUrl();

                                    DailyThemeCache.markPkgUsed(activityContext, pkg);
                                    DailyThemeCache.savePkgName(activityContext, pkg);
                                    DailyThemeCache.saveTitle(activityContext, themeResult.getName());
                                    DailyThemeCache.saveIconUrl(activityContext, themeResult.getIconUrl());
                                    DailyThemeCache.savePreviewUrls(activityContext, themeResult.getPreviewImageUrls());
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // The UI is refreshed here rather than in onNext, so it redraws once after the
                    // stream ends whether or not a theme was picked.
                    @Override
                    public void onComplete() {
                        updateUi();
                    }
                });
    }

    /**
     * The loop does not stop at the first match, so when several cached items qualify the last one
     * in the list is the one shown; an item is accepted only if it also has at least one preview
     * URL.
     */
    private boolean loadThemeFromItemCache() {
        List<StoreItem> items = StoreItem.readItemsFromFileCache(activityContext, 101);
        if (items == null || items.size() <= 0) {
            return false;
        }
        StoreItem item = null;
        for (int i = 0; i < items.size(); i++) {
            StoreItem tmp = items.get(i);
            if (tmp != null && !ToolUtils.isAppInstalled(activityContext, tmp.pkgName)) {
                if (!DailyThemeCache.isPkgUsed(activityContext, tmp.pkgName)) {
                    item = tmp;
                }
            }
        }
        if (item != null && item.previewUrls != null && item.previewUrls.size() > 0) {
            previewUrls.clear();
            pkgName = item.pkgName;
            previewUrls.addAll(item.previewUrls);
            themeName = item.name;
            iconUrl = item.iconUrl;

            // markPkgUsed throws if the package is already listed; the isPkgUsed check in the loop
            // above keeps that from happening for the chosen item.
            DailyThemeCache.markPkgUsed(activityContext, pkgName);
            DailyThemeCache.savePkgName(activityContext, pkgName);
            DailyThemeCache.saveTitle(activityContext, themeName.toString());
            DailyThemeCache.saveIconUrl(activityContext, iconUrl);
            DailyThemeCache.savePreviewUrls(activityContext, previewUrls);
            return true;
        }
        return false;
    }

    private boolean loadThemeFromPrefs() {
        String savedName = DailyThemeCache.getPkgName(activityContext);
        // Only today's saved pick is found, because every DailyThemeCache key carries today's
        // date; a pick that has since been installed is skipped so the chain moves on to a fresh
        // theme.
        if (!TextUtils.isEmpty(savedName) && !ToolUtils.isAppInstalled(activityContext, savedName)) {
            pkgName = savedName;
            themeName = DailyThemeCache.getTitle(activityContext);
            iconUrl = DailyThemeCache.getIconUrl(activityContext);
            // Replaces the list object instead of refilling it; safe because the adapter always
            // reads the field, not a copy.
            previewUrls = DailyThemeCache.getPreviewUrls(activityContext);
            return true;
        }
        return false;
    }

    private boolean isNewUserToday() {
        // True within the first 24 hours (86,400,000 ms) after the first-open time from
        // LauncherPrefs; used to tag daily-mode events as "new" or "old".
        return System.currentTimeMillis() - LauncherPrefs.getFirstOpenTime(activityContext) < 24 * 3600 * 1000;
    }

    private void bindViews() {
        topBar = findViewById(R.id.store_preview_top_bar);
        blurImage = findViewById(R.id.img_preview_blur);
        backButton = findViewById(R.id.img_store_preview_back);
        previewList = findViewById(R.id.rv_store_preview);
        downloadButton = findViewById(R.id.btn_store_preview_download);
        maskView = findViewById(R.id.preview_mask_view);
        iconView = findViewById(R.id.img_store_preview_icon);
        nameView = findViewById(R.id.text_store_preview_name);
        dailyTag = findViewById(R.id.tv_red_daily_theme);
    }

    /**
     * Each report method sends a single-key map naming the action and package; daily mode adds the
     * user bucket and sends to Umeng under "DailyThemeActivity", while the other mode sends
     * through AnalyticsEvents under "StorePreviewActivity".
     */
    private void reportPageView() {
        Map<String, String> map = new HashMap<>();
        map.put("pv", pkgName);
        if (dailyMode) {
            map.put("user", isNewUserToday() ? "new" : "old");
            UmengStatistics.logEventWithParams(activityContext, "DailyThemeActivity", map);
        } else {
            AnalyticsEvents.logEvent("StorePreviewActivity", map);
        }
    }

    private void reportInstall() {
        Map<String, String> map = new HashMap<>();
        map.put("install", pkgName);
        if (dailyMode) {
            map.put("user", isNewUserToday() ? "new" : "old");
            UmengStatistics.logEventWithParams(activityContext, "DailyThemeActivity", map);
        } else {
            AnalyticsEvents.logEvent("StorePreviewActivity", map);
        }
    }

    private void reportApply() {
        Map<String, String> map = new HashMap<>();
        map.put("apply", pkgName);
        if (dailyMode) {
            map.put("user", isNewUserToday() ? "new" : "old");
            UmengStatistics.logEventWithParams(activityContext, "DailyThemeActivity", map);
        } else {
            AnalyticsEvents.logEvent("StorePreviewActivity", map);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applies the status bar height as the top bar's top margin, undoing the overlap
            // created by makeStatusBarTransparent; the insets are returned unconsumed so other
            // views still receive them.
            topBar.setOnApplyWindowInsetsListener((v, insets) -> {
                int statusBarHeight = insets.getSystemWindowInsetTop();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
                lp.topMargin = statusBarHeight;
                topBar.setLayoutParams(lp);
                return insets;
            });
        }
        IntentFilter filter = new IntentFilter("action_skin_pkg_update");
        // Registered with a permission string, so only broadcasters that hold that permission
        // reach this receiver; onDestroy unregisters it.
        registerReceiver(themeUpdateReceiver, filter,
                getResources().getString(R.string.receive_launch_broadcasts_permission), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In daily mode, asks the running launcher's model to reload this app's own package
        // entries; nothing happens if the launcher instance or its model is not available.
        if (dailyMode) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                LauncherModel model = launcher.getModel();
                if (model != null) {
                    model.updateAppsForPackage(activityContext.getPackageName(),
                            AppQueryFilter.getDefault());
                }
            }
        }
    }

    private void updateUi() {
        // Guards the asynchronous path: onComplete of the network request can arrive after the
        // activity has started finishing.
        if (isFinishing()) {
            return;
        }

        // The first screenshot serves two roles: it is a preview page and, blurred, the
        // background; with no URLs the background keeps whatever the layout shows.
        if (!previewUrls.isEmpty()) {
            String blurUrl = previewUrls.get(0);

            Glide.with(activityContext)
                    .load(blurUrl)
                    .apply(requestOptions)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Blurring needs a raw bitmap, so only BitmapDrawable results are
                            // used; Blurry downsamples and blurs off the main thread, then
                            // animates the result into blurImage.
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                if (bitmap != null) {
                                    Blurry.with(activityContext)
                                            .sampling(5)
                                            .radius(25)
                                            .async()
                                            .animate()
                                            .from(bitmap)
                                            .into(blurImage);
                                }
                            }
                        }
                    });
        }
        Glide.with(activityContext)
                .load(iconUrl)
                .apply(requestOptions)
                .into(iconView);
        nameView.setText(themeName);

        // With no package the button is disabled and installed keeps its previous value; otherwise
        // the install state is re-read before the label is chosen below.
        if (TextUtils.isEmpty(pkgName)) {
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setEnabled(true);
            checkInstalled();
        }
        adapter.notifyDataSetChanged();
        updateDownloadButton();
    }

    private void initPreviewList() {
        previewList.setHasFixedSize(true);
        adapter = new PreviewAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);
        previewList.addItemDecoration(new PreviewItemDecoration());
        SnapHelper snapHelper = new PagerSnapHelper();
        // Clear any fling listener so the snap helper can attach later
        previewList.setOnFlingListener(null);
        // The adapter and snap helper are attached only when the mask reports its size, so the
        // first bound items already have their final dimensions and the pager snaps one mask-sized
        // page at a time.
        maskView.setOnDimenConfirmedListener((maskWidth, maskHeight) -> {
            itemLayoutParams = new ViewGroup.LayoutParams(maskWidth, maskHeight);
            previewList.setAdapter(adapter);
            snapHelper.attachToRecyclerView(previewList);
        });
        String headline = getString(R.string.hottest_theme);
        String todayLine = "\n" + getString(R.string.today);
        SpannableString tagText  = new SpannableString(headline + todayLine);
        // Only the headline part is shrunk to 80% of the tag's text size and tinted; for a 40 px
        // tag that is a 32 px span. The "today" line after the newline keeps the default style.
        tagText.setSpan(new AbsoluteSizeSpan((int) (dailyTag.getTextSize() * 0.8)), 0, headline.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tagText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activityContext, R.color.white_75)), 0, headline.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dailyTag.setText(tagText);
    }

    private void updateDownloadButton() {
        // In daily mode the label is always "free download", even when installed is true; the
        // click handler still branches on installed, so an installed theme is applied.
        downloadButton.setText(installed ? R.string.apply : R.string.download);
        if (dailyMode) {
            downloadButton.setText(R.string.free_download);
        }
    }

    private void checkInstalled() {
        // Asked with MATCH_DEFAULT_ONLY through AppRepository; called from updateUi only when
        // pkgName is non-empty, but the broadcast receiver calls it regardless.
        installed = AppRepository.getInstance(activityContext)
                .isPackageInstalled(activityContext.getPackageManager(), pkgName, PackageManager.MATCH_DEFAULT_ONLY);
    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_store_preview_download) {
            // Installed themes are applied by starting Launcher with the change-skin action and
            // the package as an extra; otherwise DownloadAppManager opens the package's app page
            // with "store" as the source.
            if (installed) {
                Intent intent = new Intent(activityContext, Launcher.class);
                intent.setAction("com.renrafen.launcher.action.CHANGE_SKIN");
                intent.putExtra("launcher_skin_pkg_extra", pkgName);
                startActivity(intent);
                reportApply();
                if (dailyMode) {
                    Map<String, String> params = new HashMap<>();
                    params.put("user", isNewUserToday() ? "new" : "old");
                    UmengStatistics.logEventWithParams(activityContext, "dt_click_apply", params);
                } else {
                    AnalyticsEvents.logEvent("click_apply");
                }
            } else {
                DownloadAppManager.getInstance().openAppPage(activityContext, pkgName, "store");
                reportInstall();
                if (dailyMode) {
                    Map<String, String> params = new HashMap<>();
                    params.put("user", isNewUserToday() ? "new" : "old");
                    UmengStatistics.logEventWithParams(activityContext, "dt_click_install", params);
                } else {
                    AnalyticsEvents.logEvent("click_install_theme");
                }
            }
        } else if (id == R.id.img_store_preview_back) {
            // The top-bar back button and the system back key share the same steps: open the store
            // in daily mode, log the back event, then leave.
            openStoreOnBack();
            reportBackClick();
            finish();
        }
    }

    private void reportBackClick() {
        if (dailyMode) {
            Map<String, String> params = new HashMap<>();
            params.put("user", isNewUserToday() ? "new" : "old");
            UmengStatistics.logEventWithParams(activityContext, "dt_click_back", params);
        }
    }

    /**
     * In daily mode, leaving the screen hands the user on to the full store activity instead of
     * just returning to the previous screen.
     */
    private void openStoreOnBack() {
        if (dailyMode) {
            startActivity(new Intent(activityContext, LauncherStoreActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        openStoreOnBack();
        reportBackClick();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The field is assigned at construction and never cleared, so the receiver registered in
        // setListeners is always unregistered here.
        if (themeUpdateReceiver != null) {
            unregisterReceiver(themeUpdateReceiver);
        }
        super.onDestroy();
    }

    private class PreviewAdapter extends RecyclerView.Adapter {

        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }

        public PreviewViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the item has no layout params until bindItemView
            // assigns itemLayoutParams.
            View itemView = LayoutInflater.from(activityContext).inflate(R.layout.item_store_preview, null);
            return new PreviewViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemView(((PreviewViewHolder) viewHolder), position);
        }

        public void bindItemView(PreviewViewHolder previewHolder, int position) {
            if (itemLayoutParams != null) {
                ViewGroup.LayoutParams originParams = previewHolder.itemView.getLayoutParams();
                // Params are replaced only when missing or of a different size, sparing a relayout
                // when a recycled item already has the mask's size.
                if (originParams == null || originParams.width != itemLayoutParams.width || originParams.height != itemLayoutParams.height) {
                    previewHolder.itemView.setLayoutParams(itemLayoutParams);
                }
            }
            // Position indexes straight into previewUrls, so the list must not shrink between a
            // data change and the next bind.
            String url = previewUrls.get(position);
            Glide.with(activityContext)
                    .load(url)
                    .apply(requestOptions)
                    .into(previewHolder.previewImage);
        }

        @Override
        public int getItemCount() {
            return previewUrls.size();
        }

        class PreviewViewHolder extends RecyclerView.ViewHolder {

            ImageView previewImage;

            public PreviewViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.img_item_store_preview);
            }
        }
    }

    /**
     * Adds 18 dp on the inner sides of every page and pads the first item's left edge and the last
     * item's right edge so they can sit centred: on a 1080 px screen with a 720 px preview that
     * padding is (1080 - 720) / 2 = 180 px.
     */
    private class PreviewItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int sideGap = DisplayUtils.dpToPx(18.0F, getResources().getDisplayMetrics());
            // With a single preview the item is both first and last; the position 0 branch wins,
            // giving it the centring pad on the left and the 18 dp gap on the right.
            if (position == 0 || position == parent.getAdapter().getItemCount() - 1) {
                // Reads the width set from itemLayoutParams in bindItemView.
                int previewWidth = view.getLayoutParams().width;
                DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
                if (position == 0) {
                    outRect.left = (screenMetrics.widthPixels - previewWidth) / 2;
                    outRect.right = sideGap;
                } else {
                    outRect.left = sideGap;
                    outRect.right = (screenMetrics.widthPixels - previewWidth) / 2;
                }
            } else {
                outRect.left = sideGap;
                outRect.right = sideGap;
            }
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

    /**
     * Per-day store for the daily pick plus a running list of every package ever shown. Daily
     * values live under keys prefixed with today's date, so they go out of reach at the next
     * calendar day; the used list has a fixed key and keeps growing.
     */
    public static class DailyThemeCache {

        static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

        static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("daily_theme_sp", Context.MODE_PRIVATE);
        }

        static SharedPreferences.Editor getEditor(Context context) {
            return getPrefs(context).edit();
        }

        static String dateKey(String key) {
            // Prefixes the key with the current day in eight-digit yyyyMMdd form, so "_title"
            // becomes that day's digits followed by "_title".
            return dateFormat.format(System.currentTimeMillis()) + key;
        }

        static void savePkgName(Context context, String pkgName) {
            getEditor(context).putString(dateKey("_pkgName"), pkgName).apply();
        }

        public static String getPkgName(Context context) {
            return getPrefs(context).getString(dateKey("_pkgName"), "");
        }

        static void saveTitle(Context context, String title) {
            getEditor(context).putString(dateKey("_title"), title).apply();
        }

        static String getTitle(Context context) {
            return getPrefs(context).getString(dateKey("_title"), "");
        }

        static void saveIconUrl(Context context, String url) {
            getEditor(context).putString(dateKey("_iconUrl"), url).apply();
        }

        static String getIconUrl(Context context) {
            return getPrefs(context).getString(dateKey("_iconUrl"), "");
        }

        static void savePreviewUrls(Context context, List<String> urlsList) {
            // Null or empty lists are ignored, leaving any value already stored for today.
            if (urlsList == null || urlsList.isEmpty()) {
                return;
            }
            // Joins with commas; getPreviewUrls splits on commas, so URLs can only round-trip if
            // they contain none.
            StringBuilder sb = new StringBuilder();
            sb.append(urlsList.get(0));
            for (int i = 1; i < urlsList.size(); i++) {
                sb.append(",").append(urlsList.get(i));
            }
            getEditor(context).putString(dateKey("_previewImgUrls"), sb.toString()).apply();
        }

        static List<String> getPreviewUrls(Context context) {
            String str = getPrefs(context).getString(dateKey("_previewImgUrls"), "");
            String[] array = str.split(",");
            List<String> urls = new ArrayList<>(array.length);
            Collections.addAll(urls, array);
            return urls;
        }

        static String getUsedPkgNames(Context context) {
            return getPrefs(context).getString("USED_PKG_NAME", "");
        }

        static void markPkgUsed(Context context, String pkg) {
            String pkgsStr = getUsedPkgNames(context);
            // The stored string starts with a comma, one per package: "" becomes ",a", then
            // ",a,b". Adding a trailing comma before matching means ",b," finds b exactly and not
            // a package whose name merely contains it. A package already listed makes this throw
            // instead of adding a duplicate.
            if ((pkgsStr + ",").contains("," + pkg + ",")) {
                throw new IllegalArgumentException("pkg <" + pkg + "> used");
            }
            pkgsStr = pkgsStr + "," + pkg;
            getEditor(context).putString("USED_PKG_NAME", pkgsStr).apply();
        }

        static boolean isPkgUsed(Context context, String pkg) {
            String pkgsStr = getUsedPkgNames(context);
            // Uses the same leading- and trailing-comma match as markPkgUsed; an empty stored list
            // or an empty package always counts as not used.
            return !TextUtils.isEmpty(pkgsStr)
                    && !TextUtils.isEmpty(pkg)
                    && (pkgsStr + ",").contains("," + pkg + ",");
        }
    }
}
