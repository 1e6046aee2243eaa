/*
 * Lists the current user's journals in a pull-to-refresh RecyclerView and pages through them. A
 * refresh requests "log/" with keyword "my", clears mDataList, inserts one header placeholder and
 * then adds the results. Load-more follows the next-page URL the server returned and appends to
 * the same list. mDataList is created here and handed to the adapter, so each callback changes the
 * list and then calls notifyDataSetChanged. While the activity is registered on EventBus (from
 * onStart to onDestroy), a "journal_release_success" event starts a new refresh.
 */
package com.dravalix.seaweed.module.me;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeJournalActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JournalMeListAdapter adapter;
    /**
     * Next-page URL from the last response; load-more only sends a request while it is non-empty.
     */
    private String nextPageUrl = "";
    /**
     * Backing list for the adapter: element 0 is the header placeholder after a refresh, followed
     * by journals from every loaded page in order.
     */
    private List<JournalListBean> mDataList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.me_journal_activity;
    }


    @Override
    protected void initView() {
        super.initView();
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Divider spacing values are passed straight to the project's DividerItemDecoration.
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        adapter = new JournalMeListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Called after both listeners are attached, so the refresh it triggers runs getList and
        // loads the first page without a user gesture.
        refreshLayout.autoRefresh();
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                refreshLayout.finishLoadMore();
                // When the server sends no next URL this is the last page, so load-more is
                // switched off and no empty URL is requested.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Stored even when empty, which keeps the load-more guard closed.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // Ends the loading indicator on failure; the list and nextPageUrl stay as they
                // were, so the same page can be retried.
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("keyword", "my");
        Api.get("log/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                refreshLayout.finishRefresh();
                // Clears before rebuilding, so a refresh replaces the list instead of appending to
                // earlier pages.
                mDataList.clear();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // Only set when a next page exists; load-more is disabled otherwise, so any
                    // older value is never requested.
                    nextPageUrl = data.next;
                }
                // The id of -1 makes the adapter give this row view type 98, the entry that opens
                // the release screen.
                mDataList.add(new JournalListBean(-1));///添加头部
                if (!ListUtil.isEmpty(data.results)) {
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Refreshes after a new journal is published, so it appears at the top of this list.
        if (event.tag.equals("journal_release_success")) {
            refreshLayout.autoRefresh();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in one activity lifetime, and EventBus refuses a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
