/*
 * Lets the user adjust icon and label size percentages for three areas: home screen, app drawer
 * and dock, with one ViewPager page per area. onCreate reads the stored percentages and derives a
 * base size for each area by dividing the current grid dimension by its percentage. The pager
 * adapter then builds all three pages at once from these values. Moving a page's seek bar updates
 * its preview, writes the new percentage to LauncherPrefs under that page's key and sets the
 * shared settingsChanged flag. onPause saves the device profile.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DynamicGrid;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.IconSizePreviewView;
import com.renrafen.launcher.view.SettingSeekBar;

import java.util.ArrayList;
import java.util.List;

public class IconSizeActivity extends ActionBarBaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    private Context context;
    private DeviceProfileHolder profileHolder;

    /**
     * Each base size is the current grid dimension divided by its stored percentage, truncated to
     * an int. With a grid value of 60 and a percent of 0.75, the base is 80. createPage hands
     * these to the preview as its width and height.
     */
    private float homeIconPercent;
    private float homeLabelPercent;
    private int homeIconBaseSize;
    private int homeLabelBaseSize;

    private float drawerIconPercent;
    private float drawerLabelPercent;
    private int drawerIconBaseSize;
    private int drawerLabelBaseSize;

    private float dockIconPercent;
    private int dockIconBaseSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_size);
        this.context = this;

        bindViews();

        // Must precede setupTabs. createPage reads the sizes computed here, and
        // markSettingsChanged uses profileHolder, which is set here.
        loadIconSizes();

        setupTabs();
    }

    private void bindViews() {
        tabLayout = findViewById(R.id.icon_setting_sliding_tabs);
        viewPager = findViewById(R.id.icon_setting_viewpager);
    }

    /**
     * Nothing happens on back navigation. Each change is already written to LauncherPrefs as it
     * happens, and the profile is saved in onPause.
     */
    @Override
    public void onNavigateBack() {

    }

    private void setupTabs() {
        // A limit of 10 is higher than the three pages, so the pager keeps every page attached.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(new IconPagerAdapter(context));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        Resources resources = getResources();
        int tabLayoutBgColor = Color.parseColor("#f8f9fd");
        tabLayout.setBackgroundColor(tabLayoutBgColor);
        int indicatorColor = Color.parseColor("#5181d2");
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        int normalColor = Color.parseColor("#999999");
        int selectColor = Color.parseColor("#5181d2");
        tabLayout.setTabTextColors(normalColor, selectColor);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadIconSizes() {
        profileHolder = DeviceProfileHolder.getInstance();
        DynamicGrid grid = profileHolder.getDeviceProfile().dynamicGrid;

        // The percent fields below hold the stored values, not defaults.
        homeIconPercent = LauncherPrefs.getWorkspaceIconSizePercent(context);
        homeLabelPercent = LauncherPrefs.getWorkspaceIconTextSizePercent(context);
        // The int cast truncates. For example, 100 / 1.5 gives 66, not 66.67.
        homeIconBaseSize = (int) (grid.iconSize / homeIconPercent);
        homeLabelBaseSize = (int) (grid.textSize / homeLabelPercent);

        drawerIconPercent = LauncherPrefs.getDrawerIconSizePercent(context);
        drawerLabelPercent = LauncherPrefs.getDrawerIconTextSizePercent(context);
        drawerIconBaseSize = (int) (grid.cellHeightPx / drawerIconPercent);
        drawerLabelBaseSize = (int) (grid.cellWidthPx / drawerLabelPercent);

        dockIconPercent = LauncherPrefs.getHotseatIconSizePercent(context);
        // The dock has only an icon percentage, so no label base size is computed for it.
        dockIconBaseSize = (int) (grid.cellWidth / dockIconPercent);
    }

    private class IconPagerAdapter extends PagerAdapter{
        private List<View> pages;
        private List<String> titles = new ArrayList<>();

        public IconPagerAdapter(Context context){
            Resources resources = context.getResources();
            titles.add(resources.getString(R.string.settings_item_home_screen));
            titles.add(resources.getString(R.string.settings_item_drawer));
            titles.add(resources.getString(R.string.settings_item_dock));

            pages = new ArrayList<>();

            // Page index doubles as the area id: 0 is home, 1 is drawer and 2 is dock. The switch
            // statements in createPage, applyIconSize and applyLabelSize use the same order.
            for (int i=0; i<titles.size(); ++i){
                pages.add(createPage(i));
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves serve as the keys that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pages are built once in the constructor and reused. destroyItem only detaches a
            // page, and this method attaches the same instance again.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The position picks which stored percentage is written. A position outside 0 to 2 would only
     * update the preview.
     */
    private void applyIconSize(IconSizePreviewView preview, int position, float size){
        preview.setIconSizePercent(size);
        switch (position){
            case 0:
                LauncherPrefs.setWorkspaceIconSizePercent(context, size);
                break;
            case 1:
                LauncherPrefs.setDrawerIconSizePercent(context, size);
                break;
            case 2:
                LauncherPrefs.setHotseatIconSizePercent(context, size);
                break;
        }
    }

    /**
     * There is no dock case, which matches createPage hiding the label seek bar on the dock page.
     */
    private void applyLabelSize(IconSizePreviewView preview, int position, float size){
        preview.setLabelSizePercent(size);
        switch (position){
            case 0:
                LauncherPrefs.setWorkspaceIconTextSizePercent(context, size);
                break;
            case 1:
                LauncherPrefs.setDrawerIconTextSizePercent(context, size);
                break;
        }
    }

    private View createPage(int position){
        View pageView = LayoutInflater.from(context).inflate(R.layout.icon_setting_page, null);

        IconSizePreviewView previewView = pageView.findViewById(R.id.setting_icon_size_preview);
        SettingSeekBar iconSizeSeekView = pageView.findViewById(R.id.setting_icon_size_seekview);
        SettingSeekBar labelSizeSeekView = pageView.findViewById(R.id.setting_label_size_seekview);
        // For the dock page, height and labelPercent keep their zero defaults, and the label seek
        // bar is hidden below.
        int width = 0, height = 0;
        float iconPercent = 0.0f;
        float labelPercent = 0.0f;
        switch (position){
            case 0:
                width = homeIconBaseSize;
                height = homeLabelBaseSize;
                iconPercent = homeIconPercent;
                labelPercent = homeLabelPercent;
                break;
            case 1:
                width = drawerIconBaseSize;
                height = drawerLabelBaseSize;
                iconPercent = drawerIconPercent;
                labelPercent = drawerLabelPercent;
                break;
            case 2:
                width = dockIconBaseSize;
                iconPercent = dockIconPercent;
                break;
        }

        previewView.setSizes(width, height);
        previewView.setIconSizePercent(iconPercent);
        previewView.setLabelSizePercent(labelPercent);

        iconSizeSeekView.setPercent(iconPercent);
        iconSizeSeekView.setTitle(getString(R.string.icon_size));
        // Each change is written to LauncherPrefs and flagged at once, not batched until the
        // screen closes.
        iconSizeSeekView.setOnPercentChangedListener((percent) -> {
            applyIconSize(previewView, position, percent);
            markSettingsChanged();
        });

        // Hides the label control when there is no label base size (the dock page) or when the
        // stored label percentage is 0.
        if (height == 0 || labelPercent == 0){
            labelSizeSeekView.setVisibility(View.GONE);
        } else {
            labelSizeSeekView.setPercent(labelPercent);
            labelSizeSeekView.setTitle(getString(R.string.icon_label_size));
            labelSizeSeekView.setOnPercentChangedListener((percent) -> {
                applyLabelSize(previewView, position, percent);
                markSettingsChanged();
            });
        }

        return pageView;
    }

    private void markSettingsChanged() {
        // Sets a flag on the shared profile holder. The flag is set here but not read in this
        // class.
        profileHolder.settingsChanged = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the device profile whenever the screen is left. profileHolder is assigned in
        // loadIconSizes during onCreate.
        if (profileHolder != null){
            profileHolder.getDeviceProfile().save(context);
        }
    }
}
