/*
 * Row 0 holds the launcher's custom items when there are any, and each later row maps to a package
 * index of the WidgetList, shifted by that row. Binding clears the row's cell container and
 * inflates a new WidgetCell for each item, rendering its preview right away. Widgets and custom
 * items are drawn through the shared WidgetPreviewLoader, and shortcuts as their full-resolution
 * activity icon. Each cell's tag is its item, which is what the click and long-click listeners
 * read back. setWidgetsModel and setCustomItems only swap the data and do not notify the adapter.
 */
package com.renrafen.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.CellItemInfo;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.WidgetPreviewLoader;
import com.renrafen.launcher.customitem.CustomItemInfo;
import com.renrafen.launcher.customitem.CustomItemWrapper;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.model.WidgetList;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the widgets panel's list: first the launcher's own items, then a row per package
 * of its system widgets and shortcuts. Each item is a WidgetCell that hands its taps and long
 * presses to the listeners.
 */
public class WidgetsListAdapter extends RecyclerView.Adapter<WidgetsListAdapter.RowHolder> {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final Launcher launcher;
    private final LayoutInflater inflater;
    /**
     * Maximum preview width in pixels, passed to every widget preview render.
     */
    private final int previewWidth;
    private WidgetList widgets;
    private final List<CustomItemInfo> customItems = new ArrayList<>();

    public WidgetsListAdapter(Context context, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener, Launcher launcher) {
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.launcher = launcher;
        inflater = LayoutInflater.from(context);
        previewWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_preview_max_width);
    }

    public void setWidgetsModel(WidgetList widgets) {
        this.widgets = widgets;
    }

    public void setCustomItems(List<CustomItemInfo> items) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows.
        customItems.clear();
        customItems.addAll(items);
    }

    private int customRowCount() {
        // The custom items share a single row however many there are, and take no row when there
        // are none.
        return customItems.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: three custom items and five packages give 1 + 5 = 6 rows. With no model set,
        // only the custom row counts.
        return customRowCount() + (widgets == null ? 0 : widgets.getPackageCount());
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.widgets_list_row_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Rows are recycled, so the cells from the previous binding are dropped before the new
        // ones are added.
        holder.cells.removeAllViews();
        if (position < customRowCount()) {
            // The custom row is titled with the app's own label.
            holder.title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            for (CustomItemInfo item : customItems) {
                addCell(holder, new CustomItemWrapper(item), item.title);
            }
        } else {
            // Example: with a custom row, position 3 is package index 2; with none, it is index 3.
            int index = position - customRowCount();
            holder.title.setText(widgets.getPackageLabel(index));
            for (AppEntry item : widgets.getItems(index)) {
                addCell(holder, item, item.title);
            }
        }
    }

    private void addCell(RowHolder holder, CellItemInfo item, CharSequence label) {
        // attachToRoot is false so that the cell takes the row's layout params but is added only
        // after its listeners are set.
        WidgetCell cell = (WidgetCell) inflater.inflate(R.layout.widget_cell, holder.cells, false);
        cell.apply(item, label, createPreview(item));
        cell.setOnClickListener(clickListener);
        cell.setOnLongClickListener(longClickListener);
        holder.cells.addView(cell);
    }

    private Bitmap createPreview(CellItemInfo item) {
        WidgetPreviewLoader loader = DeviceProfileHolder.getInstance().getWidgetPreviewLoader();
        // Out array the loader fills in; its value is not read here.
        int[] size = new int[1];
        if (item instanceof WidgetInfo) {
            return loader.generateWidgetPreview(launcher, ((WidgetInfo) item).providerInfo, previewWidth, null, size);
        } else if (item instanceof CustomItemWrapper) {
            return loader.generateWidgetPreview(launcher, ((CustomItemWrapper) item).itemInfo, previewWidth, null, size);
        }
        // Any item that is neither a WidgetInfo nor a CustomItemWrapper is cast as a shortcut, so
        // another type would throw here.
        WidgetShortcutInfo shortcut = (WidgetShortcutInfo) item;
        return DisplayUtils.createIconBitmap(DeviceProfileHolder.getInstance().getIconCache()
                .getFullResIcon(shortcut.activityInfo), context, shortcut.activityInfo.packageName);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ViewGroup cells;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.widgets_row_title);
            cells = itemView.findViewById(R.id.widgets_cell_list);
        }
    }
}
