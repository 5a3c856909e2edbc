package com.renrafen.launcher.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renrafen.launcher.DragController;
import com.renrafen.launcher.DragSource;
import com.renrafen.launcher.Launcher;

/**
 * Readies the drop of a system widget dragged from the widgets panel: while the drag lasts, a
 * widget id is bound to its provider where the system allows it without asking, so that the drop
 * can place the widget at once. An id the drop did not take is given back when the drag ends.
 */
public class WidgetDragHandler implements DragController.DragListener {

    private final Launcher launcher;
    private final View view;
    private WidgetInfo info;

    public WidgetDragHandler(Launcher launcher, View view) {
        this.launcher = launcher;
        this.view = view;
    }

    public void init() {
        info = (WidgetInfo) view.getTag();
        AppWidgetHost host = launcher.getAppWidgetHost();
        int appWidgetId = host.allocateAppWidgetId();
        if (AppWidgetManager.getInstance(launcher).bindAppWidgetIdIfAllowed(appWidgetId,
                info.providerInfo.getProfile(), info.providerInfo.provider, null)) {
            info.bindAppWidgetId = appWidgetId;
        } else {
            host.deleteAppWidgetId(appWidgetId);
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        if (info != null && info.bindAppWidgetId != -1) {
            launcher.getAppWidgetHost().deleteAppWidgetId(info.bindAppWidgetId);
            info.bindAppWidgetId = -1;
        }
        launcher.getDragController().removeDragListener(this);
    }
}
