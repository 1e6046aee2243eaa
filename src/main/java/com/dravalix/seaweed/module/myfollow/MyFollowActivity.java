/*
 * Shows the list returned by the "follow/" endpoint, page by page, through a MyFansAdapter.
 * Pull-to-refresh calls getList, which replaces the list and stores the next-page URL. Load-more
 * calls getPageList, which appends from that URL and then replaces it. Tapping a row opens that
 * user's home page, and tapping its icon sends a request through FollowUtils. A successful
 * request, or a "follow_state" event from EventBus, starts a new refresh. The title bar's save
 * action opens MyFriendAddActivity.
 */
package com.dravalix.seaweed.module.myfollow;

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
import com.dravalix.seaweed.utils.RouteUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFollowActivity extends BaseActivity {

    private TitleLayout flTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyFansAdapter adapter;

    /**
     * Holds the URL of the next page, taken from the server's next field. Load-more only fetches
     * while it is non-empty.
     */
    private String nextPageUrl = "";
    /**
     * Handed to the adapter; getList and getPageList change this list and then call
     * notifyDataSetChanged.
     */
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();
    /**
     * Position of the last tapped row, set in the click listener and read by follow().
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.my_follow_fragment;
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
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        adapter = new MyFansAdapter(mContext,mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        flTitle.setOnSaveListener(new TitleLayout.OnSaveListener() {
            @Override
            public void onClick(String str) {
                pageJump(MyFriendAddActivity.class);
            }
        });

        // A refresh always reloads from the first page rather than the stored next URL.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());

        // Load-more only fetches when a next URL is known. This is why both list calls disable
        // load-more when next is empty, so the footer is not offered with nothing to load.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if(!TextUtils.isEmpty(nextPageUrl)){
                getPageList();
            }
        });
        // This comes after the refresh listener is set, so the first page loads through getList as
        // soon as the screen is set up.
        refreshLayout.autoRefresh();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String tag) {
                // The position is stored first because follow() reads its row from currentPos.
                currentPos = position;
                // "detail" opens the home page of the row's follow_user. Any other tag, which is
                // "follow_user" from the icon, runs follow().
                if(tag.equals("detail")){
                    RouteUtils.openOtherUserHomeActivity(mContext,mDataList.get(currentPos).follow_user);
                }else{
                    follow();
                }
            }
        });
    }

    private void follow() {
        // The bean is only read for its id. After success the whole list is refetched, so the new
        // icon state comes from the server rather than from editing this bean.
        MyFollowFriendListBean data = mDataList.get(currentPos);
        // The row's follow_user is passed with false here, while MyFriendAddActivity passes uuid
        // with true.
        FollowUtils.newInstance(mContext).setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object obj) {
                refreshLayout.autoRefresh();
            }
        }).follow(data.follow_user,false);
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<MyFollowFriendListWrapperBean>, MyFollowFriendListWrapperBean>() {
            @Override
            public void onSuccess(MyFollowFriendListWrapperBean data) {
                // The footer is stopped before anything else, so it ends even when the page has no
                // rows.
                refreshLayout.finishLoadMore();
                // For example, on the last page next is empty, so load-more is switched off and
                // the list only grows by that page's results.
                if(TextUtils.isEmpty(data.next)){
                    refreshLayout.setEnableLoadMore(false);
                }else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // The stored URL is replaced by whatever the page returns, so each load-more moves
                // one page forward.
                nextPageUrl = data.next;
                if(!ListUtil.isEmpty(data.results)){
                    // Rows are appended rather than replaced, keeping the earlier pages above
                    // them.
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String reason) {
                // On failure only the footer stops. The list and nextPageUrl are kept, so the next
                // load-more retries the same URL.
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getList() {
        // No query parameters are sent, so the first page is fetched. Its next field feeds
        // getPageList.
        Api.get("follow/",TAG,null,new OnServerCallBack<HttpResult<MyFollowFriendListWrapperBean>, MyFollowFriendListWrapperBean>() {
            @Override
            public void onSuccess(MyFollowFriendListWrapperBean data) {
                refreshLayout.finishRefresh();
                // The list is cleared before adding, so a refresh after a follow change replaces
                // the rows instead of duplicating them.
                mDataList.clear();
                if(TextUtils.isEmpty(data.next)){
                    refreshLayout.setEnableLoadMore(false);
                }else {
                    refreshLayout.setEnableLoadMore(true);
                    // nextPageUrl is only set in this branch. When next is empty, load-more is
                    // disabled instead, so the stored URL goes unused.
                    nextPageUrl = data.next;
                }
                if(!ListUtil.isEmpty(data.results)){
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String reason) {
                // On failure the previous rows stay on screen.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Runs on the main thread because it drives the refresh layout. Any event tagged
     * "follow_state" reloads the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent messageEvent) {
        if(null != messageEvent){
            if(messageEvent.tag.equals("follow_state")){
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because onStart runs on every return to the screen, and EventBus
        // throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens only in onDestroy, so events keep arriving while the screen is
        // stopped and still trigger a refresh.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
