/*
 * Hosts a three-tab journal screen. initData fills the tab list with one JournalPlusFragment per
 * feed type, and initView finds the views. setViewData then binds that list to a ViewPager and
 * TabLayout, so it depends on both earlier steps. setListener wires the release and search
 * buttons.
 */
package com.dravalix.seaweed.module.journal.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.base.ViewPageFragmentAdapter;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.JournalSearchActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeJournalFragment extends BaseFragment {
    private LinearLayout rootView;
    private TextView tvSearch, tvRelease;
    private TabLayout tabLayout;
    private ViewPager viewPage;
    /**
     * The order of entries here is the order of tabs and pager pages. The list is filled by
     * initData and read by setViewData.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();

    public static HomeJournalFragment newInstance() {
        Bundle args = new Bundle();
        HomeJournalFragment fragment = new HomeJournalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_journal_fragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        // Each page gets one of the three type keys that JournalPlusFragment.getList matches to
        // choose its request parameters.
        mTabEntities.add(new ViewPageEntity("关注", JournalPlusFragment.newInstance("journal_follow")));
        mTabEntities.add(new ViewPageEntity("发现", JournalPlusFragment.newInstance("journal_find")));
        mTabEntities.add(new ViewPageEntity("附近", JournalPlusFragment.newInstance("journal_nearby")));

    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        rootView = view.findViewById(R.id.root_view);
        // Pushes the content down by the top padding that ScreenUtils.getStatusBarHeight returns.
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        tvSearch = view.findViewById(R.id.tv_search);
        tvRelease = view.findViewById(R.id.tv_release);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPage = view.findViewById(R.id.view_page);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPage.setAdapter(new ViewPageFragmentAdapter(getChildFragmentManager(), mTabEntities));
        // With three pages, a limit of 2 keeps every page alive. From page 0, pages 1 and 2 are
        // both within two steps, so switching tabs does not rebuild a feed.
        viewPage.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPage);

    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        //发布日志
        tvRelease.setOnClickListener(v -> {
            RouteUtils.openJournalReleaseActivity(mContext);
        });

        //日志搜索页
        tvSearch.setOnClickListener(v -> {
            pageJump(JournalSearchActivity.class);
        });
    }
}
