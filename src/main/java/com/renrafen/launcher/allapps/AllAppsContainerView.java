/*
 * Hosts the all-apps drawer. It owns one AppListData, builds a vertical or horizontal drawer view
 * from the saved orientation, and binds the list data to whichever drawer view is current. App
 * list updates from outside pass straight into that list data. Once attached, the search
 * controller reports back through onSearchResults and onSearchReset, and this view forwards the
 * results to the filter view. A popup menu changes orientation, sort order and recent-app saving,
 * and writes each choice to preferences. A tap beside the content returns to the workspace, a
 * long-press starts a drag onto the workspace, and regaining window focus re-enables search and
 * may show a keyboard guide.
 */
package com.renrafen.launcher.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.BaseContainerView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.DeleteDropTarget;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.DragSource;
import com.renrafen.launcher.DropTarget;
import com.renrafen.launcher.DynamicGrid;
import com.renrafen.launcher.Folder;
import com.renrafen.launcher.IconCache;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherTransitionable;
import com.renrafen.launcher.SearchDropTargetBar;
import com.renrafen.launcher.Workspace;
import com.renrafen.launcher.allapps.horizon.AllAppsHorizontalView;
import com.renrafen.launcher.allapps.vertical.AllAppsVerticalView;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.dialog.KeyboardGuideDialog;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.guide.PromoteRecordFactory;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.resolverhelper.AnchorLayout;
import com.renrafen.launcher.resolverhelper.home.HomeChecker;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;
import com.renrafen.matrix.MatrixSkins;

import java.util.ArrayList;
import java.util.List;

public class AllAppsContainerView extends BaseContainerView implements  View.OnLongClickListener, DragSource, View.OnTouchListener
        , LauncherTransitionable, SearchBarController.SearchResultListener {

    /**
     * Created lazily and reused across add and remove cycles. It is a child of this view only
     * while this launcher is not the default home.
     */
    private AnchorLayout anchorLayout;
    private HomeChecker packageChecker;
    private LinearLayout searchBoxContainer;
    private AllAppsFilterView filterView;
    private AbsDrawerView drawerView;
    private PopupWindow menuPopup;
    private KeyboardGuideDialog keyboardGuideDialog;

    Launcher launcher;
    ViewGroup allAppsContainer;
    View revealView;
    View contentLayout;
    private Context context;
    private int listPadding;


    /**
     * Set when the user leaves through a search result or the store-search link.
     * onWindowFocusChanged reads it when focus returns and then clears it.
     */
    private boolean searchInGooglePlay = false;

    private int lastNumRows;
    private int lastColumnGap;
    private int gridStartMargin;

    /**
     * Single list-data instance shared by the current drawer view and the attached search
     * controller.
     */
    AppListData adapter;

    SearchBarController searchBarController;
    /**
     * Holds the search text buffer. On each search reset it is emptied, its spans are dropped and
     * the cursor goes back to 0.
     */
    private SpannableStringBuilder searchText = null;
    /**
     * Position of a down event outside the content. An x of -1 means no tap is pending, so a later
     * up is ignored.
     */
    private final Point downPoint = new Point(-1, -1);
    /**
     * Latest down or move position reported by drawer items, used as the drag anchor on
     * long-press.
     */
    private final Point touchPoint = new Point();

    // Launches the intent stored in the clicked view's tag
    private View.OnClickListener launchIntentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = (Intent) v.getTag();
            launcher.startActivitySafely(v, intent, null);
        }
    };


    public AllAppsContainerView(Context context) {
        this(context, null /* attrs */);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyleAttr */);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.e("AllAppsContainerView", "Constructor......");
        this.context = context;
        Resources res = context.getResources();
        // The cast means this view must be inflated with a Launcher activity context; any other
        // context throws ClassCastException.
        launcher = (Launcher) context;
        gridStartMargin = res.
                getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);
        adapter = new AppListData(context);
        listPadding = res.getDimensionPixelSize(R.dimen.all_apps_list_top_bottom_padding);


        searchText = new SpannableStringBuilder();
        setHomeChecker(LauncherResolver.getInstance(launcher));
        Selection.setSelection(searchText, 0);

    }

    public AbsDrawerView getDrawerView() {
        return drawerView;
    }

    public void setHomeChecker(HomeChecker packageChecker) {
        this.packageChecker = packageChecker;
    }

    /**
     * A null checker is treated as "not default home", so the anchor is added.
     */
    private void ensureAnchorLayout() {
        if (packageChecker == null || !packageChecker.isDefaultHomePackage(context.getPackageName())) {
            addAnchorLayout();
        }
    }

    private void addAnchorLayout() {
        if (anchorLayout == null) {
            anchorLayout = new AnchorLayout(context);
        }
        anchorLayout.refresh();
        // Adding at index getChildCount() puts the anchor after all existing children, so it draws
        // on top of them.
        addView(anchorLayout, getChildCount());
        // The button may be absent from the anchor's layout, so the guide listener is attached
        // only when it is found.
        View guideView = anchorLayout.findViewById(R.id.btn_ok);
        if (guideView != null) {
            guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DefaultGuideManager.getInstance().startGuide(launcher, PromoteRecordFactory.create("TYPE_ALL_APP"), true);
                }
            });
        }
    }

    public AnchorLayout getAnchorLayout() {
        return anchorLayout;
    }

    /**
     * The menu passes null here when recent apps are cleared.
     */
    public void setPredictedApps(List<String> apps) {
        adapter.setPredictedApps(apps);
    }

    public void setApps(List<AppItemInfo> apps) {
        adapter.setApps(apps);
    }

    public void addApps(List<AppItemInfo> apps) {
        adapter.addApps(apps);
    }

    public void updateApps(List<AppItemInfo> apps) {
        adapter.updateApps(apps);
    }

    public void removeApps(List<AppItemInfo> apps) {
        adapter.removeApps(apps);
    }

    /**
     * May be called only once; a second call throws. Attaching gives the controller the shared
     * list data and this view as its result listener. The more-menu view must exist in the
     * inflated layout.
     */
    public void setSearchBarController(SearchBarController searchController) {
        if (this.searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        this.searchBarController = searchController;
        this.searchBarController.attach(adapter, this);
        findViewById(R.id.all_apps_more_menu).setOnClickListener(v -> {
            showMenu(v);
            AnalyticsEvents.logEvent("click_drawer_menu");
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any change away from VISIBLE closes the open menu.
        if (menuPopup != null && visibility != View.VISIBLE) {
            menuPopup.dismiss();
        }
        if (visibility == View.VISIBLE) {
            // Default-home status is checked again each time the drawer is shown, because it can
            // change while the drawer is hidden.
            updateAnchorLayout(packageChecker.isDefaultHomePackage(this.context.getPackageName()));
        }
    }

    /**
     * Adds the anchor when this launcher is not default home and the anchor is missing, and
     * removes it when this launcher is default home and the anchor is present. Other combinations,
     * or a null checker, leave the children unchanged.
     */
    private void updateAnchorLayout(boolean isDefaultHome) {
        if (packageChecker != null) {
            final boolean isAnchorChildExist = hasAnchorChild();
            if (isDefaultHome && isAnchorChildExist) {
                removeView(anchorLayout);
            } else if (!isDefaultHome && !isAnchorChildExist) {
                addAnchorLayout();
            }
        }
    }

    /**
     * Compares direct children by identity. While anchorLayout is still null the result is false,
     * because child views are never null.
     */
    private boolean hasAnchorChild() {
        boolean value = false;
        final int count = getChildCount();
        if (count < 1) {
            return value;
        }
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) == anchorLayout) {
                value = true;
                break;
            }
        }
        return value;
    }

    private void showMenu(View more) {

        // The popup and its listeners are built only on the first open and reused afterwards. The
        // initial radio and checkbox states therefore come from the preferences read at that first
        // build.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(launcher);
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            final View contentView =
                    LayoutInflater.from(launcher).inflate(R.layout.all_apps_menu_popup, null);
            // Set up the content view
            final View clearRecent = contentView.findViewById(R.id.all_apps_menu_clear_recent);
            final RadioGroup ori = contentView.findViewById(R.id.all_apps_menu_ori);
            final RadioGroup sort = contentView.findViewById(R.id.all_apps_menu_sort);
            final CheckBox checkbox = contentView.findViewById(R.id.recent_save_checkbox);

            // A stored 0 means a vertical drawer or A–Z sort, and 1 means horizontal or
            // install-time sort, matching what the listeners below write.
            boolean drawerVertical = LauncherPrefs.getDrawerOrientation(launcher) == 0;
            boolean sortAz = LauncherPrefs.getAllAppSortType(launcher) == 0;

            // The checks are set before any listener is attached, so these initial states do not
            // rebuild the drawer or write preferences.
            ori.check(drawerVertical ? R.id.all_apps_menu_ori_vert : R.id.all_apps_menu_ori_hori);
            sort.check(sortAz ? R.id.all_apps_menu_sort_az : R.id.all_apps_menu_sort_install_time);

            ori.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.all_apps_menu_ori_vert) {
                    setListOrientation(true);
                    LauncherPrefs.setDrawerOrientation(launcher, 0);
                    FirebaseStatistics.getInstance(launcher).reportUserProperties(launcher, "drawer_type");
                    AnalyticsEvents.logEvent("click_ori_vert");
                } else if (checkedId == R.id.all_apps_menu_ori_hori) {
                    setListOrientation(false);
                    LauncherPrefs.setDrawerOrientation(launcher, 1);
                    FirebaseStatistics.getInstance(launcher).reportUserProperties(launcher, "drawer_type");
                    AnalyticsEvents.logEvent("click_ori_hori");
                }
                menuPopup.dismiss();
            });

            sort.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.all_apps_menu_sort_az) {
                    setSortType(0);
                    LauncherPrefs.setAllAppSortType(launcher, 0);
                    FirebaseStatistics.getInstance(launcher).reportUserProperties(launcher, "drawer_type");
                    AnalyticsEvents.logEvent("click_sort_az");
                } else if (checkedId == R.id.all_apps_menu_sort_install_time) {
                    setSortType(1);
                    LauncherPrefs.setAllAppSortType(launcher, 1);
                    FirebaseStatistics.getInstance(launcher).reportUserProperties(launcher, "drawer_type");
                    AnalyticsEvents.logEvent("click_sort_ins_time");
                }
                menuPopup.dismiss();
            });
            // With no icon cache nothing is cleared and the popup stays open.
            clearRecent.setOnClickListener(v -> {
                final IconCache iconCache = DeviceProfileHolder.getInstance().getIconCache();
                if ( iconCache != null ) {
                    setPredictedApps(null);
                    iconCache.clear();
                    menuPopup.dismiss();
                    AnalyticsEvents.logEvent("click_clear_recent_apps");
                }
            });

            checkbox.setChecked(LauncherPrefs.isSaveRecentApp(contentView.getContext().getApplicationContext()));
            // Only the click listener saves the setting and, when unchecked, clears recent apps.
            // The checked-change listener below only changes how the Clear recent item looks and
            // behaves.
            checkbox.setOnClickListener(v -> {
                LauncherPrefs.setSaveRecentApp(contentView.getContext().getApplicationContext(),checkbox.isChecked());
                if (!checkbox.isChecked()) {
                    final IconCache iconCache = DeviceProfileHolder.getInstance().getIconCache();
                    if (iconCache != null) {
                        setPredictedApps(null);
                        iconCache.clear();
                    }
                }
                menuPopup.dismiss();
            });
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    clearRecent.setEnabled(false);
                    clearRecent.setClickable(false);
                    clearRecent.setAlpha(0.4f);
                } else {
                    clearRecent.setAlpha(1.0f);
                    clearRecent.setEnabled(true);
                    clearRecent.setClickable(true);
                }
            });

            // The checked-change listener is attached after setChecked ran, so the disabled look
            // for an unchecked box has to be applied here by hand.
            if (!checkbox.isChecked()) {
                clearRecent.setEnabled(false);
                clearRecent.setClickable(false);
                clearRecent.setAlpha(0.4f);
            }

            // Set content view
            menuPopup.setContentView(contentView);
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches plus focus let a tap outside the popup dismiss it.
            menuPopup.setOutsideTouchable(true);
            menuPopup.setFocusable(true);
        }
        menuPopup.showAsDropDown(more);
    }

    /**
     * Replaces the drawer view instead of reconfiguring it. The old view is removed, and a new one
     * gets this view's touch and long-click handlers plus a click handler that tags AppItemInfo
     * launches with source "drawer". The adapter is then rebound and refreshed before the view is
     * added. allAppsContainer must already be looked up.
     */
    private void setListOrientation(boolean vertical) {
        if (drawerView != null) {
            allAppsContainer.removeView(drawerView);
        }
        if (vertical) {
            drawerView = new AllAppsVerticalView(launcher);
        } else {
            drawerView = new AllAppsHorizontalView(launcher);
        }
        drawerView.setItemListeners(this, v -> {
            Object tag = v.getTag();
            if (tag instanceof AppItemInfo) {
                ((AppItemInfo) tag).launchSource = "drawer";
            }
            launcher.onClick(v);
        }, this);
        adapter.setDrawerView(drawerView);
        adapter.refresh();
        allAppsContainer.addView(drawerView);
    }

    /**
     * Ignored until a drawer view exists. The view and the adapter always receive the same type.
     */
    private void setSortType(int type) {
        if (drawerView != null) {
            drawerView.setSortType(type);
            adapter.setSortType(type);
        }
    }

    public void resetDrawer() {
        if (drawerView != null) {
            drawerView.reset();
        }
    }

    /**
     * @return the container holding the drawer view
     */
    public View getContentView() {
        return allAppsContainer;
    }

    /**
     * @return the search box container
     */
    public View getSearchBarView() {
        return searchBoxContainer;
    }

    /**
     * @return the reveal view used for the all apps reveal
     */
    public View getRevealView() {
        return revealView;
    }

    public SearchBarController createSearchBarController() {
        return new DefaultSearchBarController(launcher, this);
    }

    /**
     * Order matters here: allAppsContainer must be found before setListOrientation adds the drawer
     * to it. The filter view's listeners are also set up before any search can report results.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.e("AllAppsContainerView", "onFinishInflate......");
        ensureAnchorLayout();
        contentLayout = findViewById(R.id.content);
        // No-op focus listener
        final View.OnFocusChangeListener focus = (v, hasFocus) -> {
        };
        searchBoxContainer = findViewById(R.id.search_box_container);
        searchBoxContainer.setOnFocusChangeListener(focus);

        filterView = findViewById(R.id.search_app_content_container);
        // Tapping the store-search link sets the leaving flag used when window focus returns.
        filterView.setOnSearchInGPListener(v -> {
            searchInGooglePlay = true;
        });
        // Search results get touch and click handling but a null long-click listener. A click
        // launches with source "search_d" and also sets the leaving flag.
        filterView.setItemListeners(this, v -> {
            Object tag = v.getTag();
            if (tag instanceof AppItemInfo) {
                ((AppItemInfo) tag).launchSource = "search_d";
            }
            launcher.onClick(v);
            searchInGooglePlay = true;
        } , null);

        allAppsContainer = findViewById(R.id.all_apps_container);
        allAppsContainer.setOnFocusChangeListener(focus);
        revealView = findViewById(R.id.all_apps_reveal);
        setListOrientation(LauncherPrefs.getDrawerOrientation(launcher) == 0);
        updatePaddings();
    }

    /**
     * A tap outside the content bounds returns to the workspace.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    /**
     * Only records the position; returning false lets the item's own click and long-click handling
     * go ahead.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) event.getX(), (int) event.getY());
                break;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {

        // The search bar is expanded on every long-press. A drag starts only in touch mode, with
        // the drawer visible, the workspace not switching state, and dragging enabled.
        expandSearchBar();
        if (v.isInTouchMode() && launcher.isAppsViewVisible()
                && !launcher.getWorkspace().isSwitchingState()) {
            if (launcher.isDraggingEnabled()) {
                launcher.getWorkspace().beginDragShared(v, touchPoint, this, false);
                launcher.enterSpringLoadedDragMode();
            }
        }
        return false;
    }

    /**
     * Pushes the search box below the status bar by setting its top margin to the status-bar
     * height; collapseSearchBar sets it back to 0. The box's parent must be a LinearLayout for the
     * cast to hold.
     */
    public void expandSearchBar() {

        SearchDropTargetBar.setStatusBarShown(launcher,true);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) searchBoxContainer.getLayoutParams();
        layoutParams.topMargin = DynamicGrid.getStatusBarHeight(context);
        searchBoxContainer.setLayoutParams(layoutParams);
    }

    public void collapseSearchBar() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) searchBoxContainer.getLayoutParams();
        layoutParams.topMargin = 0;
        searchBoxContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthUsed;
        if (contentBounds.isEmpty()) {
            widthUsed = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthUsed = contentBounds.width();
        }
        final int maxHeight;
        if (contentBounds.isEmpty()) {
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            maxHeight = contentBounds.height();
        }


        // Remember the grid values last measured
        final DynamicGrid dyn = launcher.getDynamicGrid();
        if (lastNumRows != dyn.numRows || lastColumnGap != dyn.columnGap) {
            lastNumRows = dyn.numRows;
            lastColumnGap = dyn.columnGap;
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void applyInsets(Rect insets, Rect padding) {
        Resources res = getResources();
        DisplayUtils.isRtl(res);
        // Only the top and bottom padding values are applied; horizontal padding is zeroed on this
        // view and on the drawer container.
        setPadding(0, padding.top, 0, padding.bottom);
        allAppsContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsUninstallDropTarget() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        final DynamicGrid dyn = launcher.getDynamicGrid();
        // Ratio of cell height to icon size; for example, a 96px cell with a 64px icon gives 1.5.
        return  (float) dyn.cellHeightPx / dyn.iconSize;
    }

    @Override
    public void onFlingToDeleteCompleted() {
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.unlockScreenOrientation(false);
    }

    @Override
    public void onDropCompleted(View dragView, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success) {
        // Spring-loaded mode stays on only for a successful, non-fling drop onto the workspace, a
        // delete target or a folder. Every other outcome leaves it after 300 ms.
        if (isFlingToDelete || !success || (dragView != launcher.getWorkspace() &&
                !(dragView instanceof DeleteDropTarget) &&
                !(dragView instanceof Folder))) {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        launcher.unlockScreenOrientation(false);
        if (!success) {
            boolean showOutOfSpaceMessage = false;
            // A failed drop on the workspace shows the out-of-space message only when the current
            // screen has no free cell for the item's span.
            if (dragView instanceof Workspace) {
                int currentScreen = launcher.getCurrentWorkspaceScreen();
                CellLayout layout = (CellLayout) ((Workspace) dragView).getChildAt(currentScreen);
                AppEntry item = (AppEntry) dragObject.dragInfo;
                if (layout != null) {
                    showOutOfSpaceMessage =
                            !layout.findCellForSpan(null, item.spanX, item.spanY);
                }
            }
            if (showOutOfSpaceMessage) {
                launcher.showOutOfSpaceMessage(false);
            }
            // After a failed drop the drag view is cleaned up at once instead of after the
            // post-drop animation.
            dragObject.deferDragViewCleanupPostAnimation = false;
        }
    }

    @Override
    public void onLauncherTransitionPrepare(Launcher launcher, boolean animated, boolean toWorkspace) {
    }

    @Override
    public void onLauncherTransitionStart(Launcher launcher, boolean animated, boolean toWorkspace) {
    }

    @Override
    public void onLauncherTransitionStep(Launcher launcher, float toWorkspaceProgress) {
    }

    @Override
    public void onLauncherTransitionEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
    }

    /**
     * Detects a tap beside the content. A down outside the horizontal content range is claimed and
     * remembered, and an up within touch slop of it returns to the workspace.
     */
    private boolean handleTouch(MotionEvent ev) {
        final DynamicGrid dyn = launcher.getDynamicGrid();
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!contentBounds.isEmpty()) {
                    Rect rect = new Rect(contentBounds);
                    // The range is widened by half a cell height on each side. For example, with
                    // content left at 100 and a cell height of 80, the left edge becomes 60, so a
                    // down at x=50 counts as outside.
                    rect.inset(-dyn.cellHeightPx / 2, 0);
                    if (ev.getX() < rect.left || ev.getX() > rect.right) {
                        downPoint.set(x, y);
                        return true;
                    }
                } else {
                    if (ev.getX() < getPaddingLeft()
                            || ev.getX() > getWidth() - getPaddingRight()) {
                        downPoint.set(x, y);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downPoint.x > -1) {
                    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    if ((float) Math.hypot(
                            ev.getX() - downPoint.x,
                            ev.getY() - downPoint.y) < configuration.getScaledTouchSlop()) {
                        ((Launcher) getContext()).showWorkspace(true);
                        return true;
                    }
                }
            // ACTION_UP falls through to here, so downPoint is reset whenever the up did not
            // return to the workspace.
            case MotionEvent.ACTION_CANCEL:
                downPoint.set(-1, -1);
                break;
        }
        return false;
    }

    @Override
    public void onSearchResults(String query, ArrayList<AppEntry> results) {
        if (filterView != null) {
            filterView.setApps(results);
            // A null or empty result list switches to the store-search prompt; otherwise the
            // result grid is shown.
            filterView.setState(results == null || results.isEmpty() ? AllAppsFilterView.STATE_SEARCH_IN_GOOGLE_PLAY : AllAppsFilterView.STATE_RESULT);
        }
    }

    /**
     * Undoes a search: drops the adapter's filtered list, empties the result grid and resets the
     * text buffer.
     */
    @Override
    public void onSearchReset() {
        adapter.setFilteredApps(null);
        if (filterView != null) {
            filterView.clearApps();
        }
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
    }

    public void onSearchOpened() {}

    /**
     * searchRunnable checks again when it runs, so search is hidden after 400 ms only if it is
     * still active then.
     */
    public void postHideSearch() {
        if (searchBarController != null && searchBarController.isSearchActive()) {
            postDelayed(searchRunnable, 400);
        }
    }

    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            if (searchBarController != null && searchBarController.isSearchActive()) {
                searchBarController.hideSearch();
            }
        }
    };

    /**
     * Search input is enabled only while the window has focus. When focus returns after the user
     * left from search with search still active, the keyboard guide may be shown and a return
     * event logged. The flag is then cleared so this happens once for each departure.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (searchBarController != null) {
            searchBarController.setEnabled(hasWindowFocus);
            if (searchBarController.isSearchActive() && hasWindowFocus && searchInGooglePlay) {
                if (MatrixSkins.isSkinAvailable(launcher, MatrixSkins.SkinType.KEYBOARD)) {
                    showKeyboardGuide();
                }
            }
        }
        if (launcher.isAppsViewVisible() && hasWindowFocus && searchInGooglePlay && searchBarController.isSearchActive()) {
            AnalyticsEvents.logEvent("drawer_search_back_fin");
        }
        if (hasWindowFocus && searchInGooglePlay) {
            searchInGooglePlay = false;
        }
    }

    private void showKeyboardGuide() {
        // After 600 ms the guide is shown only if the drawer and search are still active. Showing
        // it also turns off the keyboard skin's enabled flag.
        postDelayed(() -> {
            if (launcher.isAppsViewVisible() && searchBarController.isSearchActive()) {
                keyboardGuideDialog = new KeyboardGuideDialog(getContext());
                keyboardGuideDialog.showFrom("drawer");
                MatrixSkins.setSkinEnabledFlag(launcher, MatrixSkins.SkinType.KEYBOARD, false);
            }
        }, 600);
    }

    public void dismissKeyboardGuide() {
        if (keyboardGuideDialog != null && keyboardGuideDialog.isShowing()) {
            keyboardGuideDialog.dismiss();
            // The reference is dropped after dismissing, so the next guide is a new dialog.
            keyboardGuideDialog = null;
        }
    }
}
