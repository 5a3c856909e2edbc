/*
 * Builds the wallpaper store screen with two tabs: a TabLayout bound to a ViewPager whose pages
 * are two WallpaperSubFragment instances created once. The sub-fragment list is filled when the
 * fragment attaches, before onCreateView builds the pager, and the adapter reads that same list
 * for its pages, count and titles. Tab switches are logged by position, and getCurrentTabPosition
 * reports the selected page, or -1 before the view exists.
 */
package com.renrafen.launcher.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperFragment extends Fragment {

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<WallpaperSubFragment> subFragments = new ArrayList<>();
    /**
     * Both onAttach overloads call initSubFragments; this flag keeps the list at two entries
     * however many times they run, including a later attach after detach.
     */
    private boolean initialized = false;

    public static WallpaperFragment newInstance(){
        return new WallpaperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context != null){
            this.context = context;
            initSubFragments();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null){
            this.context = activity;
            initSubFragments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        tabLayout = root.findViewById(R.id.store_wallpaper_sliding_tabs);
        viewPager = root.findViewById(R.id.store_wallpaper_viewpager);

        setupViews();

        return root;
    }

    private synchronized void initSubFragments(){
        if(!initialized){
            initialized = true;
            // "Live" is added before "Static", so they become tab positions 0 and 1, the positions
            // the analytics listener checks.
            subFragments.add(WallpaperSubFragment.newInstance("Live",getResources().getString(R.string.store_wp_live)));
            subFragments.add(WallpaperSubFragment.newInstance("Static",getResources().getString(R.string.store_wp_static)));
        }
    }

    private void setupViews(){
        // With only two pages, a limit of 10 keeps both sub-fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(10);
        // This fragment's child manager is used, so the pages follow this fragment's lifecycle.
        viewPager.setAdapter(new WallpaperPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Map<String, String> map = new HashMap<>();
                // Position 0 logs "lwp" and position 1 logs "swp"; any other position logs
                // nothing.
                if(position == 0){
                    map.put("tab", "lwp");
                    AnalyticsEvents.logEvent("lwp_store_tab", map);
                } else if(position == 1){
                    map.put("tab", "swp");
                    AnalyticsEvents.logEvent("lwp_store_tab", map);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setBackgroundColor(Color.parseColor("#f8f9fd"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#557CBE"));
        tabLayout.setTabTextColors(Color.parseColor("#969696"), Color.parseColor("#557CBE"));
        tabLayout.setupWithViewPager(viewPager);
    }

    public void onDetach() {
        super.onDetach();
        // Only the context is cleared; the sub-fragment list and the initialized flag remain, so a
        // later attach reuses the same two fragments.
        context = null;
    }

    public int getCurrentTabPosition(){
        // viewPager is set only in onCreateView, so -1 means the view has not been built yet.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    private class WallpaperPagerAdapter extends FragmentPagerAdapter {

        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return subFragments.get(position);
        }

        @Override
        public int getCount() {
            return subFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return subFragments.get(position).getCategory();
            } else {
                // For every tab after the first, characters from index 3 to the end are drawn as a
                // superscript at 0.6 times the size. Example: a title "ABCDEF" keeps "ABC" normal
                // and raises "DEF". setSpan needs a title at least three characters long.
                SpannableString spannableString = new SpannableString(subFragments.get(position).getCategory());
                SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
                spannableString.setSpan(superscriptSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(relativeSizeSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
    }
}
