/*
 * Launcher panel for adding items to the workspace, with two modes: a three-column grid of
 * built-in entries (store, wallpaper picker, one-key boost, flashlight, weather, news, game) added
 * with a tap, and a list of system and custom widgets revealed by a button. Hiding the panel
 * always switches back to the grid. A long press on a WidgetCell builds a drag bitmap and starts a
 * copy drag through DragController, with this view as the DragSource. onDropCompleted then
 * restores the launcher state. The Context must be the Launcher activity, and the grid adapter is
 * built in the constructor so that onFinishInflate can attach it.
 */
package com.renrafen.launcher.widget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrafen.launcher.BaseContainerView;
import com.renrafen.launcher.CellItemInfo;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.DeleteDropTarget;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.DragController;
import com.renrafen.launcher.DragSource;
import com.renrafen.launcher.DropTarget;
import com.renrafen.launcher.DynamicGrid;
import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.IconCache;
import com.renrafen.launcher.ShortcutFactory;
import com.renrafen.launcher.WidgetPreviewLoader;
import com.renrafen.launcher.Folder;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.SearchDropTargetBar;
import com.renrafen.launcher.WallpaperPickerActivity;
import com.renrafen.launcher.Workspace;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemWrapper;
import com.renrafen.launcher.flashlight.activity.FlashlightActivity;
import com.renrafen.launcher.model.WidgetList;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.news.NewsActivity;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.store.LauncherStoreActivity;
import com.renrafen.launcher.view.DrawableTextView;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.module.h5game.H5GameActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WidgetsContainerView extends BaseContainerView
        implements View.OnClickListener, View.OnLongClickListener, DragSource {
    private static final String TAG = "WidgetsContainerView";

    private View contentContainer;
    private ViewGroup widgetViewContent;
    private View selfContainer;
    private RecyclerView selfWidgetIconList;
    private View openSystemWidgetButton;

    private WidgetItemAdapter itemAdapter;

    private Toast toast;
    private WidgetsRecyclerView widgetsListView;

    private Rect contentPadding = new Rect();
    Launcher launcher;
    private DragController dragController;
    private WidgetPreviewLoader widgetPreviewLoader;
    private IconCache iconCache;

    private WidgetsListAdapter widgetsListAdapter;

    public WidgetsContainerView(Context context) {
        this(context, null);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Casting fails unless the view is inflated by the Launcher activity.
        launcher = (Launcher) context;
        dragController = launcher.getDragController();
        // This view handles click and long-click for the widget cells that the adapter creates.
        widgetsListAdapter = new WidgetsListAdapter(context, this, this, launcher);
        iconCache = DeviceProfileHolder.getInstance().getIconCache();
        // Must run before onFinishInflate, which hands itemAdapter to the grid.
        setupItems();
    }

    private void setupItems() {
        List<WidgetItem> items = new ArrayList<>();
        // The call order sets the grid order; activities that fail to resolve are dropped, so the
        // grid can hold fewer entries.
        addActivityItem(items, LauncherStoreActivity.class);
        addActivityItem(items, WallpaperPickerActivity.class);
        addOneKeyBoostItem(items);
        addActivityItem(items, FlashlightActivity.class);
        addActivityItem(items, WeatherActivity.class);
        addActivityItem(items, NewsActivity.class);
        addActivityItem(items, H5GameActivity.class);
        itemAdapter = new WidgetItemAdapter(items);
        // Only items with a bound AppEntry are added to the workspace; if binding was skipped, a
        // tap does nothing.
        itemAdapter.setOnItemClickListener((adapter, view, position) -> {
            WidgetItem item = (WidgetItem) adapter.getData().get(position);
            if (item.info != null) {
                ArrayList<AppEntry> infos = new ArrayList<>();
                infos.add(item.info);
                launcher.getModel().addItemsToWorkspace(launcher, infos);
            }
        });
    }

    private void addOneKeyBoostItem(List<WidgetItem> items) {
        WidgetItem item = new WidgetItem();
        item.bindOneKeyBoost("one_key_boost");
        items.add(item);
    }

    /**
     * Resolves an explicit component in the launcher's own package; any exception is logged and
     * handled as if the activity did not resolve, so no item is added.
     */
    private void addActivityItem(List<WidgetItem> items, Class<?> activityClass) {
        PackageManager pm = launcher.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(launcher, activityClass));
        ResolveInfo info = null;
        try {
            info = pm.resolveActivity(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            // Written fully qualified because the imported AppEntry is a different class; the
            // shortcut created from it in bindAppInfo is of the imported type.
            com.renrafen.launcher.apps.AppEntry entry = com.renrafen.launcher.apps.AppEntry.fromResolveInfo(info, launcher);
            IconCache iconCache = DeviceProfileHolder.getInstance().getIconCache();
            WidgetItem widgetItem = new WidgetItem();
            widgetItem.bindAppInfo(entry, iconCache);
            items.add(widgetItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no child consumes close the panel by returning to the workspace; while the
        // panel is hidden, they pass through.
        if (!launcher.isWidgetsViewVisible()) {
            return false;
        }
        launcher.showWorkspace(true);
        return true;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        // Child lookups and adapter wiring happen here, so these fields stay null until inflation
        // finishes.
        contentContainer = findViewById(R.id.content);
        widgetViewContent = findViewById(R.id.widget_view_content);
        selfContainer = findViewById(R.id.self_container);
        selfWidgetIconList = findViewById(R.id.rv_self_widget_icon);
        widgetsListView = findViewById(R.id.widgets_list_view);
        widgetsListView.setAdapter(widgetsListAdapter);
        widgetsListView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                final DynamicGrid dynamicGrid = launcher.getDynamicGrid();
                // lays out items beyond the visible area
                int extra = super.getExtraLayoutSpace(state);
                // Lays out one extra display height beyond the default, so rows below the visible
                // area are ready before scrolling. Example: with displayHeight 1920 and a default
                // of 0, 1920 px are added.
                return 1 * dynamicGrid.displayHeight + extra;
            }
        });

        // Saves the padding as inflated.
        contentPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        selfWidgetIconList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(launcher, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        selfWidgetIconList.setLayoutManager(layoutManager);
        selfWidgetIconList.setAdapter(itemAdapter);

        openSystemWidgetButton = findViewById(R.id.btn_open_sys_widget);
        // Switches from the built-in grid to the system widget list; onVisibilityChanged reverses
        // this when the panel hides.
        openSystemWidgetButton.setOnClickListener(v -> {
            widgetsListView.setVisibility(VISIBLE);
            selfContainer.setVisibility(GONE);
            AnalyticsEvents.logEvent("open_sys_widgets");
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any non-visible state resets the panel to grid mode, so each opening starts on the
        // built-in items.
        if (visibility != VISIBLE) {
            selfContainer.setVisibility(VISIBLE);
            widgetsListView.setVisibility(GONE);
        }
    }

    public View getContentView() {
        return widgetViewContent;
    }

    public View getRevealView() {
        return findViewById(R.id.widgets_reveal_view);
    }

    public void scrollToTop() {
        widgetsListView.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        // A tap on a widget cell only shows a hint to long-press it; the previous toast is
        // cancelled first, so repeated taps do not queue toasts.
        if (launcher.isWidgetsViewVisible() && !launcher.getWorkspace().isSwitchingState() && v instanceof WidgetCell) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getContext(), R.string.long_press_widget_to_add,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handleDrag = false;
        if (v instanceof WidgetCell) {
            // The search bar appears for every long-pressed WidgetCell, before the checks below
            // can refuse the drag.
            showSearchBar();
        }

        // Return early if this is not initiated from a touch
        if (!v.isInTouchMode()) return false;
        // Ignore long clicks when the widgets view is hidden or the workspace is switching state

        if (!launcher.isWidgetsViewVisible() ||
                launcher.getWorkspace().isSwitchingState()) return false;
        Log.d(TAG, String.format("onLonglick dragging enabled?.", v));
        // Start the drag
        if (launcher.isDraggingEnabled()) {
            handleDrag = startWidgetDrag(v);
            if (handleDrag && v.getTag() instanceof WidgetInfo) {

                WidgetDragHandler handler = new WidgetDragHandler(launcher, v);
                handler.init();
                launcher.getDragController().addDragListener(handler);
            }
        }

        return handleDrag;
    }

    public void showSearchBar() {
        SearchDropTargetBar.show(launcher, true);
        // Pushes the content below the status bar while the drop bar is shown; hideSearchBar sets
        // the margin back to 0. The parent must lay this out with LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        layoutParams.topMargin = DynamicGrid.getStatusBarHeight(launcher);
        contentContainer.setLayoutParams(layoutParams);
    }

    public void hideSearchBar() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        layoutParams.topMargin = 0;
        contentContainer.setLayoutParams(layoutParams);
    }

    /**
     * 开始拖动小部件
     */
    private boolean startWidgetDrag(View v) {
        // Returns false only when a WidgetCell's preparation fails; other views are logged and
        // fall through.
        if (v instanceof WidgetCell) {
            WidgetCell widget = (WidgetCell) v;
            if (!prepareWidgetDrag(widget)) {
                return false;
            }
        } else {
            Log.e(TAG, "Unexpected dragging view: " + v);
        }

        // Spring-loaded mode is entered only if the controller reports that a drag is running.
        if (launcher.getDragController().isDragging()) {
            launcher.enterSpringLoadedDragMode();
        }
        return true;
    }

    private boolean prepareWidgetDrag(WidgetCell widget) {
        WidgetImageView image = widget.findViewById(R.id.widget_preview);
        CellItemInfo createItemInfo = (CellItemInfo) widget.getTag();
        // With no preview bitmap there is nothing to measure or drag, so the long press is
        // refused.
        if (image.getBitmap() == null) return false;
        // Drag origin, in the image view's coordinates, covering just the drawn bitmap.
        Rect byHitRect = image.getBitmapBounds();

        float scale;
        Bitmap tmpBitmap;
        boolean isWidget = createItemInfo instanceof WidgetInfo;
        boolean isCustomWidget = createItemInfo instanceof CustomItemWrapper;
        if (isWidget || isCustomWidget) {
            // 所有的 Widget 类型(包括普通Widget，自定义Widget)
            int[] spanXY = launcher.getWorkspace().estimateItemSize(createItemInfo, true);
            Bitmap bitmap = image.getBitmap();
            int maxImageWidth = (int) (bitmap.getWidth() * 1.25f);
            // The preview width is capped at 1.25 times the shown preview and at spanXY[0].
            // Example: a 200 px bitmap with spanXY[0] = 300 gives min(250, 300) = 250.
            int previewWidth = Math.min(maxImageWidth, spanXY[0]);
            // One-element out array that receives the width of the preview actually drawn.
            int[] previewSize = new int[1];
            // 占位符/自定义widget/系统widget，都使用WidgetPreviewLoader.generateWidgetPreview()
            if (isWidget) {
                WidgetInfo widgetInfo = (WidgetInfo) createItemInfo;
                tmpBitmap = getWidgetPreviewLoader().generateWidgetPreview(launcher, widgetInfo.providerInfo, previewWidth, null, previewSize);
            } else {
                CustomItemWrapper customItemWrapper = (CustomItemWrapper) createItemInfo;
                tmpBitmap = getWidgetPreviewLoader().generateWidgetPreview(launcher, customItemWrapper.itemInfo, previewWidth, null, previewSize);
            }
            // Widget占位符的preview会比较大，此处减去其左右空白部分
            if (previewSize[0] < bitmap.getWidth()) {
                int margin = (bitmap.getWidth() - previewSize[0]) / 2;
                if (bitmap.getWidth() > image.getWidth()) {
                    margin = (margin * image.getWidth()) / bitmap.getWidth();
                }
                byHitRect.left += margin;
                byHitRect.right -= margin;
            }
            // Scales the generated bitmap down to the trimmed rect, so the drag view starts at the
            // size shown on screen.
            scale = ((float) byHitRect.width()) / tmpBitmap.getWidth();
        } else {
            // 所有的shortcuts
            WidgetShortcutInfo shortcuts = (WidgetShortcutInfo) widget.getTag();
            tmpBitmap = DisplayUtils.createIconBitmap(iconCache.getFullResIcon(shortcuts.activityInfo), launcher, "");
            createItemInfo.spanY = 1;
            createItemInfo.spanX = 1;
            scale = ((float) launcher.getDynamicGrid().iconSize) / tmpBitmap.getWidth();
        }

        boolean hasId = true;
        if (createItemInfo instanceof WidgetInfo) {
            // Only a WidgetInfo with no preview image resource reports false; all other items pass
            // true.
            hasId = ((WidgetInfo) createItemInfo).previewImage != 0;
        }

        // The orientation stays locked for the drag; onDropCompleted and onFlingToDeleteCompleted
        // unlock it.
        launcher.lockScreenOrientation();
        launcher.getWorkspace().onDragStartedWithItem(createItemInfo, tmpBitmap, hasId);
        // DRAG_ACTION_COPY with this view as source, so onDropCompleted is called back here when
        // the drop ends.
        dragController.startDrag(image, tmpBitmap, this, createItemInfo, byHitRect, DragController.DRAG_ACTION_COPY, scale);
        tmpBitmap.recycle();
        return true;
    }

    /**
     * As a drag source this panel supports no fling-to-delete, app-info, delete or search drops.
     */
    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    @Override
    public boolean supportsSearchDrop() {
        return false;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 0.0f;
    }

    @Override
    public void onFlingToDeleteCompleted() {
        // Leaves spring-loaded mode after a 300 ms delay and releases the orientation lock taken
        // in prepareWidgetDrag.
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.unlockScreenOrientation(false);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
                                boolean success) {
        // Spring-loaded mode is exited here for failed drops, flings and drops on other targets; a
        // successful drop on the workspace, a delete target or a folder skips this step.
        boolean showWidgets = isFlingToDelete || !success || (target != launcher.getWorkspace()
                && !(target instanceof DeleteDropTarget) && !(target instanceof Folder));
        if (showWidgets) {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        launcher.unlockScreenOrientation(false);
        if (!success) {
            boolean outOfSpace = false;

            // On failure, the current workspace page is checked for a free span of the dragged
            // item's size, so that a full page shows the out-of-space message.
            if (target instanceof Workspace) {
                int currentPage = launcher.getCurrentWorkspaceScreen();
                CellLayout dropTargetLayout =
                        (CellLayout) ((Workspace) target).getChildAt(currentPage);
                AppEntry dragInfo = (AppEntry) d.dragInfo;

                if (dropTargetLayout != null) {
                    outOfSpace = !dropTargetLayout.findCellForSpan(null,
                            dragInfo.spanX,
                            dragInfo.spanY);
                }
            }
            // No free cell for the item on the current page
            if (outOfSpace) {
                launcher.showOutOfSpaceMessage(false);
            }
            // A failed drop does not defer the drag view cleanup until after an animation.
            d.deferDragViewCleanupPostAnimation = false;
        }
    }

    @Override
    protected void applyInsets(Rect insets, Rect viewPadding) {
        // Vertical insets pad the content; horizontal insets go into an InsetDrawable background
        // on the list, and its resulting padding is passed to the list view.
        contentContainer.setPadding(0, viewPadding.top, 0, viewPadding.bottom);
        InsetDrawable background = new InsetDrawable(
                getResources().getDrawable(R.drawable.quantum_panel_shape_dark),
                viewPadding.left, 0, viewPadding.right, 0);
        Rect padding = new Rect();
        background.getPadding(padding);
        widgetsListView.setBackground(background);
        widgetsListView.updateBackgroundPadding(padding);
    }

    /**
     * Pushes the widget model to both the list view and its adapter, adds the default custom
     * items, and refreshes the whole list.
     */
    public void setWidgets(WidgetList allWidgets) {
        widgetsListView.setWidgets(allWidgets);
        widgetsListAdapter.setWidgetsModel(allWidgets);
        widgetsListAdapter.setCustomItems(CustomItemFactory.getDefaultItems(true));
        widgetsListAdapter.notifyDataSetChanged();
    }

    private WidgetPreviewLoader getWidgetPreviewLoader() {
        // Fetched lazily on first use, which is the first widget drag.
        if (widgetPreviewLoader == null) {
            widgetPreviewLoader = DeviceProfileHolder.getInstance().getWidgetPreviewLoader();
        }
        return widgetPreviewLoader;
    }

    /**
     * Row data for the built-in grid; info stays null when binding is skipped, and such rows do
     * nothing on tap.
     */
    private class WidgetItem {
        Drawable icon;
        CharSequence title;
        AppEntry info;

        WidgetItem() {
        }

        void bindAppInfo(com.renrafen.launcher.apps.AppEntry appInfo, IconCache iconCache) {
            // Null input leaves every field null, so the row has no icon, no title and no tap
            // action.
            if (appInfo == null || iconCache == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setComponent(appInfo.getComponentName());
            // The icon comes from IconCache for the component and user; the workspace item is a
            // shortcut built from the same entry.
            icon = new BitmapDrawable(getResources(), iconCache.getIcon(intent, appInfo.getUser()));
            title = appInfo.getLabel();
            info = ShortcutFactory.create(appInfo, launcher);
        }

        void bindOneKeyBoost(String baseItemName) {
            // Only "one_key_boost" binds anything; any other name leaves the item empty.
            switch (baseItemName) {
                case "one_key_boost":
                    info = CustomItemFactory.createItemInfo("one_key_boost");
                    icon = getResources().getDrawable(R.drawable.ic_one_key_boost_preview);
                    // The skin can replace only bitmap icons; if it returns null, the default
                    // drawable is kept.
                    if (icon instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        Bitmap skinBitmap = SkinLoader.getInstance(launcher).getIconBitmapFromSkin(
                                "", bitmap);
                        if (skinBitmap != null) {
                            icon = new BitmapDrawable(getResources(), skinBitmap);
                        }
                    }
                    title = info.title;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reuses the gesture app-chooser row layout, with the icon drawn above the label as a top
     * compound drawable.
     */
    private class WidgetItemAdapter extends BaseQuickAdapter<WidgetItem, BaseViewHolder> {
        public WidgetItemAdapter(List<WidgetItem> items) {
            super(R.layout.item_gesture_choose_app, items);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, WidgetItem item) {
            bindItem(baseViewHolder, item);
        }

        protected void bindItem(BaseViewHolder holder, WidgetItem item) {
            DrawableTextView text = holder.getView(R.id.gesture_item_text);
            if (item.icon != null) {
                text.setCompoundDrawables(null, item.icon, null, null);
            }
            if (item.title != null) {
                text.setText(item.title);
            }
        }
    }
}
