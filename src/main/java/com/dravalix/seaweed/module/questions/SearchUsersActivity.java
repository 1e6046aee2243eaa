/*
 * Lets the user find other users by nickname and invite them to the question whose id arrives as
 * the "question_id" intent extra. Pressing the keyboard's search action sends nickname and
 * question_id to "users/search_user/" and replaces mDataList with the result. Tapping a row stores
 * its position in currentPos and calls inviteUser(), which marks that user as invited once
 * InviteUsersUtils reports success. setListener registers the row click on adapter, so
 * setViewData, which creates adapter, has to run before it.
 */
package com.dravalix.seaweed.module.questions;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.UserSearchBean;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.QuestionsInvitationUsersAdapter;
import com.dravalix.seaweed.module.questions.model.InviteUsersUtils;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户
 */
public class SearchUsersActivity extends BaseActivity {

    // UI
    private EditText etSearch;
    private TextView tvCancel;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    // Adapter
    private QuestionsInvitationUsersAdapter adapter;

    // Data
    private String nickname = "";
    /**
     * Sent with both the search and the invite; stays 0 when the intent has no such extra.
     */
    private int question_id = 0;
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();
    /**
     * Position of the last tapped row; the item click writes it just before inviteUser reads it.
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.search_users_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        question_id = intent.getIntExtra("question_id", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);

        etSearch.requestFocus();
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        adapter = new QuestionsInvitationUsersAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvCancel.setOnClickListener(v -> closeActivity());

        // nickname is refreshed on every editor action, but only the search action starts a
        // request; returning false leaves the event to default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            nickname = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                search();
            }
            return false;
        });

        adapter.setOnItemClickListener((view, position, type) -> {
            currentPos = position;
            inviteUser();
        });
    }


    /**
     * Invites the user at currentPos to question_id. On success that user's status becomes true
     * and the list is redrawn, as other taps or a new search may have come in the meantime.
     */
    private void inviteUser() {
        // The bean is fetched once here, so the callback updates this object; if a new search has
        // cleared mDataList in the meantime, the redraw no longer includes it.
        MyFollowFriendListBean user = mDataList.get(currentPos);
        InviteUsersUtils.newInstance(mContext).setOnDataCallBack(data -> {
            ToastUtils.showToast(mContext, "邀请成功");
            user.status = true;
            adapter.notifyDataSetChanged();
        }).invite(user.uuid, question_id);
    }

    /**
     * 搜索用户
     */
    private void search() {

        // Each search is one unpaged request whose whole result replaces the list.
        HttpParams httpParams = new HttpParams();
        httpParams.put("nickname", nickname);
        httpParams.put("question_id", question_id);

        Api.get("users/search_user/", TAG, httpParams, new OnServerCallBack<HttpResult<UserSearchBean>, UserSearchBean>() {
            @Override
            public void onSuccess(UserSearchBean data) {
                // Clearing first means a null reply or an empty result leaves the list empty and
                // the empty view shown.
                mDataList.clear();

                if (data != null && !ListUtil.isEmpty(data.result)) {
                    mDataList.addAll(data.result);
                }

                showEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed search keeps the previous rows, so the empty view follows those.
                showEmptyState();
            }
        });
    }

    private void showEmptyState() {
        if (ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
}
