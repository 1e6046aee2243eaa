/*
 * Shows a paged list of journal entries loaded from "log/" with keyword=others and the user id.
 * getList fetches the first page on pull-to-refresh and replaces the list. getPageList follows the
 * server's next URL on load-more and appends each page. The first load comes from autoRefresh in
 * setListener, and later loads come on any resume after the first while the fragment is visible.
 * The adapter renders mDataList directly, so every change to the list is followed by
 * notifyDataSetChanged.
 */
package com.dravalix.seaweed.module.otheruserinfo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.journal.JournalListWrapperBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.JournalAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OtherJournalFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Same instance given to the adapter, so the list is changed in place and never reassigned.
     */
    private List<JournalListBean> mDataList = new ArrayList<>();
    private JournalAdapter adapter;
    /**
     * Next-page URL from the latest response. While it is empty or null, load-more sends no
     * request.
     */
    private String nextPageUrl = "";
    /**
     * Starts true so the first onResume does not repeat the refresh that setListener already
     * started.
     */
    public boolean isFirst = true;
    private String userId;

    /**
     * userId travels in the arguments bundle, so it is still there after Android recreates the
     * fragment.
     */
    public static OtherJournalFragment newInstance(String userId){
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        OtherJournalFragment otherJournalFragment = new OtherJournalFragment();
        otherJournalFragment.setArguments(bundle);
        return otherJournalFragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        userId = arguments.getString("userId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.journal_find_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // This layout's list has the id recycler_journal, unlike the question fragments.
        recyclerView = view.findViewById(R.id.recycler_journal);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));

        adapter = new JournalAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);

        // A pull-to-refresh restarts from page one. Load-more only fetches when a next URL is
        // known.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Starts the first load as soon as the listeners exist, which is why the first onResume
        // skips its own refresh.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload only when the fragment reports itself visible, so hidden tabs are
        // not reloaded.
        if(!isFirst && getUserVisibleHint()){
            refreshLayout.autoRefresh();
        }
        isFirst = false;
    }

    /**
     * Appends one page and stores data.next unconditionally. For example, a final page with an
     * empty next disables load-more and empties nextPageUrl, ending paging.
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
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
     * Loads page one. The list is only touched on success, so a failed refresh keeps the existing
     * entries.
     */
    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("keyword", "others");
        httpParams.put("user_id", userId);

        Api.get("log/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                refreshLayout.finishRefresh();

                // An empty next turns load-more off. nextPageUrl is only assigned when a further
                // page exists.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                // Cleared after the paging checks and before filling, so a refresh replaces the
                // entries rather than adding to them.
                mDataList.clear();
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
