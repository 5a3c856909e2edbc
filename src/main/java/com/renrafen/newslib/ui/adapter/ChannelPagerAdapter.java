/*
 * Backs a FragmentStatePagerAdapter with two parallel lists: one NewsListFragment per page, and
 * that page's tab title at the same index in the channel list. Only the fragment list sets the
 * page count.
 */
package com.renrafen.newslib.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renrafen.newslib.ui.fragment.NewsListFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    private List<NewsListFragment> mFragments;
    private List<String> mChannels;

    public ChannelPagerAdapter(List<NewsListFragment> fragments, List<String> channels, FragmentManager fm) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mFragments = fragments == null ? new ArrayList<>() : fragments;
        mChannels = channels == null ? new ArrayList<>() : channels;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed like mFragments, so there must be at least as many channels as fragments.
        return mChannels.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports as changed, so notifyDataSetChanged makes the pager drop and rebuild
        // all pages.
        return POSITION_NONE;
    }
}
