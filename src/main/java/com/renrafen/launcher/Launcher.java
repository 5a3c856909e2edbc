package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.renrafen.launcher.allapps.AllAppsContainerView;
import com.renrafen.launcher.allapps.vertical.AllAppsVerticalView;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemInfo;
import com.renrafen.launcher.effects.EffectPanelAdapter;
import com.renrafen.launcher.effects.EffectTransformer;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.hideapp.view.HideAppsContainerView;
import com.renrafen.launcher.hiboard.HiboardOverlay;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.model.WidgetList;
import com.renrafen.launcher.power.LockDeviceReceiver;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.skin.SkinLoaderWidgetViewManager;
import com.renrafen.launcher.view.DrawerGuideView;
import com.renrafen.launcher.view.HideAppGuideView;
import com.renrafen.launcher.widget.WidgetInfo;
import com.renrafen.launcher.widget.WidgetsContainerView;
import com.renrafen.launcher.view.GlobalSearchBarView;
import com.renrafen.module.search.hotword.HotWordManager;
import com.renrafen.module.search.ui.SearchActivity;
import com.renrafen.launcher.settings.LauncherSettingsActivity;
import com.renrafen.launcher.settings.PrivacyPasswordActivity;
import com.renrafen.matrix.dialog.DialerReferDialog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The home screen: the workspace pages of app icons with their page indicator, the hotseat below
 * and the search bar above, and the containers of the drawer, the widgets panel and the hidden
 * apps, all in one DragLayer.
 */
public class Launcher extends Activity implements View.OnClickListener, LauncherModel.Callbacks {

    @SuppressLint("StaticFieldLeak")
    private static Launcher instance;

    private static final String EXTRA_OPEN_HIDE_APPS = "open_hide_apps";
    /**
     * Set by openHideApps for the next intent that opens the hidden apps.
     */
    private static boolean hideAppsGranted;
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final int RESTORE_SCREEN_ORIENTATION_DELAY = 500;
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_BIND_APPWIDGET = 11;
    private static final int REQUEST_HIDE_APPS_PASSWORD = 22;
    /**
     * Sent by the theme screens to put on the skin of the package in EXTRA_SKIN_PKG.
     */
    private static final String ACTION_CHANGE_SKIN = "com.renrafen.launcher.action.CHANGE_SKIN";
    private static final String EXTRA_SKIN_PKG = "launcher_skin_pkg_extra";

    private LauncherCallbacks launcherCallbacks;
    private final Handler handler = new Handler();

    private DeviceProfileHolder holder;
    private DeviceProfile profile;
    private LauncherModel model;
    private DragController dragController;
    private AppWidgetHost appWidgetHost;
    /**
     * The container (drawer, widgets panel) a drag to the workspace left, or null.
     */
    private View springLoadedFrom;

    private DragLayer dragLayer;
    private Workspace workspace;
    private View hotseat;
    private CellLayout hotseatLayout;
    private View topBarContainer;
    private View dragBar;
    private View searchBar;
    private AllAppsContainerView appsView;
    private WidgetsContainerView widgetsView;
    private HideAppGuideView hideAppGuide;
    private HideAppsContainerView hideAppsView;
    /**
     * A widget dropped on the workspace that waits for the user to let it be bound.
     */
    private WidgetInfo pendingWidget;
    /**
     * The drawer lists the installed apps but the hidden ones, read again when they change.
     */
    private final LauncherModel.AppsChangedListener drawerApps = new LauncherModel.AppsChangedListener() {
        @Override
        public void onPackagesChanged(String[] packages) {
            appsView.setApps(model.getApps());
        }

        @Override
        public void onAppsAdded(List<AppItemInfo> apps) {
        }

        @Override
        public void onAppsRemoved(List<AppItemInfo> removed) {
        }
    };
    private HiboardOverlay hiboardOverlay;
    private boolean resumed;
    private final GuideBlocker guideBlocker = () -> !resumed || isAppsViewVisible() || isWidgetsViewVisible()
            || hideAppsView.getVisibility() == View.VISIBLE;

    /**
     * The running Launcher, or null while none is created.
     */
    public static Launcher getInstance() {
        return instance;
    }

    /**
     * To be set before onCreate.
     */
    public void setLauncherCallbacks(LauncherCallbacks callbacks) {
        launcherCallbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (launcherCallbacks != null) {
            launcherCallbacks.preOnCreate();
        }
        super.onCreate(savedInstanceState);
        instance = this;
        holder = DeviceProfileHolder.getInstance();
        profile = holder.getDeviceProfile();
        model = holder.getModel();
        dragController = new DragController();
        profile.dynamicGrid = createDynamicGrid();
        applySkinChange(getIntent());

        setContentView(R.layout.launcher);
        setupViews();
        profile.dynamicGrid.applyToLauncher(this);
        model.startLoader(this);
        appsView.setApps(model.getApps());
        model.addAppsChangedListener(drawerApps);
        model.addAppsChangedListener(hideAppsView);
        SkinLoader.getInstance(this).setNewSkinWallpaperIfNeed(this, null);
        workspace.setCurrentPage(LauncherPrefs.getHomeScreenIndex(this));
        if (getIntent().getBooleanExtra(EXTRA_OPEN_HIDE_APPS, false)) {
            openHideAppsFromIntent();
        }
        // The first start opens the first-run screens over the home screen.
        if (LauncherPrefs.getFirstOpenTime(this) == -1) {
            LauncherPrefs.setFirstOpenTime(this, System.currentTimeMillis());
            startActivity(new Intent(this, com.renrafen.launcher.first.FirstActivity.class));
        }
        if (savedInstanceState == null) {
            startDefaultGuide(getIntent());
        }

        if (launcherCallbacks != null) {
            launcherCallbacks.onCreate(savedInstanceState);
        }
    }

    /**
     * The pixel sizes of the grid on this screen. DynamicGrid takes the smallest and the largest
     * size the screen has in either orientation.
     */
    private DynamicGrid createDynamicGrid() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return new DynamicGrid(this, profile, new Point(shortSide, shortSide), new Point(longSide, longSide),
                dm.widthPixels, dm.heightPixels, landscape);
    }

    /**
     * Puts on the skin a theme screen sent (ACTION_CHANGE_SKIN): the icons are made again in it.
     * Returns whether the intent asked for it.
     */
    private boolean applySkinChange(Intent intent) {
        String skinPkg = intent.getStringExtra(EXTRA_SKIN_PKG);
        if (!ACTION_CHANGE_SKIN.equals(intent.getAction()) || skinPkg == null) {
            return false;
        }
        intent.removeExtra(EXTRA_SKIN_PKG);
        SkinLoader.getInstance(this).setNewSkin(skinPkg);
        holder.getIconCache().clear();
        model.reset();
        return true;
    }

    private void setupViews() {
        dragLayer = findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);
        workspace = dragLayer.findViewById(R.id.workspace);
        dragController.addDropTarget(workspace);
        workspace.setIndicatorViewId(R.id.page_indicator);
        hotseat = dragLayer.findViewById(R.id.hotseat);
        Drawable hotseatBg = SkinLoader.getInstance(this).getHotseatBgD();
        if (hotseatBg != null) {
            hotseat.setBackground(hotseatBg);
        }
        hotseatLayout = hotseat.findViewById(R.id.layout);
        hotseatLayout.setGridSize(profile.numHotseatIcons + 1, 1);
        hotseatLayout.addViewToCellLayout(createAllAppsButton(), -1, R.id.all_apps_button,
                new CellLayout.CellLayoutParams(profile.getAllAppsButtonRank(), 0, 1, 1), true);
        topBarContainer = dragLayer.findViewById(R.id.top_bar_container);
        dragBar = topBarContainer.findViewById(R.id.drag_bar);
        dragController.addDragListener((SearchDropTargetBar) dragBar);
        dragController.addDropTarget((DeleteDropTarget) dragBar.findViewById(R.id.delete_target_text));
        searchBar = topBarContainer.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this::onClickSearchBar);
        ((GlobalSearchBarView) searchBar).setOnVoiceClickListener(v ->
                startActivitySafely(v, new Intent(RecognizerIntent.ACTION_WEB_SEARCH), null));
        appsView = dragLayer.findViewById(R.id.apps_view);
        appsView.setSearchBarController(appsView.createSearchBarController());
        widgetsView = dragLayer.findViewById(R.id.widgets_view);
        hideAppsView = dragLayer.findViewById(R.id.hide_apps_view);
        setupEffectPanel();
        if (LauncherPrefs.isUseHiboard(this)) {
            hiboardOverlay = new HiboardOverlay(this, dragLayer, workspace, appsView);
        }
    }

    /**
     * The widgets panel's row of page effects: a tap keeps the chosen one, which the pages use from then on.
     */
    private void setupEffectPanel() {
        RecyclerView effectPanel = widgetsView.findViewById(R.id.rv_effect_panel);
        effectPanel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        EffectPanelAdapter adapter = new EffectPanelAdapter();
        adapter.setOnItemClickListener((effects, view, position) -> {
            LauncherPrefs.setWorkspaceEffect(this, EffectTransformer.effects.get(position).effectId);
            effects.notifyDataSetChanged();
        });
        effectPanel.setAdapter(adapter);
    }

    private View createAllAppsButton() {
        BubbleTextView button = (BubbleTextView) LayoutInflater.from(this)
                .inflate(R.layout.all_apps_icon, null, false);
        Drawable icon = SkinLoader.getInstance(this).getAllAppButtonD();
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.all_apps_button_icon);
        }
        icon.setBounds(0, 0, button.getIconSize(), button.getIconSize());
        button.setCompoundDrawables(null, icon, null, null);
        button.setText(R.string.all_apps_button_label);
        button.setOnClickListener(this::onClickAllAppsButton);
        return button;
    }

    @Override
    public void bindItems(List<AppEntry> items) {
        for (AppEntry item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            if (item.container == AppEntry.CONTAINER_HOTSEAT) {
                hotseatLayout.addViewToCellLayout(view, -1, View.NO_ID,
                        new CellLayout.CellLayoutParams(item.cellX, item.cellY, 1, 1), true);
            } else {
                workspace.addInScreen(view, item);
            }
        }
    }

    @Override
    public void bindItemsRemoved(List<AppEntry> items) {
        removeItemViews(hotseatLayout, items);
        for (int i = 0; i < workspace.getPageCount(); i++) {
            removeItemViews((CellLayout) workspace.getPageView(i), items);
        }
    }

    private static void removeItemViews(CellLayout layout, List<AppEntry> items) {
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (items.contains(child.getTag())) {
                layout.removeView(child);
            }
        }
    }

    /**
     * The view of an item of the model: an icon for an app, the card of a custom item, the
     * system widget of a widget item. A long press drags it.
     */
    protected View createItemView(AppEntry item) {
        View view = null;
        if (item instanceof AppItemInfo) {
            BubbleTextView icon = (BubbleTextView) LayoutInflater.from(this)
                    .inflate(R.layout.all_apps_icon, null, false);
            icon.applyFromAppInfo((AppItemInfo) item);
            icon.setOnClickListener(this);
            view = icon;
        } else if (item instanceof CustomItemInfo) {
            view = CustomItemFactory.createItemView(this, (CustomItemInfo) item);
        } else if (item instanceof WidgetInfo) {
            WidgetInfo widget = (WidgetInfo) item;
            view = getAppWidgetHost().createView(this, widget.appWidgetId, widget.providerInfo);
            view.setTag(item);
        }
        if (view != null) {
            view.setOnLongClickListener(workspace);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof BubbleTextView && ((BubbleTextView) v).isNeedDrawStar()) {
            new DialerReferDialog(this, (BubbleTextView) v, ((BubbleTextView) v).isMsg()).show();
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof AppItemInfo) {
            AppItemInfo info = (AppItemInfo) tag;
            if (startActivitySafely(v, info.intent, tag) && "drawer".equals(info.launchSource)
                    && LauncherPrefs.isSaveRecentApp(this)) {
                holder.getIconCache().addRecentApp(info.componentName);
                appsView.setPredictedApps(holder.getIconCache().getRecentApps());
            }
            info.launchSource = null;
        }
    }

    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The all-apps button's tap; the drawer joins here.
     */
    public void onClickAllAppsButton(View v) {
        showAppsView();
        if (launcherCallbacks != null) {
            launcherCallbacks.onClickAllAppsButton(v);
        }
    }

    /**
     * The search bar's tap opens the search screen with the bar's hot-word hint.
     */
    public void onClickSearchBar(View v) {
        if (launcherCallbacks != null && launcherCallbacks.providesSearch()) {
            launcherCallbacks.startSearch(null, false, null, null);
            return;
        }
        GlobalSearchBarView bar = (GlobalSearchBarView) searchBar;
        HotWordManager.HotWord hint = bar.getSearchHint();
        SearchActivity.start(this, null, hint == null ? null : hint.keyword, hint == null ? null : hint.url,
                bar.isSearchButton(v) ? "search_button" : "search_bar");
    }

    /**
     * The search bar shows one hot word as its hint, the last one fetched when there is one.
     */
    private void loadSearchHint() {
        HotWordManager.getInstance().fetch(new HotWordManager.HotWordCallback(1, true) {
            @Override
            public void onResult(List<HotWordManager.HotWord> words) {
                ((GlobalSearchBarView) searchBar).setSearchHint(words.isEmpty() ? null : words.get(0));
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The menu's settings entry; the settings screen joins here.
     */
    public void onClickSettingsButton(View v) {
        if (launcherCallbacks != null) {
            launcherCallbacks.onClickSettingsButton(v);
        } else {
            startActivity(new Intent(this, LauncherSettingsActivity.class).putExtra("extra_from", "menu_panel"));
        }
    }

    void onPageSwitched(View page, int index) {
        if (launcherCallbacks != null) {
            launcherCallbacks.onPageSwitch(page, index);
        }
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public DragController getDragController() {
        return dragController;
    }

    /**
     * The host of the system widgets the Launcher shows.
     */
    public AppWidgetHost getAppWidgetHost() {
        if (appWidgetHost == null) {
            appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        }
        return appWidgetHost;
    }

    public DynamicGrid getDynamicGrid() {
        return profile.dynamicGrid;
    }

    /**
     * A new drag may start while none is running.
     */
    public boolean isDraggingEnabled() {
        return !dragController.isDragging();
    }

    /**
     * Opens the Launcher with its hidden apps, from another screen (e.g. the privacy settings
     * once the pattern was verified).
     */
    public static void openHideApps(Activity activity, boolean finish) {
        Intent intent = new Intent(activity, Launcher.class)
                .putExtra(EXTRA_OPEN_HIDE_APPS, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        hideAppsGranted = true;
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Shows the drawer over the workspace; the first time it shows its alphabet strip, a guide
     * shows how to run down the strip.
     */
    public void showAppsView() {
        showOver(appsView);
        if (!LauncherPrefs.isDrawerGuideShown(this) && appsView.getDrawerView() instanceof AllAppsVerticalView
                && ((AllAppsVerticalView) appsView.getDrawerView()).getRightView() != null) {
            LauncherPrefs.setDrawerGuideShown(this, true);
            dragLayer.addView(new DrawerGuideView(this, dragLayer, ((AllAppsVerticalView) appsView.getDrawerView()).getRightView()));
        }
    }

    /**
     * Shows the widgets panel over the workspace, with the widgets installed now.
     */
    public void showWidgetsView() {
        widgetsView.setWidgets(WidgetList.load(this, profile));
        showOver(widgetsView);
    }

    /**
     * Shows the hidden apps an intent asked for, when openHideApps sent it or no lock is on.
     */
    private void openHideAppsFromIntent() {
        if (hideAppsGranted || !(boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE)) {
            showHideApps();
        }
        hideAppsGranted = false;
    }

    /**
     * Shows the hidden apps over the workspace.
     */
    public void showHideApps() {
        LauncherPrefs.initHideAppsGesture(this);
        showOver(hideAppsView);
        hideAppsView.onLoad();
        hideAppsView.onEnter();
    }

    private void showOver(View container) {
        appsView.setVisibility(container == appsView ? View.VISIBLE : View.GONE);
        widgetsView.setVisibility(container == widgetsView ? View.VISIBLE : View.GONE);
        hideAppsView.setVisibility(container == hideAppsView ? View.VISIBLE : View.GONE);
    }

    /**
     * Back to the workspace; until the user has opened the hidden apps by their gesture, a guide there shows it.
     */
    public void exitHideApps(boolean animated) {
        showWorkspace(animated);
        if (hideAppGuide == null && !LauncherPrefs.hasOpenedHideAppByGesture(this)) {
            hideAppGuide = new HideAppGuideView(this, dragLayer);
            dragLayer.addView(hideAppGuide);
        }
    }

    /**
     * Runs what the gesture settings chose for a gesture: the drawer, the search, the hidden
     * apps or an app (kept as its intent URI); "disabled" does nothing.
     */
    public void performGestureAction(String action) {
        if ("open_drawer".equals(action)) {
            showAppsView();
        } else if ("global_search".equals(action)) {
            onClickSearchBar(searchBar);
        } else if ("open_hidden_app".equals(action)) {
            LauncherPrefs.markHideAppByGestureOpened(this);
            dragLayer.removeView(hideAppGuide);
            hideAppGuide = null;
            // with the lock on, the hidden apps open only once the pattern was checked
            if ((boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE)) {
                PrivacyPasswordActivity.startWithSource(this, 2, "gesture", REQUEST_HIDE_APPS_PASSWORD);
            } else {
                showHideApps();
            }
        } else if ("lock_screen".equals(action)) {
            lockScreen();
        } else if (action != null && action.startsWith("#Intent;")) {
            try {
                startActivitySafely(null, Intent.parseUri(action, 0), null);
            } catch (URISyntaxException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the screen off, once the user has made the launcher a device admin for it.
     */
    private void lockScreen() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, LockDeviceReceiver.class);
        if (dpm.isAdminActive(admin)) {
            dpm.lockNow();
        } else {
            startActivitySafely(null, new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin), null);
        }
    }

    /**
     * Asks the user to let the launcher show the widget dropped on the workspace; it is placed
     * when the user agrees.
     */
    void bindAppWidget(WidgetInfo item) {
        item.appWidgetId = getAppWidgetHost().allocateAppWidgetId();
        pendingWidget = item;
        startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, item.appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, item.providerInfo.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, item.providerInfo.getProfile()),
                REQUEST_BIND_APPWIDGET);
    }

    /**
     * Asks the activity for the shortcut it makes; the shortcut goes on the workspace.
     */
    void createShortcut(ActivityInfo activity) {
        startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName(activity.packageName, activity.name)), REQUEST_CREATE_SHORTCUT);
    }

    /**
     * A drag from the drawer or the widgets panel goes to the workspace: the container is hidden
     * until the drag ends.
     */
    public void enterSpringLoadedDragMode() {
        springLoadedFrom = appsView.getVisibility() == View.VISIBLE ? appsView
                : widgetsView.getVisibility() == View.VISIBLE ? widgetsView : null;
        if (springLoadedFrom != null) {
            springLoadedFrom.setVisibility(View.GONE);
        }
    }

    /**
     * After delay, brings back the container the drag left (the drop did not keep the item on
     * the workspace); onCompleteRunnable runs then.
     */
    public void exitSpringLoadedDragModeDelayed(final boolean successfulDrop, int delay, final Runnable onCompleteRunnable) {
        handler.postDelayed(() -> {
            if (springLoadedFrom != null) {
                showOver(springLoadedFrom);
                springLoadedFrom = null;
            }
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
        }, delay);
    }

    /**
     * Keeps the screen's orientation while an item is dragged.
     */
    public void lockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlockScreenOrientation(boolean immediate) {
        if (immediate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            handler.postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
                    RESTORE_SCREEN_ORIENTATION_DELAY);
        }
    }

    public void showOutOfSpaceMessage(boolean isHotseatLayout) {
        Toast.makeText(this, isHotseatLayout ? R.string.hotseat_out_of_space : R.string.out_of_space,
                Toast.LENGTH_SHORT).show();
    }

    public LauncherModel getModel() {
        return model;
    }

    public View getDragBar() {
        return dragBar;
    }

    public View getSearchBar() {
        return searchBar;
    }

    public View getTopBarContainer() {
        return topBarContainer;
    }

    public View getHeaderView() {
        return topBarContainer;
    }

    public int getCurrentWorkspaceScreen() {
        return workspace.getCurrentPage();
    }

    public boolean isAppsViewVisible() {
        return appsView.getVisibility() == View.VISIBLE;
    }

    public boolean isWidgetsViewVisible() {
        return widgetsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the drawer, the widgets panel and the hidden apps.
     */
    public void showWorkspace(boolean animated) {
        if (isAppsViewVisible()) {
            appsView.postHideSearch();
        }
        appsView.setVisibility(View.GONE);
        widgetsView.setVisibility(View.GONE);
        hideAppsView.setVisibility(View.GONE);
        workspace.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the workspace and its home page, which the user chose in the settings; this is
     * also where the Launcher returns when the exit dialog of the push channel closes.
     */
    public void moveToDefaultScreen() {
        if (hiboardOverlay != null) {
            hiboardOverlay.close();
        }
        showWorkspace(true);
        workspace.snapToPage(LauncherPrefs.getHomeScreenIndex(this));
    }

    /**
     * Guides (e.g. to set the default home) wait while the Launcher is not in front or something
     * is open over the workspace.
     */
    public GuideBlocker getGuideBlocker() {
        return guideBlocker;
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (applySkinChange(intent)) {
            recreate();
            return;
        }
        if (intent.getBooleanExtra(EXTRA_OPEN_HIDE_APPS, false)) {
            openHideAppsFromIntent();
            return;
        }
        boolean alreadyOnHome = hasWindowFocus()
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            if (alreadyOnHome && (launcherCallbacks == null || launcherCallbacks.shouldMoveToDefaultScreenOnHomeIntent())) {
                moveToDefaultScreen();
            }
            if (launcherCallbacks != null) {
                launcherCallbacks.onHomeIntent();
            }
        }
        startDefaultGuide(intent);
        if (launcherCallbacks != null) {
            launcherCallbacks.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getAppWidgetHost().startListening();
        if (launcherCallbacks != null) {
            launcherCallbacks.onStart();
        }
    }

    /**
     * A screen that changed the grid, the icon sizes or what the home screen shows asked for a
     * new layout: the Launcher is made anew from the model.
     */
    @Override
    protected void onResume() {
        if (launcherCallbacks != null) {
            launcherCallbacks.preOnResume();
        }
        super.onResume();
        resumed = true;
        if (holder.takeReloadRequest()) {
            profile.refresh();
            model.reset();
            recreate();
            return;
        }
        com.renrafen.launcher.guide.DefaultGuideManager.getInstance().tryStartGuide(this);
        loadSearchHint();
        if (hiboardOverlay != null) {
            hiboardOverlay.onLauncherResume();
        }
        SkinLoaderWidgetViewManager.getInstance().onActivityResume();
        if (launcherCallbacks != null) {
            launcherCallbacks.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (hiboardOverlay != null) {
            hiboardOverlay.onLauncherPause();
        }
        SkinLoaderWidgetViewManager.getInstance().onActivityPause();
        if (launcherCallbacks != null) {
            launcherCallbacks.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppWidgetHost().stopListening();
        if (launcherCallbacks != null) {
            launcherCallbacks.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.removeAppsChangedListener(drawerApps);
        model.removeAppsChangedListener(hideAppsView);
        if (instance == this) {
            instance = null;
        }
        if (launcherCallbacks != null) {
            launcherCallbacks.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (launcherCallbacks != null) {
            launcherCallbacks.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (launcherCallbacks != null) {
            launcherCallbacks.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            InstallShortcutReceiver.installShortcut(this, data);
        } else if (requestCode == REQUEST_BIND_APPWIDGET && pendingWidget != null) {
            if (resultCode == RESULT_OK) {
                model.addItem(pendingWidget);
            } else {
                getAppWidgetHost().deleteAppWidgetId(pendingWidget.appWidgetId);
            }
            pendingWidget = null;
        } else if (requestCode == REQUEST_HIDE_APPS_PASSWORD && resultCode == RESULT_OK) {
            showHideApps();
        }
        if (launcherCallbacks != null) {
            launcherCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (launcherCallbacks != null) {
            launcherCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (launcherCallbacks != null) {
            launcherCallbacks.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return launcherCallbacks != null && launcherCallbacks.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (launcherCallbacks != null) {
            launcherCallbacks.onTrimMemory(level);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        if (launcherCallbacks != null) {
            launcherCallbacks.dump(prefix, fd, writer, args);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onClickSettingsButton(null);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes what is open over the workspace; on the workspace itself Back is the user leaving,
     * which the push channel's exit dialog may answer with a message.
     */
    @Override
    public void onBackPressed() {
        if (launcherCallbacks != null && launcherCallbacks.handleBackPressed()) {
            return;
        }
        if (hideAppsView.getVisibility() == View.VISIBLE && hideAppsView.handleBack()) {
            return;
        }
        if (hiboardOverlay != null && hiboardOverlay.close()) {
            return;
        }
        if (hideAppsView.getVisibility() == View.VISIBLE) {
            exitHideApps(true);
        } else if (isAppsViewVisible() || isWidgetsViewVisible()) {
            showWorkspace(true);
        } else {
            IFlowChannel exitChannel = FlowManager.getInstance().getFlowChannel("17002");
            if (exitChannel != null) {
                exitChannel.tryShow(this);
            }
        }
    }

    /**
     * The set-as-default guide that a notification or the persuade window asks for, the guide's
     * type in the extra "type".
     */
    private void startDefaultGuide(Intent intent) {
        if ("com.renrafen.launcher.action.SET_AS_DEFAULT".equals(intent.getAction())) {
            com.renrafen.launcher.guide.DefaultGuideManager.getInstance().startGuide(this,
                    com.renrafen.launcher.guide.PromoteRecordFactory.create(intent.getStringExtra("type")), true);
        }
    }

    public interface GuideBlocker {
        boolean isBlocking();
    }

    /**
     * Follows the scroll of the workspace towards a page beside it, e.g. the hiboard.
     */
    public interface ScrollListener {
        void onScroll(float progress);

        default void onScrollStart() {
        }

        default void onScrollEnd(boolean finished) {
        }

        default boolean isScrollBlocking() {
            return false;
        }

        default void onShow(boolean reset) {
        }

        default void onHide() {
        }

        default boolean isOverlayAvailable() {
            return false;
        }
    }

    /**
     * A page laid over the workspace that a scroll past its first page opens.
     */
    public interface LauncherOverlay {
        void onScrollInteractionBegin();

        void onScrollChange(int progress, boolean rtl);

        void onScrollInteractionEnd();

        void forceExitFullImmersion();
    }

    /**
     * What a LauncherOverlay asks of the Launcher.
     */
    public interface LauncherOverlayCallbacks {
        boolean canEnterFullImmersion();

        boolean enterFullImmersion();

        void exitFullImmersion();
    }
}
