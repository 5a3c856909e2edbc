package com.renrafen.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.DeviceProfile;

/**
 * A system widget of the widgets panel, with the cells it takes on the workspace.
 */
public class WidgetInfo extends AppEntry {

    public static final int ITEM_TYPE_APPWIDGET = 4;

    public final AppWidgetProviderInfo providerInfo;
    public int previewImage;
    /**
     * The widget id bound for the drag of this widget, or -1; the drop that places the widget
     * takes it.
     */
    public int bindAppWidgetId = -1;
    /**
     * The id of the widget this item shows on the workspace, or -1 for an item of the panel.
     */
    public int appWidgetId = -1;

    public WidgetInfo(Context context, AppWidgetProviderInfo providerInfo, DeviceProfile profile) {
        this.providerInfo = providerInfo;
        itemType = ITEM_TYPE_APPWIDGET;
        previewImage = providerInfo.previewImage;
        title = providerInfo.loadLabel(context.getPackageManager());
        float density = context.getResources().getDisplayMetrics().density;
        spanX = span(providerInfo.minWidth / density, profile.numWorkspaceColumns);
        spanY = span(providerInfo.minHeight / density, profile.numWorkspaceRows);
        minSpanX = providerInfo.minResizeWidth > 0 ? span(providerInfo.minResizeWidth / density, spanX) : spanX;
        minSpanY = providerInfo.minResizeHeight > 0 ? span(providerInfo.minResizeHeight / density, spanY) : spanY;
    }

    /**
     * The cells a widget of sizeDp takes: a widget n cells long is at most 70 * n - 30 dp.
     */
    private static int span(float sizeDp, int maxCells) {
        int cells = (int) Math.ceil((sizeDp + 30) / 70);
        return Math.max(1, Math.min(cells, maxCells));
    }
}
