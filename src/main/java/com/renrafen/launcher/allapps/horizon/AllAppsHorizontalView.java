/*
 * Lays out the app drawer as horizontally swiped pages, each a CellLayout grid of the device
 * profile's column and row count, with a page indicator pinned below the pages. bindApps hands the
 * app data to the inner HorizontalPagedView. loadApps builds one flat list: at most one row of
 * recent apps, null padding to finish that row, then every app. layoutItems then turns that list
 * into pages and icons, and marks each recent icon with a small history badge. The touch, click
 * and long-click listeners are copied onto each icon when it is created, so setItemListeners has
 * to run before bindApps for the icons to get them.
 */
package com.renrafen.launcher.allapps.horizon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.DeviceProfile;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.PageIndicator;
import com.renrafen.launcher.PagedView;
import com.renrafen.launcher.allapps.AbsDrawerView;
import com.renrafen.launcher.allapps.AppListData;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.List;

public class AllAppsHorizontalView extends AbsDrawerView {

    private Context context;

    private HorizontalPagedView pagedView;
    private PageIndicator indicator;

    private int columns;
    private int rows;
    /**
     * Page capacity in cells, columns * rows, fixed when the view is built; for example 4 columns
     * by 5 rows gives 20 apps per page.
     */
    private int itemsPerPage;

    /**
     * Set on every load to the number of pages the flat item list needs.
     */
    private int pageCount;

    private int initialColumns;
    /**
     * When non-null, this view fills the whole first row of the first page, and every app is
     * pushed down one row to make room for it.
     */
    private ViewGroup headerView;

    /**
     * Fixed id given to the indicator so the paged view can be linked to it by id through
     * setIndicatorViewId.
     */
    private final int indicatorViewId = 131401;
    private boolean initialized = false;

    public AllAppsHorizontalView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The same height is used as the paged view's bottom padding and as the indicator's
        // height, so page content stops just above the indicator.
        int indicatorHeight =
                getResources().getDimensionPixelSize(R.dimen.all_apps_horizontal_indicator_height);
        int paddingTop =
                getResources().getDimensionPixelSize(R.dimen.all_apps_horizontal_padding_top);

        pagedView = new HorizontalPagedView(context);
        // Relative padding exists only from API 17; on older devices the pages get no top or
        // bottom padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pagedView.setPaddingRelative(0, paddingTop, 0, indicatorHeight);
        }

        // Inflated against this view so the layout's params are resolved, but not attached here;
        // it is added below with explicit bottom-centre params.
        indicator = (PageIndicator) LayoutInflater.from(context)
                .inflate(R.layout.page_indicator, this, false);
        indicator.setId(indicatorViewId);
        pagedView.setIndicatorViewId(indicator.getId());
        addView(pagedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams indicatorParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, indicatorHeight);
        indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(indicator, indicatorParams);

        // Grid size is read once here; the page grids, the recent-row cap and the page math in the
        // inner class all depend on these values.
        DeviceProfile deviceProfile = DeviceProfileHolder.getInstance().getDeviceProfile();
        columns = deviceProfile.allAppsColumns;
        rows = deviceProfile.allAppsRows;
        itemsPerPage = columns * rows;

        initialColumns = columns;
    }

    /**
     * The listeners are only stored; createAppIcon attaches them to each icon, so icons that
     * already exist keep the listeners they were given.
     */
    @Override
    public void setItemListeners(OnTouchListener touchListener, OnClickListener clickListener,
            OnLongClickListener longClickListener) {
        if (pagedView != null) {
            pagedView.setListeners(touchListener, clickListener, longClickListener);
        }
    }

    @Override
    public void setSortType(int type) {
    }

    /**
     * Jumps back to the first page, and does nothing when no page has been built yet.
     */
    @Override
    public void reset() {
        if (pagedView != null) {
            if (pagedView.getPageCount() > 0) {
                pagedView.setCurrentPage(0);
            }
        }
    }

    /**
     * Rebuilds every page from the new data; the pages built before are thrown away.
     */
    @Override
    public void bindApps(AppListData appListData) {
        if (pagedView != null) {
            pagedView.loadApps(appListData);
        }
    }

    /**
     * Paged container whose direct children are the drawer pages, one CellLayout each, filled in
     * order by layoutItems.
     */
    private class HorizontalPagedView extends PagedView {

        /**
         * Kept as a field because layoutItems treats the first recentItems.size() entries of the
         * flat list as recent apps and badges them.
         */
        private List<AppEntry> recentItems = new ArrayList<AppEntry>();
        private CellLayout currentPage;
        private int pagePadding;

        private OnTouchListener touchListener;
        private OnClickListener clickListener;
        private OnLongClickListener longClickListener;

        /**
         * Pages are the container's children, so a page index is a child index.
         */
        @Override public View getPageView(int index) {
            return getPageLayout(index);
        }

        public HorizontalPagedView(Context context, AttributeSet attrs) {
            super(context, attrs);
            pagePadding = getResources().getDimensionPixelSize(R.dimen.all_apps_horizontal_padding_left_right);
        }

        public HorizontalPagedView(Context context) {
            this(context, null);
        }

        @Override
        protected void getPageRange(int[] range) {
        }

        /**
         * The requested radius is ignored and a fixed size of 2 is passed instead.
         */
        @Override
        protected PageIndicator.IndicatorItem createIndicatorItem(int radiusSize) {
            return new PageIndicator.IndicatorItem(context, 2);
        }

        void setListeners(OnTouchListener touchListener, OnClickListener clickListener,
                OnLongClickListener longClickListener) {
            this.touchListener = touchListener;
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        /**
         * Example with 4 columns: 6 recent apps are cut to 4 and need no padding. 3 recent apps
         * get 1 null, so the full app list starts at the beginning of the next row.
         */
        private void loadApps(AppListData appListData) {

            List<AppEntry> items = new ArrayList<>();

            recentItems.clear();
            recentItems.addAll(appListData.getRecentApps());
            if (recentItems.size() > columns) {
                recentItems.subList(columns, recentItems.size()).clear();
            }
            // With 5 columns and 3 recent apps this gives (5 - 3) % 5 = 2 nulls; with 5 recent
            // apps it gives (5 - 0) % 5 = 0. An empty recent list skips the padding entirely.
            int emptyCount =
                    recentItems.isEmpty() ? 0 : (columns - recentItems.size() % columns) % columns;
            items.addAll(recentItems);
            for (int i = 0; i < emptyCount; i++) {
                items.add(null);
            }
            items.addAll(appListData.getApps());

            // Rounds up by integer division: 41 items at 20 per page gives 40 / 20 + 1 = 3. An
            // empty list gives -1 / 20 + 1 = 1, because Java division truncates toward zero.
            pageCount = (items.size() - 1) / itemsPerPage + 1;

            layoutItems(items);
        }

        /**
         * Starts from an empty container each time; currentPage is cleared so that the first real
         * item always creates a new page.
         */
        private void layoutItems(List<AppEntry> items) {
            removeAllViews();
            currentPage = null;

            boolean headerAdded = false;

            int oldPageIndex = 0;
            int index;
            // Null padding entries get no view, but they still use up their position i, which
            // keeps the following apps aligned to the grid.
            for (int i = 0; i < items.size(); i++) {
                AppEntry appEntry = items.get(i);
                if (appEntry != null) {
                    View itemView = createAppIcon(appEntry);
                    boolean addHeader;
                    // A header moves every item forward by one full row of cells, so index and not
                    // i decides the page and the row.
                    if (headerView != null) {
                        index = i + columns;
                        addHeader = true;
                    } else {
                        index = i;
                        addHeader = false;
                    }
                    int pageIndex = index / itemsPerPage;
                    // A page is created only when an item falls on a later page than the last item
                    // placed. oldPageIndex is updated only for non-null entries, so padding never
                    // opens a page.
                    if (currentPage == null || pageIndex > oldPageIndex) {
                        currentPage = createPageLayout();
                        addView(currentPage, getPageLayoutParams());
                    }
                    // Keeps the header to page 0, and headerAdded ensures it is added only once,
                    // spanning all columns of row 0.
                    addHeader = addHeader && pageIndex == 0 && headerView != null;
                    if (addHeader && !headerAdded) {
                        currentPage.addViewToCellLayout(headerView, 0, -1,
                                new CellLayout.CellLayoutParams(0, 0, columns, 1), true);
                        headerAdded = true;
                    }
                    // Example with 4 columns, 5 rows and a header: i = 17 gives index 21, so page
                    // 1, x = 17 % 4 = 1 and y = (21 / 4) % 5 = 0.
                    int x = i % columns;
                    int y = (index / columns) % rows;
                    if (itemView != null) {
                        final CellLayout.CellLayoutParams lp =
                                (CellLayout.CellLayoutParams) itemView.getLayoutParams();
                        final AppEntry taggedEntry = (AppEntry) itemView.getTag();
                        taggedEntry.cellX = x;
                        lp.cellX = x;
                        taggedEntry.cellY = y;
                        lp.cellY = y;
                        currentPage.addViewToCellLayout(itemView, 0, 0, lp, true);

                        // Recent apps always come first in the list, so i below recentItems.size()
                        // picks exactly the recent icons for the badge.
                        if (!recentItems.isEmpty() && i < recentItems.size()) {
                            // The badge shares the icon's cell but has a custom 18dp square size;
                            // it stays invisible until it is moved to the icon's corner.
                            final View historyMark = new View(context);
                            historyMark.setBackgroundResource(R.drawable.ic_black_history);
                            final CellLayout.CellLayoutParams lpHistory = new CellLayout.CellLayoutParams(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
                            lpHistory.width = DisplayUtils.dpToPx(18.0F, getResources().getDisplayMetrics());
                            lpHistory.height = lpHistory.width;
                            lpHistory.customSize = true;
                            currentPage.addViewToCellLayout(historyMark, 0, 0, lpHistory, true);
                            historyMark.bringToFront();
                            historyMark.setVisibility(View.INVISIBLE);

                            // Place the history mark at the icon's bottom-right corner once the icon is measured
                            itemView.post(new Runnable() {
                                @Override public void run() {

                                    if (itemView instanceof BubbleTextView) {
                                        final BubbleTextView bubbleTextView = (BubbleTextView) itemView;
                                        final int iconSize = bubbleTextView.getIconSize();
                                        final int width = bubbleTextView.getMeasuredWidth();
                                        // A zero measured width means the icon has not been laid
                                        // out yet, so positioning is tried again once after 100
                                        // ms; the badge stays hidden until then.
                                        if (width == 0) {
                                            itemView.postDelayed(new Runnable() {
                                                @Override public void run() {
                                                    historyMark.setVisibility(View.VISIBLE);
                                                    final int width = bubbleTextView.getMeasuredWidth();
                                                    historyMark.setX(historyMark.getX() + (width - iconSize) / 2 + iconSize - lpHistory.width);
                                                    historyMark.setY(historyMark.getY() + bubbleTextView.getPaddingTop() + iconSize - lpHistory.height);
                                                }
                                            }, 100);
                                        } else {
                                            historyMark.setVisibility(View.VISIBLE);
                                            // Moves the badge so its right edge meets the icon's
                                            // right edge: width 100, icon 60 and badge 18 give 20
                                            // + 60 - 18 = 62 px. The Y shift puts the badge's
                                            // bottom at the icon's bottom, below the top padding.
                                            historyMark.setX(historyMark.getX() + (width - iconSize) / 2 + iconSize - lpHistory.width);
                                            historyMark.setY(historyMark.getY() + bubbleTextView.getPaddingTop() + iconSize - lpHistory.height);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    oldPageIndex = pageIndex;
                }
            }
        }

        /**
         * Each page is a grid of columns by rows, mirrored in right-to-left layouts. It is
         * excluded from accessibility and does not split touch events between children.
         */
        private CellLayout createPageLayout() {
            CellLayout layout = new CellLayout(getContext());
            layout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
            layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            layout.setInvertIfRtl(true);
            // Side padding is relative and only applied from API 17, the same way as the container
            // padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layout.setPaddingRelative(pagePadding, 0, pagePadding, 0);
            }
            layout.setGridSize(columns, rows);
            return layout;
        }

        /**
         * Casts the child at that index, so every child of this container is expected to be a
         * CellLayout.
         */
        public CellLayout getPageLayout(int index) {
            return (CellLayout) getChildAt(index);
        }

        /**
         * Inflated without a parent, so the layout's own params are dropped and replaced by the
         * CellLayout params set at the end.
         */
        @SuppressLint("InflateParams") public View createAppIcon(AppEntry entry) {
            BubbleTextView icon = (BubbleTextView) LayoutInflater.from(context)
                    .inflate(R.layout.all_apps_icon, null, false);
            icon.setTag(entry);
            icon.setOnTouchListener(touchListener);
            icon.setOnClickListener(clickListener);
            icon.setOnLongClickListener(longClickListener);
            ViewConfiguration.get(context);
            icon.setLongPressTimeout(ViewConfiguration.getLongPressTimeout());
            icon.setFocusable(true);

            // A skin text colour, when the skin supplies one, overrides the layout's default label
            // colour.
            Integer color = SkinLoader.getInstance(context).getDrawerIconTextC();
            if (color != null) {
                icon.setTextColor(color);
            }
            if (entry instanceof AppItemInfo) {
                icon.applyFromAppInfo((AppItemInfo) entry);
            }
            // The entry's stored cell is only a starting value; layoutItems overwrites cellX and
            // cellY on both these params and the entry.
            icon.setLayoutParams(
                    new CellLayout.CellLayoutParams(entry.cellX, entry.cellY, entry.spanX, entry.spanY));
            return icon;
        }
    }
}
