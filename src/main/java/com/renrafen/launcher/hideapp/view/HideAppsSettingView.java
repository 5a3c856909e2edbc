/*
 * Lets the user pick which apps are hidden. apps holds every model app except this launcher's own,
 * sorted by title, and marked holds the component names the user wants hidden. show rebuilds
 * marked from HiddenApps, taps toggle it, and hide writes each difference back to HiddenApps and
 * reports the changed packages to the model. The grid is set up in onFinishInflate, so the list
 * methods need inflation to have finished.
 */
package com.renrafen.launcher.hideapp.view;

import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.HiddenApps;
import com.renrafen.launcher.lib.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The "add apps" picker of the hidden apps: every app but the launcher itself, the hidden ones
 * marked; a tap marks or unmarks an app. When the picker closes, the marked apps are hidden and
 * the others shown, and the model tells its listeners which packages changed.
 */
public class HideAppsSettingView extends LinearLayout {

    /**
     * Drawn behind marked icons; unmarked icons get 0, a transparent background.
     */
    private static final int MARKED_COLOR = 0x664A90E2;

    private final List<AppItemInfo> apps = new ArrayList<>();
    /**
     * Pending hidden state edited by taps; nothing is saved until hide.
     */
    private final Set<ComponentName> marked = new HashSet<>();
    private RecyclerView list;

    public HideAppsSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list exists only after inflation; setApps, addApps or show called earlier would fail
        // on list.
        list = findViewById(R.id.hide_apps_setting_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), DeviceProfileHolder.getInstance().getDeviceProfile().allAppsColumns));
        list.setAdapter(new AppsAdapter());
        // The done button saves the marks and fades the picker out.
        findViewById(R.id.hide_apps_setting_done).setOnClickListener(v -> hide(true));
    }

    /**
     * Replaces the apps but keeps marked; show rebuilds marked when the picker opens.
     */
    public void setApps(ArrayList<AppItemInfo> allApps) {
        apps.clear();
        addApps(allApps);
    }

    public void loadApps() {
        setApps(new ArrayList<>(DeviceProfileHolder.getInstance().getModel().getApps()));
    }

    public void updatePackages(String[] packages) {
        loadApps();
    }

    public void addApps(List<AppItemInfo> added) {
        for (AppItemInfo info : added) {
            // The launcher's own package is left out, so the launcher can never be hidden from
            // here.
            if (!getContext().getPackageName().equals(info.componentName.getPackageName()) && !apps.contains(info)) {
                apps.add(info);
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        list.getAdapter().notifyDataSetChanged();
    }

    public void removeApps(List<AppItemInfo> removed) {
        // Removes entries by AppItemInfo equality; marked keeps stale names, which hide ignores
        // because it walks only apps.
        apps.removeAll(removed);
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * Opens the picker with the hidden apps marked.
     */
    public void show() {
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        // Rebuilt on every open, so each opening starts from the saved hidden state.
        marked.clear();
        for (AppItemInfo info : apps) {
            if (hiddenApps.isHidden(info.componentName.flattenToString())) {
                marked.add(info.componentName);
            }
        }
        list.getAdapter().notifyDataSetChanged();
        // An animated hide leaves alpha at 0, so it is reset before showing.
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Hides the marked apps, shows the others again and closes the picker.
     */
    public void hide(boolean animated) {
        HiddenApps hiddenApps = DeviceProfileHolder.getInstance().getHiddenApps();
        // Keeps one entry per package even when several of its apps change, in the order they
        // changed.
        Set<String> changed = new LinkedHashSet<>();
        for (AppItemInfo info : apps) {
            boolean hide = marked.contains(info.componentName);
            // Only apps whose mark differs from the saved state are written; an app already hidden
            // and still marked is skipped.
            if (hide != hiddenApps.isHidden(info.componentName.flattenToString())) {
                if (hide) {
                    hiddenApps.hideApp(getContext(), info);
                } else {
                    hiddenApps.showApp(getContext(), info);
                }
                changed.add(info.componentName.getPackageName());
            }
        }
        if (animated) {
            // isShowing stays true during the 200 ms fade, because visibility turns GONE only when
            // it ends.
            animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE)).start();
        } else {
            setVisibility(GONE);
        }
        // The model is told at once, without waiting for the fade, and only when at least one
        // package changed.
        if (!changed.isEmpty()) {
            DeviceProfileHolder.getInstance().getModel().notifyPackagesChanged(changed.toArray(new String[0]));
        }
    }

    private class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View icon = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_icon, parent, false);
            // each row as tall as its icon and label, not as the list
            icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            icon.setOnClickListener(v -> {
                // The cast needs applyFromAppInfo to have left the app's AppItemInfo as the icon's
                // tag.
                ComponentName componentName = ((AppItemInfo) v.getTag()).componentName;
                // remove returns false when the name was absent, so the tap adds it: one tap
                // marks, the next unmarks.
                if (!marked.remove(componentName)) {
                    marked.add(componentName);
                }
                // Rebinds every row so the tapped icon's selection and background are redrawn.
                notifyDataSetChanged();
            });
            return new RecyclerView.ViewHolder(icon) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppItemInfo info = apps.get(position);
            BubbleTextView icon = (BubbleTextView) holder.itemView;
            icon.applyFromAppInfo(info);
            boolean isMarked = marked.contains(info.componentName);
            // Selection and background are set on every bind, because recycled icons would
            // otherwise keep another app's mark.
            icon.setSelected(isMarked);
            icon.setBackgroundColor(isMarked ? MARKED_COLOR : 0);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
