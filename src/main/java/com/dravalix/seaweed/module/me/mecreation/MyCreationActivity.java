/*
 * Builds a screen with three tabs, each tab backed by a fragment, and links a sliding tab strip to
 * a ViewPager. initData fills the tab list with titles and fragment instances, and initView looks
 * up the two views. setViewData then puts a fragment adapter over that list and hands the pager to
 * the tab strip, so it relies on both earlier steps having run.
 */
package com.dravalix.seaweed.module.me.mecreation;

import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.base.ViewPageFragmentAdapter;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.mecreation.fragment.MeCreationAnswerFragment;
import com.dravalix.seaweed.module.me.mecreation.fragment.MeCreationQuestionsFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

//我的创作
public class MyCreationActivity extends BaseActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPage;
    /**
     * The order of the entries is the order of the tabs, and each entry pairs a visible title with
     * its fragment.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.my_creation_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        mTabEntities.add(new ViewPageEntity("回答", MeCreationAnswerFragment.newInstance()));
        mTabEntities.add(new ViewPageEntity("提问", MeCreationQuestionsFragment.newInstance()));
        mTabEntities.add(new ViewPageEntity("评论", MeCreationAnswerFragment.newInstance()));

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
        // With three pages, a limit of 2 keeps every page alive: from the first page, pages two
        // and three both lie within two steps.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabEntities));
        // The adapter is set before this call because the tab strip reads its pages from the
        // pager's adapter.
        slidingTabLayout.setViewPager(viewPage);
    }

}
