/*
 * Shows the app drawer as a vertically scrolling RecyclerView grid and switches between two sort
 * modes. In alphabet mode the apps are grouped into sections: optional recommendation and history
 * sections, then one section per sorted key. A left strip draws each section's marker next to its
 * first row, and a right strip jumps to a section when it is touched. The grid does not report its
 * scroll position, so scrollOffset adds up every onScrolled dy and is reset to 0 on each scroll to
 * the top. Section offsets are worked out from row heights minus scrollOffset, on every scroll and
 * every draw. The other mode shows one row of recent apps followed by the full list.
 */
package com.renrafen.launcher.allapps.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.DeviceProfile;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.allapps.AbsDrawerView;
import com.renrafen.launcher.allapps.AppListData;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AllAppsVerticalView extends AbsDrawerView {

    private Context context;

    private AlphabetRightView rightView;
    private AlphabetLeftView leftView;
    private RecyclerView recyclerView;
    private VerticalAdapter adapter;

    /**
     * When true, adapter position 0 is a full-width header row, and every app position is one
     * higher.
     */
    private boolean hasHeader;
    private int spanCount;
    /**
     * Pixels scrolled from the top, kept in step by onScrolled and set to 0 whenever the list
     * jumps to position 0.
     */
    private int scrollOffset;
    private float topPadding;
    private float bottomPadding;
    /**
     * Height of one left-strip marker, taken from the strip's text height.
     */
    private float alphabetHeight;

    private boolean alphabetMode = true;
    /**
     * Insertion order is the display order of the sections; each value is the section's own app
     * list, as distinct from the padded adapter list.
     */
    private Map<Section, List<AppEntry>> sectionItems = new LinkedHashMap<>();
    private List<Section> sections = new ArrayList<>();
    private List<AppEntry> historyApps = new ArrayList<>();

    private void setupViews(Context context) {
        this.context = context;
        alphabetMode = LauncherPrefs.getAllAppSortType(context) == 0;
        DeviceProfile dp = DeviceProfileHolder.getInstance().getDeviceProfile();
        spanCount = dp.allAppsColumns;
        // In alphabet mode, a negative drawer-column preference makes the grid one column narrower
        // than the device profile.
        if (alphabetMode && LauncherPrefs.getDrawerColumns(context) < 0) {
            spanCount = dp.allAppsColumns - 1;
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new VerticalAdapter(context, null, 1002);
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Header positions take the whole row; every other cell takes one column.
            @Override public int getSpanSize(int position) {
                return position < adapter.getHeadCount() ? spanCount : 1;
            }
        });
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Both calls need recyclerView to exist already, because updateAlphabetViews sets its
        // padding.
        setupScrollListener();
        updateAlphabetViews();
    }

    public AlphabetRightView getRightView() {
        return rightView;
    }

    public AlphabetLeftView getLeftView() {
        return leftView;
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                Log.i("DrawerDebug", "onScrolled: " + scrollOffset);
                updateAlphabetPositions();
            }
        });
    }

    /**
     * Removes any old strips before building new ones, so switching modes back and forth does not
     * pile up strip views.
     */
    private void updateAlphabetViews() {
        if (leftView != null) {
            removeView(leftView);
        }
        if (rightView != null) {
            removeView(rightView);
        }

        if (alphabetMode) {
            int leftWidth = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_left_alphabet_width);
            int rightTouchWidth = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_alphabet_width);

            topPadding = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_left_single_padding_top);
            bottomPadding = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_left_single_padding_bottom);
            // The grid is inset by the width of both strips so that no icon sits under them.
            recyclerView.setPadding(leftWidth, 0, rightTouchWidth, 0);
            FrameLayout.LayoutParams lpLeft =
                    new FrameLayout.LayoutParams(leftWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            lpLeft.gravity = Gravity.LEFT;
            leftView = new AlphabetLeftView(context);
            addView(leftView, lpLeft);
            alphabetHeight = leftView.getRealItemHeight();

            rightView = new AlphabetRightView(context);
            rightView.setRightTouchWidth(rightTouchWidth);
            addView(rightView);
            setupRightAlphabetListener();
        } else {
            int padding = (int) getResources().getDimension(R.dimen.all_apps_horizontal_padding_left_right);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    private void setupRightAlphabetListener() {
        rightView.setOnSelectionChangedListener(new AlphabetRightView.OnSelectionChangedListener() {
            @Override public void onSelectionChanged(int index) {
                // Stops any running fling first; otherwise the fling would keep moving the list
                // after the jump.
                recyclerView.stopScroll();
                int position = getSectionPosition(index);
                if (position >= 0 && position < adapter.getItemCount()) {
                    // Scrolls by the gap between the section's start and the current offset. The
                    // resulting onScrolled call brings scrollOffset up to date.
                    float offset = getSectionOffset(position) - scrollOffset;
                    recyclerView.scrollBy(0, (int) offset);
                }
            }
        });
    }

    /**
     * Works out each marker's Y in the left strip and whether the right strip highlights it.
     * Markers pin at the top and are pushed up by the next section, like sticky headers.
     */
    private void updateAlphabetPositions() {
        if (!alphabetMode || sectionItems == null || sections.isEmpty()) {
            return;
        }
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            int position = getSectionPosition(sectionIndex);
            if (position < 0) {
                continue;
            }
            // A section at position 0 with a header lines up with the header row; any other
            // section lines up with a normal item row.
            int height = hasHeader && position == 0 ? getHeadHeight() : getItemHeight();
            float letterY;
            if (position >= 0 && position < adapter.getItemCount()) {
                float offset = getSectionOffset(position) - scrollOffset;
                // Centres the marker vertically in the section's first row.
                float y = offset + (height - alphabetHeight) / 2f;
                // When the row has scrolled above the top padding, the marker stays pinned at
                // topPadding.
                if (y < topPadding) {
                    letterY = topPadding;
                    int newPosition = -1;
                    if (sectionIndex + 1 < sections.size() &&
                            ((newPosition = getSectionPosition(sectionIndex + 1)) > 0)) {
                        float nextOffset = getSectionOffset(newPosition) - scrollOffset;
                        // Example with top 10, bottom 4 and marker 20: once the next section's
                        // offset drops to 34 or less, letterY becomes offset - 24, so the marker
                        // rides up ahead of the next one.
                        if (nextOffset - alphabetHeight - bottomPadding - topPadding <= 0) {
                            letterY = nextOffset - alphabetHeight - bottomPadding;
                        }
                    }
                } else {
                    letterY = y;
                }
                // The right strip marks a section as fully active when its marker overlaps the
                // visible grid height, and inactive otherwise.
                if (letterY + alphabetHeight >= 0 && letterY < recyclerView.getMeasuredHeight()) {
                    rightView.setSectionProgress(sectionIndex, 1f);
                } else {
                    rightView.setSectionProgress(sectionIndex, 0f);
                }
            } else {
                letterY = 0f;
            }
            // The computed Y is written into the left strip's own state object; the strip draws
            // from it on the invalidate below.
            SectionState sectionState = leftView.getSectionState(sectionIndex);
            if (sectionState != null) {
                sectionState.posY = letterY;
            }
        }
        leftView.invalidate();
        rightView.invalidate();
    }

    /**
     * @param position 某个section在列表中的位置
     * @return 此section开始位置的偏移量
     */
    private float getSectionOffset(int position) {
        // Relies on every section starting at column 0. With 4 columns and no header, position 9
        // gives (9 / 4) * itemHeight = 2 rows; with a header it gives headHeight + (8 / 4) *
        // itemHeight.
        if (hasHeader) {
            return position == 0 ?
                    0 :
                    (getHeadHeight() + ((position - 1) / spanCount) * getItemHeight());
        } else {
            return (position / spanCount) * getItemHeight();
        }
    }

    private int getHeadHeight() {
        return adapter.getHeadHeight();
    }

    /**
     * Measures the first non-header child on screen and returns 0 until one exists, so before the
     * first layout every offset comes out as 0.
     */
    private int getItemHeight() {
        return recyclerView.getChildCount() > adapter.getHeadCount() ?
                recyclerView.getChildAt(adapter.getHeadCount()).getMeasuredHeight() : 0;
    }

    private int getItemWidth() {
        return recyclerView.getChildCount() > 0 ?
                recyclerView.getChildAt(0).getMeasuredWidth() : 0;
    }

    /**
     * Returns the adapter position of a section's first app, or -1 for an index out of range or an
     * empty section.
     */
    private int getSectionPosition(int sectionHeaderIndex) {
        int result = -1;
        if (sectionHeaderIndex < 0 || sectionHeaderIndex >= sections.size()) {
            return result;
        }
        Section section = sections.get(sectionHeaderIndex);
        List<AppEntry> items = adapter.getItems();
        List<AppEntry> appEntryList = sectionItems.get(section);
        // The recommendation section has no apps and is tied to position 0.
        if ("ad_history".equals(section.getKey())) {
            result = 0;
        } else if (appEntryList == null || appEntryList.isEmpty()) {
            result = -1;
        } else {
            // History is searched from the front and letter sections from the back, so an app that
            // is also in the history row resolves to its place in its letter section.
            boolean gotFirst = "section_history".equals(section.getKey());
            AppEntry appEntry = appEntryList.get(0);
            result = gotFirst ? items.indexOf(appEntry) : items.lastIndexOf(appEntry);
            if (hasHeader) {
                result += 1;
            }
        }
        return result;
    }

    private void clearSections() {
        sectionItems.clear();
        sections.clear();
    }

    /**
     * Recomputed on every frame so the markers follow layout changes, not only scroll events.
     */
    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (alphabetMode) {
            updateAlphabetPositions();
        }
    }

    public AllAppsVerticalView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Uses the bounds of a capital A as the height of one letter line, and throws on a null paint.
     */
    static int getTextHeight(Paint paint) {
        if (paint == null) {
            throw new RuntimeException("paint can not be null");
        }
        Rect boundsRect = new Rect();
        paint.getTextBounds("A", 0, 1, boundsRect);
        return boundsRect.bottom - boundsRect.top;
    }

    @Override public void bindApps(AppListData appListData) {
        if (appListData == null) {
            return;
        }
        if (alphabetMode) {
            adapter.setIconLimit(0);
            // Alphabet mode needs the sectioned map; without it the call returns and leaves the
            // previous items in place.
            TreeMap<String, ArrayList<AppEntry>> sectionedApps = appListData.getSectionedApps();
            if (sectionedApps == null) {
                return;
            }
            Map<String, List<AppEntry>> entryMap = new LinkedHashMap<>();
            List<AppEntry> history = appListData.getRecentApps();
            // The empty recommendation section is added only when this app is the default home and
            // a header is shown.
            if (LauncherResolver.getInstance(context)
                    .isDefaultHomePackage(context.getPackageName()) && hasHeader) {
                entryMap.put("ad_history", new ArrayList<AppEntry>());
            }
            if (history != null && !history.isEmpty()) {
                entryMap.put("section_history", history);
            }
            // The letter sections follow in the map's sorted key order, after history.
            entryMap.putAll(sectionedApps);

            clearSections();
            List<AppEntry> all = new ArrayList<>();
            for (String sectionKey : entryMap.keySet()) {
                Section section;
                if ("section_history".equals(sectionKey)) {
                    section = new DrawableSection(sectionKey,
                            getResources().getDrawable(R.drawable.ic_ab_history));
                } else if ("ad_history".equals(sectionKey)) {
                    section = new DrawableSection(sectionKey,
                            ContextCompat.getDrawable(context, R.drawable.ic_ab_ad_rec));
                } else {
                    section = new TextSection(sectionKey);
                }
                List<AppEntry> appEntryList = entryMap.get(sectionKey);
                sectionItems.put(section, appEntryList);
                sections.add(section);
                all.addAll(appEntryList);
                // Pads each section to a full row so the next one starts at column 0. With 4
                // columns and 6 items so far, (4 - 6 % 4) % 4 = 2 nulls are added.
                int emptyCount = (spanCount - all.size() % spanCount) % spanCount;
                for (int i = 0; i < emptyCount; i++) {
                    all.add(null);
                }
                // Once the history section is in and the list is longer than two rows, the list is
                // cut to its first spanCount entries.
                if ("section_history".equals(sectionKey) && all.size() > spanCount * 2) {
                    all = all.subList(0, spanCount);
                }
            }
            adapter.setItems(all);
            // The strips receive the same section list as sectionItems, so the indices they report
            // match getSectionPosition.
            rightView.setSections(sections);
            leftView.setSections(sections);
            updateAlphabetPositions();
        } else {
            List<AppEntry> all = new ArrayList<>();
            historyApps.clear();
            historyApps.addAll(appListData.getRecentApps());
            // Caps recent apps at one row, then pads that row like the horizontal layout does.
            if (historyApps.size() > spanCount) {
                historyApps = new ArrayList<>(historyApps.subList(0, spanCount));
            }
            int emptyCount =
                    historyApps.isEmpty() ? 0 : (spanCount - historyApps.size() % spanCount) % spanCount;
            all.addAll(historyApps);
            for (int i = 0; i < emptyCount; i++) {
                all.add(null);
            }
            List<AppEntry> entryList = appListData.getApps();
            // With no apps the method returns before the adapter is touched, so the grid keeps its
            // previous items.
            if (entryList == null || entryList.isEmpty()) {
                return;
            }
            all.addAll(entryList);
            adapter.setIconLimit(historyApps.size());
            adapter.setItems(all);
        }
    }

    @Override public void setItemListeners(OnTouchListener touchListener,
            OnClickListener clickListener, OnLongClickListener longClickListener) {
        adapter.setItemListeners(touchListener, clickListener, longClickListener);
    }

    /**
     * Rebuilds the span count and the strips for the new mode. The scroll to the top resets
     * scrollOffset to match the new layout. No data is rebound here.
     */
    @Override public void setSortType(int type) {
        alphabetMode = type == 0;
        DeviceProfile dp = DeviceProfileHolder.getInstance().getDeviceProfile();
        spanCount = alphabetMode && LauncherPrefs.getDrawerColumns(context) < 0 ?
                dp.allAppsColumns - 1 : dp.allAppsColumns;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        updateAlphabetViews();
        scrollToTop();
    }

    @Override public void reset() {
        scrollToTop();
    }

    private void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
        }
    }
}
