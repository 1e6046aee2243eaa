package com.dravalix.common.base;

import androidx.fragment.app.Fragment;

/**
 * One page of a ViewPager: its tab title and fragment.
 */
public class ViewPageEntity {
    public String title;
    public Fragment fragment;

    public ViewPageEntity(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
