/*
 * Shows a pull-to-refresh, paged list of question items from the "question/" path, queried with
 * answer=True. The layout's automatic refresh calls getList, which replaces mDataList with the
 * first page and keeps the server's next-page URL. Each load-more calls getPageList, which follows
 * that URL and appends the results. Both callbacks stop their spinner, turn on load-more only
 * while the server returns a next link, and notify the adapter that setViewData built over
 * mDataList.
 */
package com.dravalix.seaweed.module.me.mecreation.fragment;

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

public class MeCreationAnswerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private QuestionsListAdapter adapter;
    /**
     * Holds the next-page URL taken from data.next; when this is empty or null, the load-more
     * listener sends no request.
     */
    private String nextPageUrl = "";

    /**
     * Both requests write into this one list: a refresh clears it and a load-more appends to it.
     */
    private List<QuestionsListBean> mDataList = new ArrayList<>();


    public static MeCreationAnswerFragment newInstance() {
        Bundle args = new Bundle();
        MeCreationAnswerFragment fragment = new MeCreationAnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_creation_answer_fragment;
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // 设置 RecyclerView 的布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // 添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(12 * 4, 18));
        // The network callbacks change mDataList and then call notifyDataSetChanged on this
        // adapter.
        adapter = new QuestionsListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View rootView) {
        super.setListener(rootView);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList();
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Fires the refresh listener once so the first page loads; it runs after
        // setOnRefreshListener, so the listener is already in place.
        refreshLayout.autoRefresh();
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishLoadMore();
                // Example: next is "" or null, so load-more is turned off; next holds a URL, so it
                // stays on.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // The value is stored even when it is empty, so after the last page the guard in
                // setListener blocks further requests.
                nextPageUrl = data.next;

                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("answer", "True");
        // The answer=True query is what sets this list apart from the questions tab, which sends
        // my=True to the same path.
        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishRefresh();
                // The list is cleared only on success, so a failed refresh keeps the items already
                // shown.
                mDataList.clear();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the spinner stops, and the list, the load-more state and
                // nextPageUrl stay as they were.
                refreshLayout.finishRefresh();
            }
        });
    }
}
