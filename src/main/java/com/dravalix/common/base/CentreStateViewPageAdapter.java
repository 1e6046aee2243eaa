/*
 * Feeds a ViewPager from a list of ViewPageEntity, taking each page's fragment and tab title from
 * the same index. As a state pager adapter, it lets pages far from the current one have their
 * fragments destroyed, with their saved state kept.
 */
package com.dravalix.common.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Reads the caller's list live; after the list is refilled, notifyDataSetChanged replaces every
 * page.
 */
public class CentreStateViewPageAdapter extends FragmentStatePagerAdapter {
    private List<ViewPageEntity> mList;

    public CentreStateViewPageAdapter(FragmentManager fm, List<ViewPageEntity> list) {
        super(fm);
        this.mList = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mList.get(position).fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object is what makes the pager drop and recreate all
        // pages on notifyDataSetChanged; returning the old index would keep the old fragments.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).title;
    }
}
