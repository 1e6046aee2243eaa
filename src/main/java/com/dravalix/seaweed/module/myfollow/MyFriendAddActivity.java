/*
 * Searches users by nickname through "users/search_user/" and shows the results with
 * MyFansAdapter. The keyboard's search action stores the trimmed text and starts a refresh, whose
 * listener calls getList. getList replaces the whole list in one response, with no paging, and
 * shows an empty-state text when no rows remain. Tapping a result's icon sends a request through
 * FollowUtils and, on success, repeats the same search so the icons show the new state. Row taps
 * tagged "detail" do nothing here.
 */
package com.dravalix.seaweed.module.myfollow;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.UserSearchBean;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.callback.OnItemClickListener;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.FollowUtils;
import com.dravalix.seaweed.module.myfans.adapter.MyFansAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFriendAddActivity extends BaseActivity {

    private EditText etSearch;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private MyFansAdapter adapter;

    /**
     * Trimmed search text, updated on every editor action and sent by getList as the nickname
     * query parameter.
     */
    private String nickname = "";
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();
    /**
     * Position of the last tapped row, read by follow().
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.my_friend_add_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = findViewById(R.id.et_search);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);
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
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The text is read on any editor action, but only the search action starts a query.
            // For example, "  ann " is stored as "ann".
            nickname = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                // Refresh is switched on before autoRefresh so the search runs through the refresh
                // listener. Once it is on, a pull repeats the current nickname.
                refreshLayout.setEnableRefresh(true);
                refreshLayout.autoRefresh();
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        });
        // Results arrive in one response, so load-more stays off for this screen.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String tag) {
                currentPos = position;
                // Only the icon's tag starts a follow request; a tap on the row body has no
                // effect.
                if(!tag.equals("detail")){
                    follow();
                }
            }
        });
    }

    private void follow() {
        // The row's uuid is sent, not follow_user as in MyFollowActivity.
        MyFollowFriendListBean data = mDataList.get(currentPos);
        FollowUtils.newInstance(mContext).setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object obj) {
                // getList is called directly rather than through autoRefresh, so the same nickname
                // is searched again without the refresh header being started.
                getList();
            }
        }).follow(data.uuid,true);
    }

    private void getList() {
        HttpParams httpParams = new HttpParams();
        // The parameter is sent even when nickname is empty.
        httpParams.put("nickname",nickname);
        Api.get("users/search_user/", TAG, httpParams, new OnServerCallBack<HttpResult<UserSearchBean>, UserSearchBean>() {
            @Override
            public void onSuccess(UserSearchBean data) {
                refreshLayout.finishRefresh();
                // The list is cleared first so each search replaces the previous results.
                mDataList.clear();
                if(ListUtil.isEmpty(data.result)){
                    refreshLayout.setEnableLoadMore(false);
                }
                if(!ListUtil.isEmpty(data.result)){
                    mDataList.addAll(data.result);
                }
                adapter.notifyDataSetChanged();
                // The empty state is decided after the adapter is notified, from the list's
                // current contents.
                showEmptyState();
            }

            @Override
            public void onFailure(int code, String reason) {
                refreshLayout.finishRefresh();
                // On failure the previous results are kept, so the empty text shows only if there
                // were none before.
                showEmptyState();
            }
        });
    }

    private void showEmptyState() {
        // GONE rather than INVISIBLE frees the text's space for the list when rows exist.
        if(ListUtil.isEmpty(mDataList)){
            tvEmpty.setVisibility(View.VISIBLE);
        }else{
            tvEmpty.setVisibility(View.GONE);
        }
    }

}
