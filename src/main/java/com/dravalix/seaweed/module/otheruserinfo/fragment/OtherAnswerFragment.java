/*
 * Shows a paged list of questions loaded from "question/" with the parameters others=true,
 * answer=true and the user id. A pull-to-refresh calls getList, which fetches the first page and
 * replaces the list. A load-more calls getPageList, which follows the server's next URL and
 * appends what it returns. The first load starts with autoRefresh in setListener, and later loads
 * start when the fragment is resumed while visible. mDataList is shared with the adapter, so each
 * change to it appears on screen only after notifyDataSetChanged.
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

public class OtherAnswerFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String userId;
    /**
     * URL of the next page from the last response. While it is empty or null, load-more requests
     * are not sent.
     */
    private String nextPageUrl = "";
    /**
     * The same list instance is given to the adapter, so it is cleared and filled in place and
     * never replaced.
     */
    private List<QuestionsListBean> mDataList = new ArrayList<>();
    private QuestionsListAdapter adapter;
    /**
     * True until the first onResume. It suppresses a refresh there because setListener has already
     * started one.
     */
    public boolean isFirst = true;

    /**
     * Puts userId in the arguments bundle, which Android keeps when it recreates the fragment;
     * initData reads it back.
     */
    public static OtherAnswerFragment newInstance(String userId){
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        OtherAnswerFragment otherAnswerFragment = new OtherAnswerFragment();
        otherAnswerFragment.setArguments(bundle);
        return otherAnswerFragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        userId = arguments.getString("userId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_creation_answer_fragment;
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
        // A refresh always reloads page one. A load-more only fetches when a next URL is known.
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
        // A refresh on resume happens only after the first resume and only when the fragment
        // reports itself visible.
        if(!isFirst && getUserVisibleHint()){
            refreshLayout.autoRefresh();
        }
        isFirst = false;
    }

    /**
     * Appends the next page. nextPageUrl is overwritten even with an empty value. For example, a
     * last page with next null disables load-more and leaves nextPageUrl null, so later load-more
     * triggers send nothing.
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
     * Fetches page one. The old rows are cleared only on success, so a failed refresh keeps the
     * list as it was.
     */
    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("others", "true");
        httpParams.put("answer", "true");
        httpParams.put("user_id", userId);
        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishRefresh();
                // Cleared before adding, so a refresh replaces the rows instead of appending to
                // them.
                mDataList.clear();

                // When next is empty, load-more is switched off. nextPageUrl is only assigned when
                // there is a next page.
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
