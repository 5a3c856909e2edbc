/*
 * Feeds the list of the chooser copy. Each row inflates the platform's icon-and-text item layout
 * and fills it from one ResolveInfo, loading the icon and label through the activity's package
 * manager.
 */
package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chooser copy: one home app each, its icon and label, as the system chooser lists
 * them.
 */
public class ResolverListAdapter extends BaseAdapter {
    private final List<ResolveInfo> homeActivities;
    private final Activity activity;

    public ResolverListAdapter(List<ResolveInfo> homeActivities, Activity activity) {
        // A null list becomes an empty one, so getCount and getItem never see null.
        this.homeActivities = homeActivities != null ? homeActivities : new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return homeActivities.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return homeActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its row's place and not its app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one in; its icon and text are overwritten
        // on every call, so no old content remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.activity_list_item, parent, false);
        PackageManager pm = activity.getPackageManager();
        ResolveInfo info = getItem(position);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.loadLabel(pm));
        return view;
    }
}
