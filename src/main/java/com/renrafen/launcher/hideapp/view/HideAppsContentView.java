/*
 * Keeps a title-sorted list of the model's apps that HiddenApps marks as hidden and shows them as
 * a grid of app icons. loadApps clears and rebuilds the list from all the model's apps, then tells
 * the loaded listener. addApps merges only the hidden ones among new apps, and removeApps drops
 * entries by component name. Every change calls notifyDataSetChanged, so the grid redraws in full.
 */
package com.renrafen.launcher.hideapp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.HiddenApps;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The grid of the hidden apps, by title; a tap starts the app.
 */
public class HideAppsContentView extends RecyclerView {

    /**
     * Hears that the hidden apps have been loaded.
     */
    public interface OnLoadedListener {
        void onLoaded();
    }

    /**
     * The context is cast to Launcher, so this view must be inflated by the Launcher activity;
     * each icon's clicks go to it.
     */
    private final Launcher launcher;
    private final List<AppItemInfo> apps = new ArrayList<>();
    private OnLoadedListener onLoadedListener;

    public HideAppsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        // Uses the all-apps column count, so this grid lines up with the app drawer.
        setLayoutManager(new GridLayoutManager(context, DeviceProfileHolder.getInstance().getDeviceProfile().allAppsColumns));
        setAdapter(new AppsAdapter());
    }

    public void setOnLoadedListener(OnLoadedListener listener) {
        onLoadedListener = listener;
    }

    public int getItemCount() {
        return apps.size();
    }

    /**
     * Reads the hidden apps from the installed apps of the model.
     */
    public void loadApps() {
        apps.clear();
        // Clearing first means an app shown again since the last load drops out of the list.
        addHidden(DeviceProfileHolder.getInstance().getModel().getApps());
        // Called only after a full reload; addApps and removeApps do not call it.
        if (onLoadedListener != null) {
            onLoadedListener.onLoaded();
        }
    }

    /**
     * The packages' apps were added, removed, hidden or shown: the list is read again.
     */
    public void updatePackages(String[] packages) {
        // Any change of packages rebuilds the whole list from the model.
        loadApps();
    }

    public void addApps(List<AppItemInfo> added) {
        addHidden(added);
    }

    public void removeApps(List<AppItemInfo> removed) {
        for (AppItemInfo info : removed) {
            // Walks backwards so removing one entry does not skip the next, and removes every
            // entry with the same component name.
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (apps.get(i).componentName.equals(info.componentName)) {
                    apps.remove(i);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    private void addHidden(List<AppItemInfo> candidates) {
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        for (AppItemInfo info : candidates) {
            // Hidden state is looked up by the flattened component name; contains uses AppItemInfo
            // equality to avoid adding an app twice.
            if (hiddenApps.isHidden(info.componentName.flattenToString()) && !apps.contains(info)) {
                apps.add(info);
            }
        }
        final Collator collator = Collator.getInstance();
        // Collator compares titles in the current locale's order; String.valueOf turns a null
        // title into text instead of throwing.
        Collections.sort(apps, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        getAdapter().notifyDataSetChanged();
    }

    private class AppsAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View icon = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_icon, parent, false);
            icon.setOnClickListener(launcher);
            // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap the icon.
            return new ViewHolder(icon) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((BubbleTextView) holder.itemView).applyFromAppInfo(apps.get(position));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
