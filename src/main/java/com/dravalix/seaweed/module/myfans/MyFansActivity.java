/*
 * Lists the users who follow the current user, loaded from the "follow/" endpoint with fans=true.
 * Pull-to-refresh fetches the first page into a list shared with the adapter. Load-more fetches
 * the next-page URL the server returned and appends its results. Tapping a row either opens that
 * user's home page or toggles following them, and a successful toggle reloads the list. A
 * "follow_state" EventBus event also reloads it; the activity registers in onStart and unregisters
 * in onDestroy.
 */
package com.dravalix.seaweed.module.myfans;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.bean.journal.MyFollowFriendListWrapperBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.callback.OnItemClickListener;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.FollowUtils;
import com.dravalix.seaweed.module.myfans.adapter.MyFansAdapter;
import com.dravalix.seaweed.module.myfollow.MyFriendAddActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFansActivity extends BaseActivity {
    private TitleLayout flTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MyFansAdapter adapter;
    /**
     * Holds the server's "next" URL for the following page; load-more runs only when it is
     * non-empty.
     */
    private String nextPageUrl = "";
    /**
     * The same list instance is handed to the adapter, so changes here followed by
     * notifyDataSetChanged update the screen.
     */
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();

    /**
     * Index of the row last clicked, read later by follow().
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.my_fans_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = findViewById(R.id.fl_title);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new MyFansAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void setListener() {
        super.setListener();
        flTitle.setOnSaveListener(new TitleLayout.OnSaveListener() {
            @Override
            public void onClick(String type) {
                pageJump(MyFriendAddActivity.class);
            }
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        // autoRefresh fires the refresh listener set on the line above, which performs the first
        // load, so the listener must be set first.
        refreshLayout.autoRefresh();

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });

        // The adapter must already exist from setViewData, or this call would fail.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                currentPos = position;
                // The type "detail" opens the user's home page; any other type toggles the follow
                // state.
                if (type.equals("detail")) {
                    RouteUtils.openOtherUserHomeActivity(mContext, mDataList.get(currentPos).uuid);
                } else {
                    follow();
                }
            }
        });
    }

    //关注
    private void follow() {
        // Works on the row chosen in the latest click. The second argument is the negation of
        // is_mutual_follow, so a fan not yet followed back passes true.
        MyFollowFriendListBean data = mDataList.get(currentPos);
        FollowUtils.newInstance(mContext).setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
                // On success the whole list reloads rather than patching the one row, so every
                // follow flag comes from the server.
                refreshLayout.autoRefresh();
            }
        }).follow(data.uuid, !data.is_mutual_follow);
    }

    /**
     * Fetches the page at nextPageUrl and appends its results after the existing rows.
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
                // Overwritten even when empty, so after the last page further load-more requests
                // are skipped.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // The load-more spinner is stopped on failure too; nextPageUrl is unchanged, so a
                // later load-more retries the same page.
                refreshLayout.finishLoadMore();

            }
        });
    }

    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("fans", "true");
        Api.get("follow/", TAG, httpParams, new OnServerCallBack<HttpResult<MyFollowFriendListWrapperBean>, MyFollowFriendListWrapperBean>() {
            @Override
            public void onSuccess(MyFollowFriendListWrapperBean data) {
                refreshLayout.finishRefresh();
                // Clearing before adding makes a refresh replace the list instead of growing it.
                mDataList.clear();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    // The next URL is stored only when the server returns one.
                    nextPageUrl = data.next;
                }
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

    // 回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        // A null event is ignored; only the "follow_state" tag triggers a reload.
        if (event == null) {
            return;
        }
        if (event.tag.equals("follow_state")) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice when onStart runs again, because EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
