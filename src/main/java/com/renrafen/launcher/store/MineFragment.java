/*
 * Shows the user's own items as three sub-pages (themes, wallpapers, keyboards) under a fixed
 * TabLayout tied to a ViewPager. The sub-fragments are created once, on the first attach, with
 * type codes 101, 102 and 103 and the titles the tabs display. Because the list is filled in
 * onAttach, it is ready before onCreateView builds the pager adapter that reads it.
 */
package com.renrafen.launcher.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment {
    private Context context;
    ViewPager viewPager;
    TabLayout tabLayout;

    private List<MineSubFragment> subFragments = new ArrayList<>();
    /**
     * Both onAttach overloads run for one attach, because the base onAttach(Context) calls
     * onAttach(Activity). Without this flag the list would get six entries.
     */
    private boolean initialized = false;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_mine, container, false);
        tabLayout = rootView.findViewById(R.id.store_mine_sliding_tabs);
        viewPager = rootView.findViewById(R.id.store_mine_viewpager);
        setupViewPager();
        return rootView;
    }

    /**
     * The flag check under synchronized fills the list once per fragment instance, however many
     * times this is called.
     */
    private synchronized void initSubFragments() {
        if (!initialized) {
            initialized = true;
            subFragments.add(MineSubFragment.newInstance(101, context.getString(R.string.store_mine_tab_theme)));
            subFragments.add(MineSubFragment.newInstance(102, context.getString(R.string.store_mine_tab_wp)));
            subFragments.add(MineSubFragment.newInstance(103, context.getString(R.string.store_mine_tab_keyboard)));
        }
    }

    private void setupViewPager() {
        // A limit of 10 keeps all three sub-pages alive.
        viewPager.setOffscreenPageLimit(10);
        // Sub-fragments are held by this fragment's child manager so they follow its lifecycle.
        viewPager.setAdapter(new MinePagerAdapter(getChildFragmentManager()));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setBackgroundColor(Color.parseColor("#f8f9fd"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#5181d2"));
        tabLayout.setTabTextColors(Color.parseColor("#999999"), Color.parseColor("#5181d2"));
        // The tabs are built from the adapter, so their labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class MinePagerAdapter extends FragmentPagerAdapter {

        MinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // and it receives the same instances each time.
            return subFragments.get(position);
        }

        @Override
        public int getCount() {
            return subFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return subFragments.get(position).getTitle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null context skips both storing it and filling the list.
        if (context != null) {
            this.context = context;
            initSubFragments();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            this.context = activity;
            initSubFragments();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The sub-fragment list and the initialized flag survive detach, so a later attach does
        // not add the entries again.
        context = null;
    }
}
