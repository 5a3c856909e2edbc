/*
 * Shows every app from the repository's default query, except this launcher's own package, in a
 * three-column grid where tapping a cell flips that app's selected flag. loadApps builds the
 * AppItemInfo list, sorts it with the comparator from initComparator and hands a copy to
 * HideAppsAdapter. Each tap changes the shared AppItemInfo object and also calls toggleSelection,
 * so selectedApps ends up holding the items tapped an odd number of times. On back navigation,
 * commitSelection and then applyChanges write those items to the hidden-apps store of the shared
 * DeviceProfileHolder.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.IconCache;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HideAppsActivity extends ActionBarBaseActivity {

    private Context context;
    private DeviceProfileHolder profileHolder;
    /**
     * Stays null until the first tap, and only ever holds items tapped during this screen's
     * lifetime.
     */
    private List<AppItemInfo> selectedApps = null;
    RecyclerView recyclerView;
    private Comparator<AppItemInfo> comparator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        this.setContentView(R.layout.activity_hide_apps);
        bindViews();

        profileHolder = DeviceProfileHolder.getInstance();

        // The comparator must be assigned before loadApps, because loadApps sorts with it.
        initComparator();

        loadApps();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_hide_apps);
    }

    private void loadApps() {
        List<AppEntry> appEntryList = AppRepository.getInstance(context).queryApps(null, AppQueryFilter.getDefault());
        IconCache iconCache = profileHolder.getIconCache();
        List<AppItemInfo> list = new ArrayList<>();
        for (AppEntry appEntry : appEntryList){
            // Leaves out entries from the launcher's own package, so the launcher never appears in
            // its own grid and cannot hide itself.
            if (!context.getPackageName().equals(appEntry.getComponentName().getPackageName())) {
                list.add(new AppItemInfo(context, appEntry, appEntry.getUser(), iconCache));
            }
        }

        // Uses the selected flag of each new AppItemInfo, so items already marked selected when
        // built are sorted to the top.
        Collections.sort(list, comparator);

        HideAppsAdapter adapter = new HideAppsAdapter(context, list);
        GridLayoutManager manager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void initComparator() {
        // Orders items in three tiers: selected items first, then titles whose first code point is
        // a letter or digit, then locale-aware Collator order. For example, selected "Zoom" comes
        // before unselected "Alarm", and unselected "Alarm" comes before unselected "#tag". Each
        // title must be a non-null String instance for the cast and the length check to work.
        comparator = (o1, o2) -> {
            if (o1.selected && !o2.selected) {
                return -1;
            } else if (!o1.selected && o2.selected) {
                return 1;
            } else {
                boolean app1StartsAlnum = o1.title.length() > 0 && Character.isLetterOrDigit(((String) o1.title).codePointAt(0));
                boolean app2StartsAlnum = o2.title.length() > 0 && Character.isLetterOrDigit(((String) o2.title).codePointAt(0));
                if (app1StartsAlnum && !app2StartsAlnum) {
                    return -1;
                } else if (!app1StartsAlnum && app2StartsAlnum) {
                    return 1;
                } else {
                    return Collator.getInstance().compare(o1.title, o2.title);
                }
            }
        };

    }

    @Override
    public void onNavigateBack() {
        // Order matters: commitSelection hides every entry in selectedApps, and applyChanges then
        // shows again the entries whose flag ended false. The final state of each touched app
        // therefore follows its selected flag.
        commitSelection();
        applyChanges();
    }

    private void applyChanges() {
        List<AppItemInfo> toHideApps = null;
        List<AppItemInfo> toShowApps = null;
        // Only items tapped during this session are handled. Apps the user never tapped keep their
        // current hidden state.
        if (selectedApps != null && selectedApps.size() > 0){
            for (AppItemInfo appItemInfo : selectedApps){
                if (appItemInfo.selected){
                    if (toHideApps == null){
                        toHideApps = new ArrayList<>();
                    }
                    toHideApps.add(appItemInfo);
                } else {
                    if (toShowApps == null){
                        toShowApps = new ArrayList<>();
                    }
                    toShowApps.add(appItemInfo);
                }
            }

            if (toHideApps != null && toHideApps.size() > 0) {
                for (AppItemInfo appItemInfo : toHideApps){
                    profileHolder.getHiddenApps().hideApp(this, appItemInfo);
                }
            }

            if (toShowApps != null && toShowApps.size() > 0) {
                for (AppItemInfo appItemInfo : toShowApps){
                    profileHolder.getHiddenApps().showApp(this, appItemInfo);
                }
            }
        }
    }

    private void toggleSelection(AppItemInfo appItemInfo) {
        if (selectedApps == null){
            selectedApps = new ArrayList<>();
        }

        // Relies on AppItemInfo equality. A second tap on the same item removes it again, so an
        // item tapped twice is left out of commitSelection and applyChanges.
        if (selectedApps.contains(appItemInfo)){
            selectedApps.remove(appItemInfo);
        } else {
            selectedApps.add(appItemInfo);
        }
    }

    private boolean hasPendingChanges(){
        return selectedApps != null && selectedApps.size() > 0;
    }

    private void commitSelection() {
        // Does nothing when no item was tapped.
        if (hasPendingChanges()){
            IconCache iconCache = profileHolder.getIconCache();
            for (AppItemInfo appItemInfo : selectedApps){
                DeviceProfileHolder.getInstance().getHiddenApps().hideApp(this, appItemInfo);
            }
        }
    }

    private class HideAppsAdapter extends RecyclerView.Adapter {
        private List<AppItemInfo> items = new ArrayList<>();
        private Context context;

        public HideAppsAdapter(Context context, List<AppItemInfo> items) {
            this.context = context;
            // Copies the entries into the adapter's own list, so a null list gives an empty grid.
            // The AppItemInfo objects themselves stay shared with the activity.
            if (items != null){
                this.items.clear();
                this.items.addAll(items);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            AppViewHolder itemHolder = (AppViewHolder) holder;
            bindItem(itemHolder, position);
        }

        public AppViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View inflate = mLayoutInflater.inflate(R.layout.item_hide_apps, null);
            return new AppViewHolder(inflate);
        }

        public void bindItem(AppViewHolder viewHolder, int position) {
            AppItemInfo info = items.get(position);
            viewHolder.icon.setImageBitmap(info.iconBitmap);
            viewHolder.label.setText(info.title == null ? "" : info.title);
            // The check view's selected state mirrors the item's flag, so recycled holders show
            // the right mark.
            viewHolder.check.setSelected(info.selected);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // View Holder
        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            ImageView check;

            public AppViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.iv_hide_apps_icon);
                label = view.findViewById(R.id.text_hide_apps_label);
                check = view.findViewById(R.id.iv_hide_apps_check);

                view.setOnClickListener(v -> {
                    // Resolves the item from the holder's current adapter position at click time,
                    // not from the position it was bound at.
                    AppItemInfo appItemInfo = items.get(getAdapterPosition());
                    // The flag is flipped on the shared object first. The check view and
                    // toggleSelection then both work from the updated value.
                    appItemInfo.selected = !appItemInfo.selected;
                    check.setSelected(appItemInfo.selected);
                    toggleSelection(appItemInfo);
                });
            }
        }
    }
}
