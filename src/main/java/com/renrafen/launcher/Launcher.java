package com.renrafen.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.renrafen.launcher.hiboard.HiboardOverlay;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;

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
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final int RESTORE_SCREEN_ORIENTATION_DELAY = 500;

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
    private View appsView;
    private View widgetsView;
    private View hideAppsView;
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

        setContentView(R.layout.launcher);
        setupViews();
        model.startLoader(this);
        workspace.setCurrentPage(LauncherPrefs.getHomeScreenIndex(this));
        if (getIntent().getBooleanExtra(EXTRA_OPEN_HIDE_APPS, false)) {
            showHideApps();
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

    private void setupViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);
        workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
        workspace.setIndicatorViewId(R.id.page_indicator);
        hotseat = dragLayer.findViewById(R.id.hotseat);
        hotseatLayout = (CellLayout) hotseat.findViewById(R.id.layout);
        hotseatLayout.setGridSize(profile.numHotseatIcons + 1, 1);
        hotseatLayout.addViewToCellLayout(createAllAppsButton(), -1, R.id.all_apps_button,
                new CellLayout.CellLayoutParams(profile.getAllAppsButtonRank(), 0, 1, 1), true);
        topBarContainer = dragLayer.findViewById(R.id.top_bar_container);
        dragBar = topBarContainer.findViewById(R.id.drag_bar);
        dragController.addDragListener((SearchDropTargetBar) dragBar);
        dragController.addDropTarget((DeleteDropTarget) dragBar.findViewById(R.id.delete_target_text));
        searchBar = topBarContainer.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this::onClickSearchBar);
        appsView = dragLayer.findViewById(R.id.apps_view);
        widgetsView = dragLayer.findViewById(R.id.widgets_view);
        hideAppsView = dragLayer.findViewById(R.id.hide_apps_view);
        if (LauncherPrefs.isUseHiboard(this)) {
            hiboardOverlay = new HiboardOverlay(this, dragLayer, workspace, appsView);
        }
    }

    private View createAllAppsButton() {
        BubbleTextView button = (BubbleTextView) LayoutInflater.from(this)
                .inflate(R.layout.all_apps_icon, null, false);
        Drawable icon = getResources().getDrawable(R.drawable.all_apps_button_icon);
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
     * The view of an item of the model: an icon for an app.
     */
    protected View createItemView(AppEntry item) {
        if (item instanceof AppItemInfo) {
            BubbleTextView icon = (BubbleTextView) LayoutInflater.from(this)
                    .inflate(R.layout.all_apps_icon, null, false);
            icon.applyFromAppInfo((AppItemInfo) item);
            icon.setOnClickListener(this);
            return icon;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppItemInfo) {
            startActivitySafely(v, ((AppItemInfo) tag).intent, tag);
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
        if (launcherCallbacks != null) {
            launcherCallbacks.onClickAllAppsButton(v);
        }
    }

    /**
     * The search bar's tap; the search screen joins here.
     */
    public void onClickSearchBar(View v) {
        if (launcherCallbacks != null && launcherCallbacks.providesSearch()) {
            launcherCallbacks.startSearch(null, false, null, null);
        }
    }

    /**
     * The menu's settings entry; the settings screen joins here.
     */
    public void onClickSettingsButton(View v) {
        if (launcherCallbacks != null) {
            launcherCallbacks.onClickSettingsButton(v);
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
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Shows the drawer over the workspace.
     */
    public void showAppsView() {
        showOver(appsView);
    }

    /**
     * Shows the widgets panel over the workspace.
     */
    public void showWidgetsView() {
        showOver(widgetsView);
    }

    /**
     * Shows the hidden apps over the workspace.
     */
    public void showHideApps() {
        showOver(hideAppsView);
    }

    private void showOver(View container) {
        appsView.setVisibility(container == appsView ? View.VISIBLE : View.GONE);
        widgetsView.setVisibility(container == widgetsView ? View.VISIBLE : View.GONE);
        hideAppsView.setVisibility(container == hideAppsView ? View.VISIBLE : View.GONE);
    }

    public void exitHideApps(boolean animated) {
        showWorkspace(animated);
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
            showHideApps();
        } else if (action != null && action.startsWith("#Intent;")) {
            try {
                startActivitySafely(null, Intent.parseUri(action, 0), null);
            } catch (URISyntaxException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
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
        if (intent.getBooleanExtra(EXTRA_OPEN_HIDE_APPS, false)) {
            showHideApps();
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
        if (launcherCallbacks != null) {
            launcherCallbacks.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        if (hiboardOverlay != null) {
            hiboardOverlay.onLauncherResume();
        }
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
        if (launcherCallbacks != null) {
            launcherCallbacks.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (launcherCallbacks != null) {
            launcherCallbacks.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Closes what is open over the workspace; on the workspace itself Back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (launcherCallbacks != null && launcherCallbacks.handleBackPressed()) {
            return;
        }
        if (hiboardOverlay != null && hiboardOverlay.close()) {
            return;
        }
        if (isAppsViewVisible() || isWidgetsViewVisible() || hideAppsView.getVisibility() == View.VISIBLE) {
            showWorkspace(true);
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
