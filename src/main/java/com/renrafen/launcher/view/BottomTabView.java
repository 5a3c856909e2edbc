/*
 * Builds a horizontal bar of equal-width tabs, each an icon over a label, from a list of TabItems,
 * and highlights one selected tab. setTabItems rebuilds the children and selects the first tab. A
 * click looks up the tab's position in tabViews, recolours every tab and notifies the
 * TabSelectedListener. tintColor and highLightColor, read from XML attributes, are the only two
 * colours any tab gets.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.List;

public class BottomTabView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private int tintColor;
    private int highLightColor;

    /**
     * Holds only the tab views, in item order, so an index here is the tab index. The layout's
     * child list also holds dividers, so it can't be used for that.
     */
    private List<TabView> tabViews = new ArrayList<>();
    private TabSelectedListener tabSelectedListener;
    /**
     * A copy of the last non-empty list passed to setTabItems. getTabItems returns this same list
     * object.
     */
    List<TabItem> tabItems = new ArrayList<>();

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public BottomTabView(Context context) {
        this(context, null);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BottomTabView);
        // When the attributes are absent, unselected tabs default to Color.GRAY and the selected
        // tab to Color.BLUE.
        tintColor = typedArray.getColor(R.styleable.BottomTabView_btv_tint_color, Color.GRAY);
        highLightColor = typedArray.getColor(R.styleable.BottomTabView_btv_high_light_color, Color.BLUE);
        typedArray.recycle();
    }

    public void setTabItems(List<TabItem> items) {
        // A null or empty list is ignored, so the current tabs stay as they are.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Copying means later changes to the caller's list do not reach tabItems.
        items = new ArrayList<>(items);
        tabItems.clear();
        tabItems.addAll(items);
        removeAllViews();
        tabViews.clear();
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        viewLp.weight = 1;
        // Dividers are dpToPx(0.8) wide and full height. Tabs take zero width with weight 1, so
        // they share the remaining width equally.
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(0.8f, getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT);

        for (int i = 0; i < items.size(); i++) {
            TabItem item = items.get(i);
            TabView tabView = new TabView(context);
            tabView.bind(item);
            tabView.setOnClickListener(this);
            addView(tabView, viewLp);
            tabViews.add(tabView);

            // A divider follows every tab but the last. For example, three items give tab,
            // divider, tab, divider, tab: five children in all.
            if (i != items.size()-1){
                View divider = new View(context);
                divider.setBackgroundColor(getResources().getColor(R.color.black_10));
                addView(divider,dividerLp);
            }

        }
        // After each rebuild the first tab is highlighted, without calling the listener.
        if (tabViews.size() > 0) {
            updateTabColors(0);
        }
    }

    /**
     * Only recolours the tabs; the listener is not notified. An index outside 0..size-1 leaves
     * every tab in tintColor.
     */
    public void setSelectedItemIndex(int position) {
        updateTabColors(position);
    }

    public void setOnTabItemSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TabView) {
            // indexOf returns -1 for a tab not built by the last setTabItems, and such a click is
            // ignored.
            int index = tabViews.indexOf(v);
            if (index >= 0) {
                updateTabColors(index);
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(index);
                }
            }
        }
    }

    private void updateTabColors(int selectedIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).applyTint(i == selectedIndex ? highLightColor : tintColor);
        }
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }


    private class TabView extends LinearLayout {
        private AppCompatImageView iconView;
        private TextView labelView;

        public TabView(Context context) {
            super(context);
            setWillNotDraw(false);
            initViews();
        }

        private void initViews() {
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            iconView = new AppCompatImageView(context);
            labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER);
            int size = DisplayUtils.dpToPx(22, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.bottomMargin = DisplayUtils.dpToPx(4, getResources().getDisplayMetrics());
            addView(iconView,params);
            addView(labelView);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            invalidate();
        }

        public void bind(TabItem item) {
            if (item.icon != null) {
                iconView.setImageDrawable(item.icon);
            }
            if (item.text != null) {
                labelView.setText(item.text);
            }
            // TextView.setTextSize(float) reads the value in sp. A null icon or text leaves that
            // part empty, because each TabView is new.
            labelView.setTextSize(item.textSize);
        }

        public void applyTint(int color) {
            iconView.setColorFilter(color);
            labelView.setTextColor(color);
        }
    }

    public static class TabItem {
        public Drawable icon;
        public String text;
        public float textSize;

        public TabItem(Drawable icon, String text,float textSize) {
            this.icon = icon;
            this.text = text;
            this.textSize = textSize;
        }

        public String getText(){
            return text;
        }
    }

    public interface TabSelectedListener {
        void onTabSelected(int index);
    }
}
