/*
 * Lists the user's messages with pull-to-refresh and paging. getList loads the first page and
 * replaces the list, getPageList appends the page at nextPageUrl, and each response's next link
 * decides whether load-more stays enabled. Tapping a row opens the message through RouteUtils and,
 * if it is unread, asks the server to mark it read and redraws that row. setListener uses the
 * adapter built in setViewData and starts the first load.
 */
package com.dravalix.seaweed.module.message;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.message.MessageListBean;
import com.dravalix.common.bean.message.MessageListWrapperBean;
import com.dravalix.common.callback.OnItemClickListener;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.message.adapter.MessageListAdapter;
import com.dravalix.seaweed.utils.RouteUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/*
消          息
 */
public class MessageListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageListAdapter adapter;
    private List<MessageListBean> mDataList = new ArrayList<>();

    /**
     * Link to the next page from the last response; empty means there is nothing more to load.
     */
    private String nextPageUrl = "";
    /**
     * Position of the last tapped row. readMessage takes its message from there; the response
     * marks that message, wherever its row is by then.
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_activity;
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
        adapter = new MessageListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        refreshLayout.setOnRefreshListener((refreshLayout) ->
                getList()
        );
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> {

            // No request is made while no next link is stored.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                // Position is stored before readMessage because readMessage reads the row from
                // currentPos rather than taking a parameter.
                currentPos = position;
                // Opens first, then marks read; the message opens whether or not the mark-read
                // request succeeds.
                RouteUtils.messageOpen(mContext, mDataList.get(position));
                readMessage();
            }
        });
        getList();
    }

    private void readMessage() {
        MessageListBean message = mDataList.get(currentPos);
        // Already-read messages skip the request; a failed request leaves is_read false, so
        // tapping again retries.
        if (!message.is_read) {
            Api.put(HttpUrlList.MY_MSG + message.push_id + "/", TAG, null, new OnServerCallBack<HttpResult<Object>, Object>() {
                @Override
                public void onSuccess(Object data) {
                    message.is_read = true;
                    // A refresh may have replaced the list meanwhile
                    int pos = mDataList.indexOf(message);
                    if (pos >= 0) {
                        adapter.notifyItemChanged(pos);
                    }
                }

                @Override
                public void onFailure(int code, String e) {

                }
            });
        }
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<MessageListWrapperBean>, MessageListWrapperBean>() {
            @Override
            public void onSuccess(MessageListWrapperBean data) {
                refreshLayout.finishLoadMore();
                // E.g. a last page with an empty next disables load-more, while a page with a link
                // keeps it on.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Always overwritten, so an empty next also ends paging for the load-more guard.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String e) {
                // Failures only stop the loading indicator; the list and nextPageUrl stay as they
                // were.
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getList() {
        Api.get(HttpUrlList.MY_MSG, TAG, null, new OnServerCallBack<HttpResult<MessageListWrapperBean>, MessageListWrapperBean>() {
            @Override
            public void onSuccess(MessageListWrapperBean data) {
                refreshLayout.finishRefresh();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // nextPageUrl only changes when a next link exists; with none, the disabled
                    // load-more stops further page requests.
                    nextPageUrl = data.next;
                }
                // Cleared only after a successful response, so a failed refresh keeps the old rows
                // on screen.
                mDataList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String e) {
                refreshLayout.finishRefresh();
            }
        });
    }
}
