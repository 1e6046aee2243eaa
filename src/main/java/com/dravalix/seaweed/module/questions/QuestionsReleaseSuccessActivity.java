/*
 * Shows a question that was just published, read from the serialized "QuestionsReleaseSuccess"
 * extra, together with recommended users who can be invited to answer it. The header and user list
 * are filled once in setViewData. The search and invite buttons open the user search, and the
 * answer button opens the answer form; each passes the question's id. Tapping "follow" on a row
 * sends an invite through InviteUsersUtils and updates that row when the invite succeeds.
 */
package com.dravalix.seaweed.module.questions;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.bean.questions.QuestionsReleaseSuccessBean;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.QuestionsInvitationUsersAdapter;
import com.dravalix.seaweed.module.questions.model.InviteUsersUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题发布成功页面
 */
public class QuestionsReleaseSuccessActivity extends BaseActivity {

    private ImageButton ibReturn;
    private TextView tvSearch;
    private ImageButton ibMore;
    private TextView tvClassifyName;
    private TextView tvQuestions;
    private TextView tvQuestionsDesc;
    private TextView tvInvitationQuestions;
    private TextView tvAnswer;
    private RecyclerView recyclerView;
    private QuestionsInvitationUsersAdapter adapter;
    private QuestionsReleaseSuccessBean data;
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();
    /**
     * Position of the last tapped row. It is set on every tap, before the type is checked.
     */
    private int currentPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.questions_release_success_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Null when the extra is absent. setViewData then leaves the header empty and the user
        // list empty.
        data = (QuestionsReleaseSuccessBean) getIntent().getSerializableExtra("QuestionsReleaseSuccess");
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        tvSearch = findViewById(R.id.tv_search);
        ibMore = findViewById(R.id.ib_more);
        tvClassifyName = findViewById(R.id.tv_classify_name);
        tvQuestions = findViewById(R.id.tv_questions);
        tvQuestionsDesc = findViewById(R.id.tv_questions_desc);
        tvInvitationQuestions = findViewById(R.id.tv_invitation_questions);
        tvAnswer = findViewById(R.id.tv_answer);
        recyclerView = findViewById(R.id.recycler_view);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The recommended users are copied into the list that the adapter shows.
        if(data != null && !ListUtil.isEmpty(data.recommend_user))
            mDataList.addAll(data.recommend_user);
        adapter = new QuestionsInvitationUsersAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);

        if(data != null){
            tvQuestions.setText(data.data.question_title);
            tvQuestionsDesc.setText(data.data.describe);
            tvClassifyName.setText(data.data.classify_name);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(v -> closeActivity());
        tvSearch.setOnClickListener(v -> {
            Intent intent = new Intent(mContext,SearchUsersActivity.class);
            intent.putExtra("question_id",data.data.id);
            startActivity(intent);
            openActivityAnimation();
        });
        tvInvitationQuestions.setOnClickListener(v -> {
            Intent intent = new Intent(mContext,SearchUsersActivity.class);
            intent.putExtra("question_id",data.data.id);
            startActivity(intent);
            openActivityAnimation();
        });
        tvAnswer.setOnClickListener(v -> {
            Intent intent = new Intent(mContext,AnswerReleaseActivity.class);
            intent.putExtra("question_id",data.data.id);
            startActivity(intent);
            openActivityAnimation();
        });

        // Only the "follow" type sends an invite; any other type just updates currentPos.
        adapter.setOnItemClickListener((view, position, type) -> {
            currentPos = position;
            if(TextUtils.equals(type,"follow")){
                inviteUser();
            }
        });
    }

    /**
     * Sends an invite for the row's user uuid and the question id.
     */
    private void inviteUser(){
        // The row is kept here, as later taps move currentPos before the reply arrives.
        int pos = currentPos;
        // The bean is captured so that the callback updates this user even if the list is tapped
        // again before the reply arrives.
        MyFollowFriendListBean user = mDataList.get(pos);
        InviteUsersUtils.newInstance(mContext)
                .setOnDataCallBack(data -> {
                    ToastUtils.showToast(mContext,"邀请成功");
                    // The status is set on the captured bean, and then only that row is redrawn,
                    // not the whole list.
                    user.status = true;
                    adapter.notifyItemChanged(pos);
                }).invite(user.uuid, data.data.id);
    }
}
