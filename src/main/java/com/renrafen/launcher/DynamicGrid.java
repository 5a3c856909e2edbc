/*
 * Computes the launcher's pixel sizes from a DeviceProfile, resource dimensions and display sizes,
 * then pushes them into the launcher's drag bar, search bar, workspace, hotseat and page indicator
 * views. The constructor reads resources and fixes the display size by orientation. It then runs
 * fitSizesToScreen, which calls applySizes twice, and only after that derives the all-apps button
 * width from cellWidth. getWorkspaceRect and getHotseatRect read topBarInset and searchBarInset,
 * which only applyToLauncher sets, so any rect computed before that call, including the one used
 * during construction, sees both insets as 0.
 */
package com.renrafen.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.core.SearchManager;

public class DynamicGrid {

    /**
     * Source of the dp and sp sizes and of the workspace row and column counts used throughout.
     */
    public final DeviceProfile deviceProfile;
    public final boolean isLandscape;
    public final boolean isTablet;
    public final boolean isLargeTablet;
    public final boolean isPhone;

    /**
     * Only takes effect together with isLandscape, as isTransposed shows.
     */
    public final boolean isHotseatTransposed;

    /**
     * Platform default padding for a widget whose component is this class; its left and right
     * values are subtracted from doubleEdgeMargin in the phone rects.
     */
    public final Rect defaultWidgetPadding;

    // Workspace
    public final int edgeMargin;
    // Size of the drag bar, 0 when it is hidden
    private int topBarInset;
    /**
     * Search bar top padding plus its height resource; applied as a width when transposed and as a
     * height otherwise.
     */
    private int searchBarSize;
    public int workspaceWidth;
    // Size of the search bar, 0 when it is hidden
    private int searchBarInset;
    /**
     * Thickness of the hotseat (its height, or its width when transposed): cellWidth plus four
     * edge margins, e.g. 80 + 4 * 8 = 112.
     */
    public int hotseatSize;
    public int hotseatHeight;

    /**
     * Ratio of (iconSize + dragViewScale dimension) to iconSize, e.g. (48 + 12) / 48 = 1.25; the
     * tablet hotseat rect uses it to widen the icon spacing.
     */
    private float dragViewScale;

    public final int pageIndicatorHeight;
    /**
     * Reread on each applySizes pass and capped at availableWidth.
     */
    private int searchBarMaxWidth;

    // Icon in WorkSpace
    private int statusBarHeight;
    public int iconWidth;
    public int iconSize;
    /**
     * Equals iconDrawablePadding at full size and 0 once fitSizesToScreen has to shrink the grid.
     */
    public int iconTextGap;
    public int iconDrawablePadding;

    // Cell
    public int minCellWidth;
    /**
     * minCellWidth and minCellHeight are both set to cellWidth, so the minimum cell is square.
     */
    public int minCellHeight;
    /**
     * cellWidth comes from cellSizeDp and is scaled; cellWidthPx and cellHeightPx come from
     * cellWidthDp and cellHeightDp and are never scaled.
     */
    public int cellWidth;
    /**
     * One text line (rounded up) plus the icon and the text gap.
     */
    public int cellHeight;
    public int numColumns;
    public int numRows;
    public int cellWidthPx;
    public int cellHeightPx;
    public int allAppsButtonWidth;

    public int rowGap;
    public int columnGap;
    /**
     * Scaled gaps from gapXDp and gapYDp; rowGap and columnGap are not assigned here.
     */
    public int gapX;
    public int gapY;

    private final int minIconZoneHeight;
    private final int maxIconZoneHeight;

    /**
     * Resource percentage over 100, e.g. 30 gives 0.3.
     */
    private final float overviewIconZonePercent;

    private final int overviewBarItemWidth;
    private final int overviewBarSpacerWidth;

    /**
     * getHorizontalSize and getVerticalSize take their values from these, and the search bar width
     * is capped by availableWidth.
     */
    public final int availableWidth;
    public final int availableHeight;

    public final int displayWidth;
    public final int displayHeight;

    public int textSize;
    private int doubleEdgeMargin;
    /**
     * Minimum page spacing; getPageSpacing can raise it on phones and small tablets.
     */
    private final int pageSpacing;

    public DynamicGrid(Context context, DeviceProfile deviceProfile, Point portraitSize,
                       Point landscapeSize, int availableWidth, int availableHeight, boolean isLandscape) {

        this.deviceProfile = deviceProfile;
        this.isLandscape = isLandscape;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        isTablet =  res.getBoolean(R.bool.is_tablet);
        isLargeTablet = res.getBoolean(R.bool.is_large_tablet);
        // A phone is any device with neither tablet flag set.
        isPhone = !isTablet && !isLargeTablet;
        isHotseatTransposed = res.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);

        ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, cn, null);

        edgeMargin = res.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        doubleEdgeMargin = 2 * edgeMargin;
        pageIndicatorHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        pageSpacing = res.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_page_spacing);

        minIconZoneHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_min_icon_zone_height);
        maxIconZoneHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_max_icon_zone_height);
        overviewBarItemWidth = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_item_width);
        overviewBarSpacerWidth = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_spacer_width);
        overviewIconZonePercent = res.getInteger(R.integer.config_dynamic_grid_overview_icon_zone_percentage) / 100f;

        iconDrawablePadding = res.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding);

        // Converted once here at full size; fitSizesToScreen does not rescale these two.
        this.cellWidthPx = DisplayUtils.dpToPx(deviceProfile.cellWidthDp,dm);
        this.cellHeightPx = DisplayUtils.dpToPx(deviceProfile.cellHeightDp,dm);

        numColumns = deviceProfile.numWorkspaceColumns;
        numRows = deviceProfile.numWorkspaceRows;

        this.availableWidth = availableWidth;
        this.availableHeight = availableHeight;

        // In landscape the width comes from landscapeSize and the height from portraitSize's y; in
        // portrait it is the other way round.
        if (isLandscape) {
            this.displayWidth = landscapeSize.x;
            this.displayHeight = portraitSize.y;
        }
        else {
            this.displayWidth = portraitSize.x;
            this.displayHeight = landscapeSize.y;
        }

        // Must run first, because computeAllAppsButtonWidth reads the final cellWidth.
        fitSizesToScreen(context, dm, res);
        computeAllAppsButtonWidth(context);
    }

    // Width of the all apps button, reduced by the configured padding percentage
    private void computeAllAppsButtonWidth(Context context) {
        int percent = context.getResources().getInteger(R.integer.config_allAppsButtonPaddingPercent);
        // The padding percentage comes off the cell width, e.g. 25 percent of a 100 px cell gives
        // 75.
        allAppsButtonWidth = (int) ((1f - percent / 100f) * cellWidth);
    }

    /**
     * A first pass at scale 1 gives cellHeight. If all rows are taller than the display height
     * minus the hotseat rect's top and bottom, the grid is scaled down, e.g. 5 rows of 120 = 600
     * against 480 available gives scale 0.8 and no text gap. The second pass always runs and keeps
     * scale 1 when the rows fit.
     */
    private void fitSizesToScreen(Context context, DisplayMetrics dm, Resources res) {
        float scale = 1;
        int iconDrawablePaddingPx = iconDrawablePadding;
        applySizes(context, scale, iconDrawablePaddingPx, res, dm);

        float iconHeight = cellHeight * deviceProfile.numWorkspaceRows;
        Rect inset = getHotseatRect(false);
        int usedHeight = (displayHeight - inset.top - inset.bottom);
        if (iconHeight > usedHeight) {
            // Shrink the cells and drop the text gap when the rows don't fit
            scale = usedHeight / iconHeight;
            iconDrawablePaddingPx = 0;
        }
        applySizes(context, scale, iconDrawablePaddingPx, res, dm);
    }

    /**
     * Recomputes every size from the profile at the given scale; each result is truncated to int.
     */
    private void applySizes(Context context, float scale, int iconDrawablePaddingPx, Resources res, DisplayMetrics dm) {
        iconSize = (int) (DisplayUtils.dpToPx(deviceProfile.iconSizeDp,dm) * scale);
        textSize = (int) (DisplayUtils.spToPx(deviceProfile.iconTextSizeSp,dm) * scale);

        iconTextGap = iconDrawablePaddingPx;

        cellWidth = (int) (DisplayUtils.dpToPx(deviceProfile.cellSizeDp,dm) * scale);

        searchBarMaxWidth = res.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_max_width);
        searchBarMaxWidth = Math.min(availableWidth, searchBarMaxWidth);
        // Depends on isTablet and isTransposed through getSearchBarTopPadding.
        searchBarSize = getSearchBarTopPadding() + res.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);

        // statusBarHeight is used for the drag bar
        statusBarHeight = getStatusBarHeight(context);

        Paint p = new Paint();
        p.setTextSize(textSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        iconWidth = iconSize;
        // For example, font bottom - top of 15.2 rounds up to 16; adding a 48 px icon and an 8 px
        // gap gives 72.
        cellHeight = ((int) Math.ceil(fm.bottom - fm.top)) + (iconSize + iconTextGap);

        // The cast makes this a float division, so the ratio keeps its fraction.
        dragViewScale = (iconSize + (float) res.getDimensionPixelSize(R.dimen.dragViewScale)) / iconSize;
        hotseatSize = cellWidth + 4 * edgeMargin;
        minCellWidth = cellWidth;
        minCellHeight = cellWidth;
        hotseatHeight = cellHeight + edgeMargin;
        workspaceWidth = 3 * edgeMargin + iconWidth;

        gapX = (int) (DisplayUtils.dpToPx(deviceProfile.gapXDp,dm) * scale);
        gapY = (int) (DisplayUtils.dpToPx(deviceProfile.gapYDp,dm) * scale);
    }

    // Searchbar top padding
    private int getSearchBarTopPadding() {
        // Tablets that are not transposed get four edge margins and all others get two, e.g. 32 or
        // 16 px with an 8 px margin.
        return (isTablet && !isTransposed()) ? edgeMargin * 4 : edgeMargin * 2;
    }

    /**
     * The top bound of every branch is the sum of the drag bar and search bar insets, so the
     * result changes once applyToLauncher has set them. In transposed landscape the rect is a
     * strip insetTop wide at the left edge, or at the right edge for RTL, with an edge margin
     * above and below.
     */
    public Rect getWorkspaceRect(boolean isRtl) {
        Rect workspaceRect = new Rect();

        int insetTop = topBarInset + searchBarInset;

        if (isLandscape && isHotseatTransposed) {
            if (isRtl) {
                workspaceRect.set(displayWidth - insetTop, edgeMargin, displayWidth, displayHeight - edgeMargin);
            } else {
                workspaceRect.set(0, edgeMargin, insetTop, displayHeight - edgeMargin);
            }
        }
        else if (isTablet) {
            // Spreads the width left after the edge margins and icons over 2 * (columns + 1) gaps,
            // e.g. (800 - 32 - 4 * 100) / (2 * 5) = 36.
            int margin = (getHorizontalSize() - 2 * edgeMargin - deviceProfile.numWorkspaceColumns * iconWidth)/(2*(deviceProfile.numWorkspaceColumns+1));
            workspaceRect.set(edgeMargin + margin, getSearchBarTopPadding(), displayWidth - (edgeMargin + margin), insetTop);
        } else {
            workspaceRect.set(doubleEdgeMargin - defaultWidgetPadding.left, getSearchBarTopPadding(),
                    displayWidth - (doubleEdgeMargin - defaultWidgetPadding.right),
                    insetTop);
        }
        return workspaceRect;
    }

    /**
     * The fields of the result are used as amounts rather than corners: applyToLauncher uses them
     * as workspace padding and fitSizesToScreen subtracts top and bottom from the display height.
     */
    Rect getHotseatRect(boolean isRtl) {
        Rect workspaceRect = getWorkspaceRect(isRtl);
        Rect hotseatRect = new Rect();

        if (isLandscape && isHotseatTransposed) {
            if (isRtl) {
                hotseatRect.set(hotseatSize, edgeMargin, workspaceRect.width(), edgeMargin);
            } else {
                hotseatRect.set(workspaceRect.width(), edgeMargin, hotseatSize, edgeMargin);
            }
        }
        else if (isTablet) {
            // Half the drag-view enlargement plus one, e.g. a scale of 1.25 gives 1.125.
            float extraSpace = (dragViewScale - 1f)/2f + 1f;
            int horizontalSize = getHorizontalSize();
            int verticalSize = getVerticalSize();

            int top = workspaceRect.bottom;
            int bottom = hotseatSize + pageIndicatorHeight;
            float itemWidth = deviceProfile.numWorkspaceColumns * iconWidth;
            // For example, a width of 1200 with 4 columns of 100 px: 1.125 * 400 + 400 = 850,
            // leaving 350, or 175 on each side; it is clamped at 0 when the icons overflow.
            int horizontalSpace =  Math.max(0, horizontalSize - (int)((extraSpace*deviceProfile.numWorkspaceColumns*iconWidth + itemWidth)));
            // Subtracts both vertical insets and twice the total row height, clamped at 0.
            int verticalSpace =  Math.max(0, verticalSize - top - bottom - 2*deviceProfile.numWorkspaceRows*cellHeight);

            // Half of each spare amount is added, which centres the content.
            hotseatRect.set(horizontalSpace/2, top + verticalSpace/2, horizontalSpace/2 , bottom + verticalSpace/2);
        }
        else {
            hotseatRect.set(doubleEdgeMargin - defaultWidgetPadding.left, workspaceRect.bottom,
                    doubleEdgeMargin - defaultWidgetPadding.right,
                    hotseatSize + pageIndicatorHeight);
        }
        return hotseatRect;
    }

    private int getPageSpacing(boolean isRtl) {
        // && binds tighter than ||, so this reads (landscape and transposed) or large tablet.
        if (isLandscape && isHotseatTransposed || isLargeTablet) {
            return pageSpacing;
        } else {
            Rect hotseat = getHotseatRect(isRtl);
            int hotseatLeftPadding = hotseat.left;

            // Elsewhere the spacing is at least twice the hotseat's left value, e.g. max(20, 2 *
            // 24) = 48.
            return Math.max(pageSpacing, hotseatLeftPadding * 2);
        }
    }

    int getLauncherViewHeight(Launcher launcher) {
        View v = launcher.getHeaderView();

        int height = v.getMeasuredHeight();

        // A height of 0 means the view has not been measured; measuring with both specs 0
        // (UNSPECIFIED) gives its natural size, which can still be 0.
        if (height == 0) {
            v.measure(0, 0);
            height = v.getMeasuredHeight();
        }
        return height;
    }

    Rect getHotseatBounds() {
        if (isTransposed()) {
            // The far edge is Integer.MAX_VALUE, so the bounds run past the display on that side.
            return new Rect(displayWidth-hotseatSize,0,Integer.MAX_VALUE,displayHeight);
        }
        else {
            return new Rect(0,displayHeight-hotseatSize,displayWidth,Integer.MAX_VALUE);
        }
    }

    public static int divideCount(int number, int divisor) {
        // Integer division truncates toward zero, e.g. 7 / 2 = 3; a divisor of 0 throws
        // ArithmeticException.
        return number / divisor;
    }

    public static int divideSpace(int length, int count) {
        // Same truncating division, e.g. 10 px over 3 gives 3 each; a count of 0 throws
        // ArithmeticException.
        return length / count;
    }

    boolean isTransposed() {
        // In transposed layouts, we transpose the hotseat and shift its cells.
        return isLandscape && isHotseatTransposed;
    }

    boolean isTabletLayout() {
        // Transposed layouts and large tablets count here even when isTablet is false.
        return isTransposed() || isLargeTablet;
    }

    /**
     * Steps 1 and 2 set topBarInset and searchBarInset before step 3 calls getHotseatRect, which
     * reads them through getWorkspaceRect; moving the workspace step earlier would apply stale
     * insets.
     */
    public void applyToLauncher(Launcher launcher) {
        boolean transposeLayout = isTransposed();
        boolean isRtl = DisplayUtils.isRtl(launcher.getResources());

        // 1. Drag bar
        View dragBar = launcher.getDragBar();
        ViewGroup.LayoutParams dragBarLayoutParams = dragBar.getLayoutParams();
        // The casts require the drag bar to sit in a LinearLayout and its target bar in a
        // FrameLayout; when transposed the bar becomes a vertical strip on the left,
        // statusBarHeight wide.
        if (transposeLayout) {
            ((LinearLayout.LayoutParams) dragBarLayoutParams).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) dragBarLayoutParams).width = statusBarHeight;
            LinearLayout dragBarTarget = dragBar.findViewById(R.id.drag_target_bar);
            dragBarTarget.setOrientation(LinearLayout.VERTICAL);
            ((FrameLayout.LayoutParams) dragBarTarget.getLayoutParams()).gravity = Gravity.TOP;
            ((FrameLayout.LayoutParams) dragBarTarget.getLayoutParams()).height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            ((LinearLayout.LayoutParams) dragBarLayoutParams).gravity = Gravity.TOP;
            ((LinearLayout.LayoutParams) dragBarLayoutParams).height = statusBarHeight;
        }
        dragBar.setLayoutParams(dragBarLayoutParams);
        // The drag bar takes up space only in fullscreen windows; otherwise it is hidden and adds
        // no inset.
        if (isFullscreen(launcher)) {
            dragBar.setVisibility(View.VISIBLE);
            topBarInset = statusBarHeight;
        } else {
            dragBar.setVisibility(View.GONE);
            topBarInset = 0;
        }

        // 2. Search bar
        View searchBar = launcher.getSearchBar();
        ViewGroup.LayoutParams searchBarLayoutParams = searchBar.getLayoutParams();
        if (transposeLayout) {
            // When transposed, the top bar container becomes a full-height column sized to its
            // content.
            View top = launcher.getTopBarContainer();
            FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) top.getLayoutParams();
            topLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            topLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            ((LinearLayout.LayoutParams) searchBarLayoutParams).gravity = Gravity.CENTER_VERTICAL;
            ((LinearLayout.LayoutParams) searchBarLayoutParams).width = searchBarSize;
        } else {
            ((LinearLayout.LayoutParams) searchBarLayoutParams).gravity = Gravity.TOP;
            ((LinearLayout.LayoutParams) searchBarLayoutParams).height = searchBarSize;
        }
        searchBar.setLayoutParams(searchBarLayoutParams);

        // Visibility and inset both follow the search module's setting, so a hidden bar leaves no
        // gap above the workspace.
        if (SearchManager.getInstance(launcher.getApplicationContext()).isSearchBarHidden()) {
            searchBar.setVisibility(View.GONE);
            searchBarInset = 0;
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchBarInset = searchBarSize;
        }

        // 3. Workspace
        PagedView workspace = launcher.findViewById(R.id.workspace);
        FrameLayout.LayoutParams workspaceLayoutParams = (FrameLayout.LayoutParams) workspace.getLayoutParams();
        workspaceLayoutParams.gravity = Gravity.CENTER;
        // The workspace padding comes from the hotseat rect, which already contains both insets
        // set above.
        Rect theWorkspacePadding = getHotseatRect(isRtl);
        workspace.setLayoutParams(workspaceLayoutParams);
        workspace.setPadding(theWorkspacePadding.left, theWorkspacePadding.top,
                theWorkspacePadding.right, theWorkspacePadding.bottom);
        workspace.setPageSpacing(getPageSpacing(isRtl));


        // 4. Hotseat
        View hotseat = launcher.findViewById(R.id.hotseat);
        FrameLayout.LayoutParams hotseatLayoutParams = (FrameLayout.LayoutParams) hotseat.getLayoutParams();
        // When transposed the hotseat is a right-hand column hotseatSize wide, with vertical
        // padding on its inner layout.
        if (transposeLayout) {
            hotseatLayoutParams.gravity = Gravity.RIGHT;
            hotseatLayoutParams.width = hotseatSize;
            hotseatLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            hotseat.findViewById(R.id.layout).setPadding(0, 2 * edgeMargin, 0, 2 * edgeMargin);
        } else if (isTablet) {
            hotseatLayoutParams.gravity = Gravity.BOTTOM;
            hotseatLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            hotseatLayoutParams.height = hotseatSize;
            // On tablets the hotseat's side padding follows the workspace padding plus one edge
            // margin, keeping the two aligned.
            hotseat.setPadding(edgeMargin + theWorkspacePadding.left, 0,
                    edgeMargin + theWorkspacePadding.right, 2 * edgeMargin);
        } else {
            hotseatLayoutParams.gravity = Gravity.BOTTOM;
            hotseatLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            hotseatLayoutParams.height = hotseatSize;
            hotseat.findViewById(R.id.layout).setPadding(2 * edgeMargin,0,2 * edgeMargin,0);
        }
        hotseat.setLayoutParams(hotseatLayoutParams);
        // Read after the hotseat params are applied, so the page indicator can sit directly above
        // the hotseat.
        int hotseatBottomMargin = hotseatLayoutParams.bottomMargin;

        // 5. Page indicator
        View pageIndicator = launcher.findViewById(R.id.page_indicator);
        // findViewById returns null when no view has this id, and then this step is skipped.
        if (pageIndicator != null) {
            if (transposeLayout) {
                // Do not show the page indicator when transposing the homscreen, as
                // it has no more room
                pageIndicator.setVisibility(View.GONE);
            } else {
                // Put the page indicator at the bottom, just over the hotseat
                FrameLayout.LayoutParams pageLayoutParams =
                        (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
                pageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                pageLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                pageLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                // For example, a bottom margin of 0 and a hotseatSize of 112 put the indicator 112
                // px up.
                pageLayoutParams.bottomMargin = hotseatBottomMargin + hotseatSize;
                pageIndicator.setLayoutParams(pageLayoutParams);
            }
        }
    }

    /**
     * The larger of the available sizes in landscape, the smaller in portrait; getVerticalSize
     * returns the other.
     */
    private int getHorizontalSize() {
        // For example, 1080 x 1920 in portrait gives 1080, and the same sizes in landscape give
        // 1920.
        return isLandscape ? Math.max(availableWidth, availableHeight)
                : Math.min(availableWidth, availableHeight);
    }

    private int getVerticalSize() {
        return isLandscape ? Math.min(availableWidth, availableHeight)
                : Math.max(availableWidth, availableHeight);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it does not exist, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isFullscreen(Launcher launcher) {
        // A bitmask test: true only when the window flags include FLAG_FULLSCREEN.
        return (launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
