/*
 * Feeds a ViewPager from a ViewPageEntity list, pairing each index's fragment with its tab title.
 * Unlike the state adapter, it keeps the default item position, so changing the list and notifying
 * does not replace fragments already created.
 */
package com.dravalix.common.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPageFragmentAdapter extends FragmentPagerAdapter {
    private List<ViewPageEntity> mList;

    public ViewPageFragmentAdapter(FragmentManager fm, List<ViewPageEntity> list) {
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
    public CharSequence getPageTitle(int position) {
        return mList.get(position).title;
    }
}
