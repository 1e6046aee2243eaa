/*
 * Shows a paged list of questions loaded from "question/" with others=true and the user id,
 * without the answer parameter. getList loads the first page on pull-to-refresh and replaces the
 * rows. getPageList follows the server's next URL on load-more and appends each page. autoRefresh
 * in setListener triggers the first load, and any resume after the first triggers another load
 * while the fragment is visible. mDataList is shared with the adapter and is followed by
 * notifyDataSetChanged after each change.
 */
package com.dravalix.seaweed.module.otheruserinfo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.bean.questions.QuestionsListBeanWrapper;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.collection.adapter.QuestionsListAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OtherQuestionsFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String userId;
    /**
     * Next-page URL taken from the last response. While it is empty or null, load-more does
     * nothing.
     */
    private String nextPageUrl = "";
    /**
     * Handed to the adapter once, so every update mutates this same list instead of assigning a
     * new one.
     */
    private List<QuestionsListBean> mDataList = new ArrayList<>();
    private QuestionsListAdapter adapter;
    /**
     * True until the first onResume, so the first resume does not repeat the refresh that
     * setListener started.
     */
    public boolean isFirst = true;

    /**
     * Keeps userId in the arguments bundle, which survives fragment recreation, for initData to
     * read.
     */
    public static OtherQuestionsFragment newInstance(String userId){
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        OtherQuestionsFragment otherQuestionsFragment = new OtherQuestionsFragment();
        otherQuestionsFragment.setArguments(bundle);
        return otherQuestionsFragment;
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as the answer list, so the view ids looked up below are shared with
        // it.
        return R.layout.me_creation_answer_fragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        userId = arguments.getString("userId");
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));

        adapter = new QuestionsListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        // A refresh always reloads page one. Load-more fetches only when a next URL exists.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes after the first one reload the list, and only while the fragment reports itself
        // visible.
        if(!isFirst && getUserVisibleHint()){
            refreshLayout.autoRefresh();
        }
        isFirst = false;
    }

    /**
     * Adds the next page to the end and always stores data.next. For example, a last page whose
     * next is empty switches load-more off and empties nextPageUrl, so later triggers are skipped.
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishLoadMore();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                nextPageUrl = data.next;
                if(!ListUtil.isEmpty(data.results)){
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * Requests page one. The list is changed only on success, so on failure the old rows remain.
     */
    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("others", "true");
        httpParams.put("user_id", userId);
        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishRefresh();
                // Emptied before the new results are added, so a refresh replaces the rows instead
                // of appending.
                mDataList.clear();

                // No next page turns load-more off. nextPageUrl is set only when the server names
                // a next page.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }

                if(!ListUtil.isEmpty(data.results)){
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishRefresh();
            }
        });
    }
}
