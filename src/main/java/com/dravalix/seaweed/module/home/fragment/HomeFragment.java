/*
 * Shows the home feed by fetching the "index/" endpoint and loading its questions and journal
 * entries into the list backing HomeAdapter. initView finds the views, setViewData builds the
 * adapter around mDataList, and setListener makes pull-to-refresh trigger a reload. getList runs
 * on every onResume and every pull. Each time it clears and refills the same list object the
 * adapter holds, then notifies the adapter.
 */
package com.dravalix.seaweed.module.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.bean.Label;
import com.dravalix.common.bean.home.HomeBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.home.adapter.HomeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private LinearLayout rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    /**
     * The adapter keeps this exact instance, so getList must change it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    public List<Label> mDataList = new ArrayList<>();

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }


    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        rootView = view.findViewById(R.id.root_view);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_journal);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        adapter = new HomeAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        // Only pull-to-refresh is enabled; there is no paging, so each load replaces the whole
        // list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, in addition to manual pulls.
        getList();
    }

    public void getList() {
        Api.get("index/", TAG, null, new OnServerCallBack<HttpResult<HomeBean>, HomeBean>() {
            @Override
            public void onSuccess(HomeBean data) {
                // The refresh indicator is stopped on both the success and failure paths.
                refreshLayout.finishRefresh();
                // The list is cleared even when data is null, so an empty response empties the
                // feed; questions are added before journals, which fixes their order on screen.
                mDataList.clear();
                if (data != null) {
                    if (!ListUtil.isEmpty(data.question)) {
                        mDataList.addAll(data.question);
                    }
                    if (!ListUtil.isEmpty(data.log)) {
                        mDataList.addAll(data.log);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the previous list stays on screen unchanged.
                refreshLayout.finishRefresh();
            }
        });
    }
}
