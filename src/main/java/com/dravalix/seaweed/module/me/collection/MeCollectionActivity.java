/*
 * Collections screen that puts two fragment tabs, questions and journals, in a ViewPager with a
 * sliding tab strip. initData builds the tab entries, initView finds the views, and setViewData
 * attaches the pager adapter and then the tab strip.
 */
package com.dravalix.seaweed.module.me.collection;

import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.base.ViewPageFragmentAdapter;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.collection.fragment.MeCollectionJournalFragment;
import com.dravalix.seaweed.module.me.collection.fragment.MeCollectionQuestionsFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MeCollectionActivity extends BaseActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPage;
    /**
     * Each entry pairs a tab title with its fragment; list order is tab order.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.me_collections_activity;
    }


    @Override
    protected void initData() {
        super.initData();
        // Titles are questions ("问答") first, then journals ("日志").
        mTabEntities.add(new ViewPageEntity("问答", MeCollectionQuestionsFragment.newInstance()));
        mTabEntities.add(new ViewPageEntity("日志", MeCollectionJournalFragment.newInstance()));
    }

    @Override
    protected void initView() {
        super.initView();
        slidingTabLayout = findViewById(R.id.sliding_tab_layout);
        viewPage = findViewById(R.id.view_page);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // A limit of 2 covers both of the two pages, so neither fragment is destroyed when the
        // user switches tabs.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabEntities));
        // Called after setAdapter, because the tab strip builds its tabs from the pager's adapter.
        slidingTabLayout.setViewPager(viewPage);
    }
}
