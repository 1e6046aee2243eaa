/*
 * Shows a pull-to-refresh, paged list of collected journal entries. Refresh calls getList, which
 * requests the first page and replaces the list. Load-more calls getPageList, which follows the
 * next-page address saved from the last response and appends to the same list. The fragment and
 * adapter share mDataList, so each response ends with notifyDataSetChanged, and the adapter must
 * exist before the first response arrives.
 */
package com.dravalix.seaweed.module.me.collection.fragment;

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
import com.dravalix.seaweed.module.me.adapter.JournalMeListAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MeCollectionJournalFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next-page address taken from the server's next field; while it is empty, load-more sends no
     * request.
     */
    private String nextPageUrl = "";
    /**
     * Owned by this fragment and passed to the adapter as the same list object, so clears and
     * additions here reach the adapter without a new list being handed over.
     */
    private List<JournalListBean> mDataList = new ArrayList<>();
    private JournalMeListAdapter adapter;

    public MeCollectionJournalFragment() {
        // Required empty public constructor
    }


    public static MeCollectionJournalFragment newInstance() {
        Bundle args = new Bundle();
        MeCollectionJournalFragment fragment = new MeCollectionJournalFragment();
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
        recyclerView.addItemDecoration(new DividerItemDecoration(48,18));
        adapter = new JournalMeListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View rootView) {
        super.setListener(rootView);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {

            // Until a first page has set nextPageUrl, or after the last page, there is nothing to
            // follow, so the request is skipped.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // autoRefresh fires the refresh listener set above, so the first page loads as soon as
        // listeners are registered; it must come after setOnRefreshListener for getList to run.
        refreshLayout.autoRefresh();
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                // The footer spinner is stopped first, whatever the page contains.
                refreshLayout.finishLoadMore();

                // Load-more stays on only while the server reports another page; a response whose
                // next is null or empty turns it off, so the list ends at that page.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                // Stored even when empty, so a later load-more finds no address and does nothing.
                nextPageUrl = data.next;

                // Results are appended rather than replaced, so pages build up in the order they
                // arrive.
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
        // The first page is fetched from the log endpoint with the keyword parameter set to
        // collection.
        httpParams.put("keyword", "collection");
        Api.get("log/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalListWrapperBean>,
                JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                refreshLayout.finishRefresh();
                // Clearing before adding makes a refresh replace all earlier pages instead of
                // adding a second copy of them.
                mDataList.clear();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // The address is updated only when another page exists; with none, load-more
                    // is turned off above, so the old value is not followed.
                    nextPageUrl = data.next;
                }

                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }


                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the refresh spinner stops; the list keeps what it showed before.
                refreshLayout.finishRefresh();
            }
        });
    }
}
