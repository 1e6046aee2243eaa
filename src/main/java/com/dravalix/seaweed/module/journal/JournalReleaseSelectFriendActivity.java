/*
 * Shows the user's followed friends in a paged list so they can pick who may see a journal entry,
 * starting from the AuthorityModel passed under "Authority". The adapter is seeded with the
 * model's current selection. Pull-to-refresh loads the first page from "follow/", and load more
 * follows the next link the server returns. The search button passes the model on to
 * JournalReleaseSearchFriendActivity, and that screen's "journal_search_friend" event replaces the
 * model and re-marks the selection here. Saving copies the adapter's selection into the model,
 * posts it under "Authority" and closes, which is the event JournalReleaseSelectAuthorityActivity
 * listens for.
 */
package com.dravalix.seaweed.module.journal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.bean.journal.MyFollowFriendListWrapperBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.TitleLayout2;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.MyFollowFriendAdapter;
import com.dravalix.seaweed.module.journal.model.AuthorityModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JournalReleaseSelectFriendActivity extends BaseActivity {

    private TitleLayout2 flTitle;
    private TextView tvSearch;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private AuthorityModel authorityModel;
    /**
     * Link to the next page as the server sent it. Load more makes no request while it is empty.
     */
    private String nextPageUrl = "";
    /**
     * The list given to the adapter's constructor. The network callbacks change it in place and
     * then call notifyDataSetChanged.
     */
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();
    private MyFollowFriendAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_select_friend_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        authorityModel = (AuthorityModel) getIntent().getSerializableExtra("Authority");
    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = (TitleLayout2) findViewById(R.id.fl_title);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        adapter = new MyFollowFriendAdapter(mContext, mDataList);
        // Marks friends already chosen before any page has loaded.
        adapter.setSelectList(authorityModel.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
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

        // Starts the first load once the refresh listener is in place, which reaches getList
        // through that listener.
        refreshLayout.autoRefresh();


        // The title bar's save action. Its type argument is ignored.
        flTitle.setOnSaveListener(type -> saveSelected());


        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, JournalReleaseSearchFriendActivity.class);
                intent.putExtra("Authority", authorityModel);
                startActivity(intent);
                openActivityAnimation();

            }
        });


    }

    /**
     * 保存选中
     */
    private void saveSelected() {
        // Replaces the model's list with the adapter's selection, so friends unchecked here drop
        // out of the result.
        authorityModel.list = adapter.selectedList;
        EventBus.getDefault().post(new MessageEvent<>("Authority", authorityModel));
        closeActivity();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null) {
            if (event.tag.equals("journal_search_friend")) {
                if (event.data != null) {
                    authorityModel = (AuthorityModel) event.data;
                    adapter.setSelectList(authorityModel.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Appends the page at nextPageUrl and stores the new next link, so an empty next clears
     * nextPageUrl and turns load more off. On failure only the spinner stops and nextPageUrl
     * stays, so the next load more asks for the same page again.
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<MyFollowFriendListWrapperBean>, MyFollowFriendListWrapperBean>() {
            @Override
            public void onSuccess(MyFollowFriendListWrapperBean data) {
                refreshLayout.finishLoadMore();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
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
        // Reloads the first page. Old rows are cleared only on success, so a failed refresh keeps
        // what is shown. nextPageUrl changes only when the reply has a next link.
        Api.get("follow/", TAG, null, new OnServerCallBack<HttpResult<MyFollowFriendListWrapperBean>, MyFollowFriendListWrapperBean>() {
            @Override
            public void onSuccess(MyFollowFriendListWrapperBean data) {
                refreshLayout.finishRefresh();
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
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart and kept until onDestroy, so the search screen's event arrives
        // while it covers this one. The check avoids EventBus's error on registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
