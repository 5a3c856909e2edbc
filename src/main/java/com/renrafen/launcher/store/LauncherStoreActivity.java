/*
 * Runs the store screen. It has a four-page ViewPager of theme, wallpaper, keyboard and mine
 * fragments, kept in step with a bottom tab bar, plus an action button that either launches an
 * installed wallpaper app or shows a dialog offering to download it. onCreate builds the parts in
 * a fixed order: views, then the fragment list, then the pager adapter that reads that list, then
 * tabs, then listeners. Selecting a page drives the title, the action button's visibility, a
 * one-time dialog on the wallpaper page and analytics events. openedFromFirstDialog records which
 * path opened the dialog so the download click can report it.
 */
package com.renrafen.launcher.store;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.AnyWallpaperDialog;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.BottomTabView;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.store.base.StoreManager;
import com.renrafen.lib.tools.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherStoreActivity extends LauncherStoreActionBarBaseActivity implements View.OnClickListener, AnyWallpaperDialog.OnAnyWallpaperDialogClickListener {
    private Context context;
    BottomTabView tabView;
    ViewPager viewPager;
    private LauncherStorePagerAdapter pagerAdapter;
    private Button actionButton;
    private AnyWallpaperDialog anyWallpaperDialog;
    /**
     * Mirrors the persisted flag. It turns true the first time the dialog opens automatically, so
     * later page selections and later launches skip the automatic popup.
     */
    private boolean anyWallpaperDialogShown;
    /**
     * Read in onCreate and refreshed in onResume.
     */
    private boolean isWallpaperAppInstalled;
    /**
     * True when the dialog opened automatically on the wallpaper page, false when it opened
     * through the action button; onDownloadClick reports "first" or "portal" from it.
     */
    private boolean openedFromFirstDialog;

    /**
     * Page fragments in tab order: 0 theme, 1 wallpaper, 2 keyboard, 3 mine. The adapter reads
     * this list, and instantiateItem replaces entries with the instances the FragmentManager
     * really holds, which is why index 1 can be cast to WallpaperFragment in the page listener.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Loaded before any page listener is attached, since onPageSelected checks it.
        anyWallpaperDialogShown = LauncherPrefs.hasShownAnyWallpaper(context);
        isWallpaperAppInstalled = ToolUtils.isAppInstalled(context, "hd.wallpapers.backgrounds.live.new1080p.free2k4k");
        setContentView(R.layout.activity_launcher_store);
        initTitle();
        initViews();
        // Must run before initViewPager, because the adapter's getCount and getItem read the
        // fragments list.
        initFragments();
        initViewPager();
        initTabs();
        // Listeners are only added afterwards, so the initial page 0 is logged here directly.
        trackTabClick(0);
        initListeners();
        trackStoreRatio();
        FeatureFlag.FUNCTION_THEME_STORE.addCount(context);
    }

    private void initViews() {
        tabView = findViewById(R.id.store_bottom_navigation);
        viewPager = findViewById(R.id.vp_launcher_store);
        // The button comes from the base class; clicks on it are handled in onClick.
        actionButton = getDialogButton();
        actionButton.setOnClickListener(this);
        anyWallpaperDialog = new AnyWallpaperDialog();
        anyWallpaperDialog.setListener(this);
    }

    private void initTitle() {
        String title = getString(R.string.more_to_explore);
        setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so the reset repeats each time the screen returns to the
        // foreground, not only on creation.
        StoreManager.getInstance(context).resetUpdate(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so an install made while this screen was in the background
        // switches the action button from showing the dialog to launching the app.
        isWallpaperAppInstalled = ToolUtils.isAppInstalled(context, "hd.wallpapers.backgrounds.live.new1080p.free2k4k");
    }

    private void trackStoreRatio() {
        Map<String, String> event = new HashMap<>();
        // The returned pair is logged as times (index 0) and func_days (index 1).
        int[] result = LauncherPrefs.recordDailyUsage(context, 4);
        event.put("times", String.valueOf(result[0]));
        event.put("func_days", String.valueOf(result[1]));

        // The PV_FROM extra is added only when present and non-empty; otherwise the event carries
        // just the two counts.
        if (getIntent() != null) {
            String from = getIntent().getStringExtra("PV_FROM");
            if (!TextUtils.isEmpty(from)) {
                event.put("from", from);
            }
        }
        AnalyticsEvents.logEvent("ratio_store", event);
    }

    private void initTabs() {
        Resources res = getResources();
        List<BottomTabView.TabItem> tabItems = new ArrayList<>();
        // Tab order must match initFragments, because tab and page indexes are used
        // interchangeably in both directions.
        tabItems.add(new BottomTabView.TabItem(res.getDrawable(R.drawable.ic_tab_theme), res.getString(R.string.store_tab_theme), 10.0F));
        tabItems.add(new BottomTabView.TabItem(res.getDrawable(R.drawable.ic_tab_lwp), res.getString(R.string.store_tab_wp), 10.0F));
        tabItems.add(new BottomTabView.TabItem(res.getDrawable(R.drawable.ic_tab_keyboard), res.getString(R.string.store_tab_keyboard), 10.0F));
        tabItems.add(new BottomTabView.TabItem(res.getDrawable(R.drawable.ic_tab_mine), res.getString(R.string.store_tab_mine), 13.0F));
        tabView.setTabItems(tabItems);
    }

    private void trackTabClick(int pos) {
        // Positions outside 0 to 3 keep "not set", so an unexpected index is still logged rather
        // than dropped.
        String tab = "not set";
        switch (pos) {
            case 0:
                tab = "click_store_tab_theme";
                break;
            case 1:
                tab = "click_store_tab_lwp";
                break;
            case 2:
                tab = "click_store_tab_keyboard";
                break;
            case 3:
                tab = "click_store_tab_mine";
                break;
            default:
        }
        Map<String, String> event = new HashMap<>();
        event.put("tab", tab);
        AnalyticsEvents.logEvent("store_tab", event);
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in sync when the user swipes instead of tapping a tab.
                tabView.setSelectedItemIndex(position);
                trackTabClick(position);
                // Only the mine page (3) shows its own tab label as title; the other pages share
                // the generic title.
                if (position == 3) {
                    setTitle(tabView.getTabItems().get(position).getText());
                } else {
                    setTitle(getString(R.string.more_to_explore));
                }
                // The action button is shown on the wallpaper page only.
                if (position == 1 ) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
                // Opens the dialog automatically the first time the wallpaper page is selected
                // while the app is missing. The flag is saved to prefs and to the field at once,
                // so it does not open again on later swipes or launches.
                if (position == 1 && !anyWallpaperDialogShown
                        && !isWallpaperAppInstalled) {
                    openedFromFirstDialog = true;
                    anyWallpaperDialog.show(getFragmentManager(), "anyWallpaperDialog");
                    LauncherPrefs.setHasShownAnyWallpaper(context, true);
                    anyWallpaperDialogShown = true;

                    Map<String, String> event = new HashMap<>();
                    event.put("type", "first");
                    AnalyticsEvents.logEvent("wp_flow_pop_pv", event);
                }
                if (position == 1) {
                    // Relies on index 1 holding a WallpaperFragment that is the live instance.
                    // Inner tab 0 logs lwp, 1 logs swp, and any other value logs nothing.
                    int currPosition = ((WallpaperFragment) fragments.get(1)).getCurrentTabPosition();
                    Map<String, String> event = new HashMap<>();
                    if (currPosition == 0) {
                        event.put("tab", "lwp");
                        AnalyticsEvents.logEvent("lwp_store_tab", event);
                    } else if (currPosition == 1){
                        event.put("tab", "swp");
                        AnalyticsEvents.logEvent("lwp_store_tab", event);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A tab tap moves the pager, which calls onPageSelected when the position changes, so
        // tracking and title updates stay in one place.
        tabView.setOnTabItemSelectedListener(position -> viewPager.setCurrentItem(position));
    }

    private void initViewPager() {
        // A limit of 10 is above the four pages, so every page is kept alive instead of being
        // destroyed when it is far from the current one.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new LauncherStorePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActionBarBack() {

    }

    private void initFragments() {
        fragments.add(ThemeFragment.newInstance());
        fragments.add(WallpaperFragment.newInstance());
        fragments.add(KeyboardFragment.newInstance());
        fragments.add(MineFragment.newInstance());
    }

    /**
     * Serves pages from the shared fragments list rather than creating fragments in getItem.
     */
    private class LauncherStorePagerAdapter extends FragmentPagerAdapter {

        public LauncherStorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the FragmentManager can return a fragment it re-created instead of
            // the one from getItem; storing it back keeps fragments pointing at the instance on
            // screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void openWallpaperApp() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher entry; in
            // that case nothing happens and no toast is shown.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("hd.wallpapers.backgrounds.live.new1080p.free2k4k");
            if (launchIntent != null) {
                // NEW_TASK starts the other app in its own task.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while starting it shows the generic error toast.
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Installed: launches the app. Not installed: shows the download dialog. Both branches log
        // wp_portal_cli, with a different "to" value.
        if (v.getId() == R.id.store_button_action_dialog) {
            if (isWallpaperAppInstalled) {
                openWallpaperApp();
                Map<String, String> event = new HashMap<>();
                event.put("to", "wp_pv");
                AnalyticsEvents.logEvent("wp_portal_cli", event);
            } else {
                // Marks this opening as coming from the button, so a download click reports
                // portal.
                openedFromFirstDialog = false;
                anyWallpaperDialog.show(getFragmentManager(), "anyWallpaperDialog");
                Map<String, String> event = new HashMap<>();
                event.put("type", "portal");
                AnalyticsEvents.logEvent("wp_flow_pop_pv", event);

                Map<String, String> popupEvent = new HashMap<>();
                popupEvent.put("to", "pop");
                AnalyticsEvents.logEvent("wp_portal_cli", popupEvent);
            }
        }
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onDownloadClick() {
        // Opens the store page for the wallpaper package with the source tag "store", then logs
        // which path showed the dialog.
        DownloadAppManager.getInstance().openAppPage(context, "hd.wallpapers.backgrounds.live.new1080p.free2k4k", "store");
        Map<String, String> event = new HashMap<>();

        if (openedFromFirstDialog) {
            event.put("from", "first");
        } else {
            event.put("from", "portal");
        }
        AnalyticsEvents.logEvent("wp_flow_install_cli", event);
    }

}
