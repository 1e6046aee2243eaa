/*
 * Shows a pull-to-refresh, paged list of collected questions. Refresh calls getList for the first
 * page and replaces the list; load-more calls getPageList, which follows the saved next-page
 * address and appends. The list is shared by reference with QuestionsListAdapter, and every
 * successful response ends with notifyDataSetChanged so rows match the list.
 */
package com.dravalix.seaweed.module.me.collection.fragment;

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

public class MeCollectionQuestionsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds the server's next field from the latest response; empty means no further page request
     * is made.
     */
    private String nextPageUrl = "";
    /**
     * Owned here and shared with the adapter, so changes to it are what the adapter binds from.
     */
    private List<QuestionsListBean> mDataList = new ArrayList<>();
    private QuestionsListAdapter adapter;

    public MeCollectionQuestionsFragment() {
        // Required empty public constructor
    }

    public static MeCollectionQuestionsFragment newInstance() {
        Bundle args = new Bundle();
        MeCollectionQuestionsFragment fragment = new MeCollectionQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_collections_fragment;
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

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        // The adapter is built with the same list that the network callbacks later clear and fill.
        adapter = new QuestionsListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View rootView) {
        super.setListener(rootView);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Skips the request when no next page is known, such as before the first refresh
            // completes.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Starts the first load through the refresh listener registered two lines above, so it
        // must follow that call.
        refreshLayout.autoRefresh();
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishLoadMore();
                // Load-more remains on only while another page is reported; a null or empty next
                // turns it off after this page.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                // Saved even when empty, so load-more afterwards finds no address and sends
                // nothing.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    // Appending keeps earlier pages, so three loads of ten items give thirty rows
                    // in arrival order.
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
        // The first page comes from the question endpoint with the collection parameter set to
        // True.
        httpParams.put("collection", "True");

        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>,
                QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishRefresh();
                // The old items are cleared first, so the refreshed first page is not added after
                // the pages already shown.
                mDataList.clear();

                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // nextPageUrl changes only when a next page exists; otherwise load-more is
                    // turned off above, so the stale address is not used.
                    nextPageUrl = data.next;
                }
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure stops only the refresh spinner and leaves the current rows in place.
                refreshLayout.finishRefresh();
            }
        });
    }
}
