/*
 * Feeds a RecyclerView with app entries, with headCount header positions placed before them.
 * Header positions get view type 0 and share the single headView; all others map to items[position
 * - headCount]. Each item is a BubbleTextView wrapped in a FrameLayout, with the listeners
 * attached when the view is created. In mode 1002 the frame also holds a small badge view. Binding
 * shows it at the icon's bottom-right corner for the first iconLimit items and hides it for the
 * rest.
 */
package com.renrafen.launcher.allapps.vertical;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.List;

public class VerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * historyView is the frame's second child, which only mode-1002 rows have; otherwise it stays
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View icon;
        View historyView;
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            if (((ViewGroup)itemView).getChildCount()>1) {
                historyView = ((ViewGroup) itemView).getChildAt(1);
            }
        }
    }

    private Context context;
    /**
     * The adapter's own list; callers' lists are copied in, not kept.
     */
    private List<AppEntry> items = new ArrayList<>();
    private int mode;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ViewGroup headView;
    /**
     * Number of positions before the first app item; every item position is shifted by it.
     */
    private int headCount = 0;
    /**
     * Item positions below this value show the history badge in mode 1002.
     */
    private int iconLimit;

    public VerticalAdapter(Context context, List<AppEntry> items, int mode) {
        this.context = context;
        if (items != null){
            this.items.addAll(items);
        }
        this.mode = mode;
    }

    /**
     * Listeners are attached only in createItemHolder, so holders created earlier keep the
     * previous ones.
     */
    public void setItemListeners(View.OnTouchListener itemTouchListener, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
        this.touchListener = itemTouchListener;
        this.clickListener = itemClickListener;
        this.longClickListener = itemLongClickListener;
    }

    /**
     * Null or empty input leaves the list empty; either way the whole list is refreshed.
     */
    public void setItems(List<AppEntry> items){
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return createHeadHolder(parent);
            case 1:
            default:
                return createItemHolder(parent);
        }
    }


    /**
     * Every header holder wraps the same headView; parent is not used.
     */
    private VerticalAdapter.HeadHolder createHeadHolder(ViewGroup parent) {
        return new HeadHolder(headView);
    }

    private VerticalAdapter.ViewHolder createItemHolder(ViewGroup parent) {

        BubbleTextView bubbleTextView = (BubbleTextView) LayoutInflater.from(context)
                .inflate(R.layout.all_apps_icon, parent, false);
        bubbleTextView.setOnTouchListener(touchListener);
        bubbleTextView.setOnClickListener(clickListener);
        bubbleTextView.setOnLongClickListener(longClickListener);
        ViewConfiguration configuration = ViewConfiguration.get(parent.getContext());
        // Gives the icon the system's standard long-press delay.
        bubbleTextView.setLongPressTimeout(configuration.getLongPressTimeout());

        bubbleTextView.setFocusable(true);

        {
            Integer drawerIconTextC = SkinLoader.getInstance(context).getDrawerIconTextC();
            if (drawerIconTextC != null) {
                bubbleTextView.setTextColor(drawerIconTextC);
            }
        }

        // The frame lets the badge be layered over the icon.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(bubbleTextView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // history mode: add a marker badge above the icon
        if (mode == 1002){
            // An 18 dp square badge, kept GONE until binding decides whether and where to show it.
            View historyView = new View(context);
            int width = DisplayUtils.dpToPx(18f, context.getResources().getDisplayMetrics());
            frameLayout.addView(historyView,new FrameLayout.LayoutParams(width,width));
            historyView.setBackgroundResource(R.drawable.ic_black_history);
            historyView.bringToFront();
            historyView.setVisibility(View.GONE);
        }

        return new VerticalAdapter.ViewHolder(frameLayout);
    }

    public void setIconLimit(int limit) {
        this.iconLimit = limit;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the header range get type 0, and all later ones get type 1.
        if (position < headCount) {
            return 0;
        }
        return 1;
    }

    public int getHeadCount() {
        return headCount;
    }

    public int getHeadHeight() {
        // Returns 0 when there is no header view or it has not been measured yet.
        return headView == null ? 0 : headView.getMeasuredHeight();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VerticalAdapter.HeadHolder) {
            bindHeadHolder((VerticalAdapter.HeadHolder) holder, position);
        } else if (holder instanceof VerticalAdapter.ViewHolder) {
            // Item holders receive the position within items, with the header offset removed.
            bindItemHolder((VerticalAdapter.ViewHolder) holder, position - headCount);
        }
    }

    private void bindHeadHolder(VerticalAdapter.HeadHolder holder, int position) {

    }

    private void bindItemHolder(final VerticalAdapter.ViewHolder holder, int position) {
        final AppEntry appInfo = items.get(position);
        final BubbleTextView icon = (BubbleTextView) holder.icon;
        // A null entry hides the whole row rather than showing a stale icon.
        if (appInfo == null) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);

            if (appInfo instanceof AppItemInfo){
                icon.applyFromAppInfo((AppItemInfo) appInfo);
            }

            if (mode == 1002){
                // A fresh token is stored on the badge at each bind. Posted callbacks compare it
                // and do nothing if the holder was rebound to another item in the meantime.
                final Object bindToken = new Object();
                holder.historyView.setTag(bindToken);
                // The badge's right edge meets the icon's right edge and its bottom meets the
                // icon's bottom. Example: width 200, icon 120, badge 54 gives x = 40 + 120 - 54 =
                // 106 and y = paddingTop + 66.
                if (position<iconLimit){
                    final ViewGroup.LayoutParams params = holder.historyView.getLayoutParams();
                    final int iconSize = icon.getIconSize();
                    // Zero width means the icon is not laid out yet. Placement is retried after
                    // the next frame, then once more 100 ms later, and that last try places it
                    // whatever the width.
                    if (icon.getMeasuredWidth()==0){
                        icon.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.historyView.getTag() != bindToken) return;
                                final int iconWidth = icon.getMeasuredWidth();
                                if (iconWidth==0){
                                    icon.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.historyView.getTag() != bindToken) return;
                                            final int iconWidth = icon.getMeasuredWidth();
                                            holder.historyView.setX((iconWidth - iconSize) / 2 + iconSize - params.width);
                                            holder.historyView.setY(icon.getPaddingTop() + iconSize - params.height);
                                            holder.historyView.setVisibility(View.VISIBLE);
                                        }
                                    },100);
                                }else {
                                    holder.historyView.setX((iconWidth - iconSize) / 2 + iconSize - params.width);
                                    holder.historyView.setY(icon.getPaddingTop() + iconSize - params.height);
                                    holder.historyView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }else {
                        final int iconWidth = icon.getMeasuredWidth();
                        holder.historyView.setX((iconWidth - iconSize) / 2 + iconSize - params.width);
                        holder.historyView.setY(icon.getPaddingTop() + iconSize - params.height);
                        holder.historyView.setVisibility(View.VISIBLE);
                    }
                }else holder.historyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public List<AppEntry> getItems() {
        // Returns the live internal list, not a copy.
        return items;
    }

    @Override
    public int getItemCount() {
        // Counts header positions as well as items.
        return items.size() + headCount;
    }
}
