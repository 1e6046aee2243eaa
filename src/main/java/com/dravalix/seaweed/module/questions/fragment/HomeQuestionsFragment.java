/*
 * Builds the question home screen: search and release buttons plus a tab strip over a ViewPager,
 * with one question list page per category. setViewData attaches an initially empty page adapter
 * and starts a two-step load. Popular categories are fetched first and kept in hotClassify, then
 * the navigation categories are fetched and replace the pages. The popular result is handed to
 * every list page, which is why the second request waits for the first to finish, succeeding or
 * not. A "my_like" EventBus event reruns the whole load.
 */
package com.dravalix.seaweed.module.questions.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.CentreStateViewPageAdapter;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.bean.questions.QuestionsClassifyBean;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.QuestionsReleaseActivity;
import com.dravalix.seaweed.module.questions.QuestionsSearchActivity;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeQuestionsFragment extends BaseFragment {

    private LinearLayout rootView;
    private TextView tvSearch, tvRelease;
    private TabLayout tabLayout;
    private ViewPager viewPage;
    /**
     * Backing list shared with the page adapter; initTab rewrites it in place and then notifies
     * the adapter.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();
    private CentreStateViewPageAdapter adapter;
    /**
     * Stays null until the popular request succeeds, and keeps its previous value if a later one
     * fails.
     */
    private QuestionsClassifyBean hotClassify;

    public static HomeQuestionsFragment newInstance() {

        Bundle args = new Bundle();
        HomeQuestionsFragment fragment = new HomeQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_questions_fragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        tvRelease = (TextView) view.findViewById(R.id.tv_release);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPage = view.findViewById(R.id.view_page);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        adapter = new CentreStateViewPageAdapter(getChildFragmentManager(), mTabEntities);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
        // recreated when switching.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(adapter);
        // Tabs are rebuilt from the adapter each time it reports a change, which is how the pages
        // from initTab reach the tab strip.
        tabLayout.setupWithViewPager(viewPage);
        getHotClassify();
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvRelease.setOnClickListener(v -> pageJump(QuestionsReleaseActivity.class));
        tvSearch.setOnClickListener(v -> pageJump(QuestionsSearchActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event == null) return;
        if (event.tag.equals("my_like")) {
            getHotClassify();
        }
    }

    private void getHotClassify() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("is_popular", "热门");
        Api.get("classify/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsClassifyBean>, QuestionsClassifyBean>() {
            @Override
            public void onSuccess(QuestionsClassifyBean data) {
                hotClassify = data;
                // Started only after hotClassify is assigned, so the pages built from this load
                // receive it.
                getClassify();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure still goes on to the navigation request, so tabs are built without
                // popular data and the pages get null instead.
                getClassify();
            }
        });
    }

    private void getClassify() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("is_navigation_bar", "是");
        Api.get("classify/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsClassifyBean>, QuestionsClassifyBean>() {
            @Override
            public void onSuccess(QuestionsClassifyBean data) {
                // An empty or missing result, like a failure, leaves the current tabs unchanged.
                if (!ListUtil.isEmpty(data.results)) {
                    initTab(data.results);
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void initTab(List<QuestionsClassifyListBean> data) {
        mTabEntities.clear();
        // The first tab uses id 0, which the list page treats as no category filter. For example,
        // three categories give four tabs.
        mTabEntities.add(new ViewPageEntity("推荐", HomeQuestionsListFragment.newInstance(0,hotClassify)));
        for (QuestionsClassifyListBean questionsClassifyListBean : data) {
            mTabEntities.add(new ViewPageEntity(questionsClassifyListBean.name, HomeQuestionsListFragment.newInstance(questionsClassifyListBean.id,hotClassify)));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so this check keeps
        // repeated onStart calls from failing. Because unregistering happens only in onDestroy,
        // events still arrive while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
