/*
 * Builds the news home screen: a search entry plus a tab strip whose pages are news list
 * fragments. initView finds the views and pads the root by the status bar height. setViewData
 * wires an initially empty pager adapter to the TabLayout and then requests the categories, and
 * initTab refills the shared tab list once they arrive. The pager therefore has no pages until a
 * successful category response that holds at least one category.
 */
package com.dravalix.seaweed.information.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.CentreStateViewPageAdapter;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.bean.infomation.InformationTabListBean;
import com.dravalix.common.bean.infomation.InformationTabWrapperBean;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.information.InformationSearchActivity;
import com.dravalix.seaweed.information.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯首页
 */
public class InformationHomeFragment extends BaseFragment {
    private TextView tvSearch;
    private TabLayout tabLayout;
    private ViewPager viewPage;

    private CentreStateViewPageAdapter adapter;

    /**
     * The tab list handed to the pager adapter; it stays empty until initTab fills it.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();

    /**
     * Sets an empty arguments Bundle; this fragment reads nothing from it.
     */
    public static InformationHomeFragment newInstance() {
        Bundle args = new Bundle();
        InformationHomeFragment fragment = new InformationHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.infomation_home_fragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        LinearLayout rootView = view.findViewById(R.id.root_view);
        // Top padding equal to the status bar height keeps the tabs and search entry below the
        // status bar.
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        tvSearch = view.findViewById(R.id.tv_search);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPage = view.findViewById(R.id.view_page);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        /*初始tabLayout*/
        adapter = new CentreStateViewPageAdapter(getChildFragmentManager(), mTabEntities);
        // Keeps up to two pages on each side of the current one alive, so switching to a nearby
        // tab does not rebuild its list.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(adapter);
        // The TabLayout takes its tabs from the pager adapter and rebuilds them when the adapter
        // reports a data change, which is how the tabs appear after initTab.
        tabLayout.setupWithViewPager(viewPage);
        // The adapter must already exist when this request returns, because initTab calls
        // notifyDataSetChanged on it.
        getTab();
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSearch();
            }
        });
    }

    /**
     * 获取资讯分类
     */
    public void getTab() {
        Api.get(HttpUrlList.NEWS_CLASSIFY, TAG, null, new OnServerCallBack<HttpResult<InformationTabWrapperBean>, InformationTabWrapperBean>() {
            @Override
            public void onSuccess(InformationTabWrapperBean data) {
                // A null wrapper or an empty category list leaves the pager with no pages at all,
                // not even the two fixed tabs.
                if (data != null && !ListUtil.isEmpty(data.results)) {
                    initTab(data.results);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * 初始化标签
     */
    private void initTab(List<InformationTabListBean> results) {
        // Clearing first lets a repeated call rebuild the tabs instead of appending duplicates.
        mTabEntities.clear();
        // The two fixed tabs share id -1 and are told apart by tabType, which the list fragment
        // turns into request filters. With three server categories the pager ends up with five
        // tabs, subscribe and square first.
        mTabEntities.add(new ViewPageEntity("订阅", InformationHomeListFragment.newInstance(new InformationTabListBean(-1, "information_subscribe", "订阅"))));
        mTabEntities.add(new ViewPageEntity("广场", InformationHomeListFragment.newInstance(new InformationTabListBean(-1, "information_square", "广场"))));
        for (int i = 0; i < results.size(); i++) {
            InformationTabListBean data = results.get(i);
            // Server categories keep their real id, which becomes the news_classify_id filter in
            // the list fragment.
            mTabEntities.add(new ViewPageEntity(data.name, InformationHomeListFragment.newInstance(new InformationTabListBean(data.id, data.name))));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 跳转到搜索页面
     */
    private void gotoSearch() {
        // Opens the search screen; the base class's openActivityAnimation is called after
        // startActivity.
        Intent intent = new Intent(mContext, InformationSearchActivity.class);
        startActivity(intent);
        openActivityAnimation();
    }
}
