/*
 * Shows one question with its answers, loaded in pages from the server by the question id passed
 * in the intent. setViewData attaches an adapter over mDataList and calls getList, which fetches
 * the first page together with the question itself. Pull-to-refresh repeats getList, while
 * load-more follows the stored nextPageUrl through getPageList. The header is filled from the
 * first question returned, and the invite, answer, open-answer and share actions do nothing until
 * a question has arrived. An "answer_success" event from EventBus starts a refresh and raises the
 * shown answer count.
 */
package com.dravalix.seaweed.module.questions;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.AnswerListBean;
import com.dravalix.common.bean.questions.AnswerListBeanWrapper;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.ShareActivity;
import com.dravalix.seaweed.module.questions.adapter.AnswerListAdapter;
import com.dravalix.seaweed.utils.RouteUtils;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionsDetailActivity  extends BaseActivity {

    private ImageButton ibReturn;
    private TextView tvSearch;
    private ImageButton ibMore;
    private TextView tvClassifyName;
    private TextView tvQuestions;
    private TextView tvQuestionsDesc;
    private TextView tvInvitationQuestions;
    private TextView tvAnswer;
    private TextView tvAnswerCount;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ShowVideoOrImageListLayout imageLayout;
    private AnswerListAdapter adapter;
    /**
     * Stays 0 when the intent has no "questionsId" extra. It is sent as question_id in getList and
     * handed on to the invite and answer screens.
     */
    private int questionsId = 0;
    /**
     * Full URL of the next answer page as returned by the server. getList sets it only when a next
     * page exists, while getPageList always copies data.next, including an empty value.
     */
    private String nextPageUrl = "";
    /**
     * This same list object is handed to the adapter and is only cleared and appended to, never
     * reassigned, so each notifyDataSetChanged reflects these changes.
     */
    private List<AnswerListBean> mDataList = new ArrayList<>();
    private QuestionsListBean questionsListBean = null;
    /**
     * The header views are written only while this is true. After the first non-null question it
     * turns false, and later loads leave the header and count as they are.
     */
    private boolean isFirst = true;

    @Override
    protected int getLayoutId() {
        return R.layout.questions_detail_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        questionsId =  getIntent().getIntExtra("questionsId",0);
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
        tvAnswerCount = findViewById(R.id.tv_answer_count);
        refreshLayout = findViewById(R.id.refresh_layout);

        recyclerView = findViewById(R.id.recycler_view);
        imageLayout = findViewById(R.id.image_layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        adapter = new AnswerListAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        // The first page is requested only after the adapter is attached, because the success
        // callback notifies that adapter.
        getList();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(v -> closeActivity());
        tvSearch.setOnClickListener(v -> {
            gotoInviteUser();
        });
        tvInvitationQuestions.setOnClickListener(v -> {
            gotoInviteUser();
        });
        tvAnswer.setOnClickListener(v -> {
            if(questionsListBean != null){
                RouteUtils.openAnswerReleaseActivity(mContext, questionsId);
            }
        });
        // The position indexes mDataList, the same list the adapter displays.
        adapter.setOnItemClickListener((view, position, type) -> {
            if(questionsListBean != null){
                RouteUtils.openAnswerDetailActivity(mContext, mDataList.get(position).id);
            }
        });

        // A pull reloads from the first page and replaces the list. Load-more fetches only when a
        // next URL is known.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });

        ibMore.setOnClickListener(v -> {
            if(questionsListBean != null){
                RouteUtils.openShareActivity(mContext, questionsListBean.id, ShareActivity.KEY_SHARE_TYPE_QUESTIONS,
                        questionsListBean.question_title, questionsListBean.describe,
                        questionsListBean.getShareImage(), questionsListBean.user);
            }
        });
    }

    private void gotoInviteUser(){
        if(questionsListBean != null){
            Intent intent = new Intent(mContext,SearchUsersActivity.class);
            intent.putExtra("question_id",questionsId);
            startActivity(intent);
            openActivityAnimation();
        }
    }

    /**
     * Appends the page at nextPageUrl to the list. On failure only the load-more state is finished
     * and nextPageUrl is kept, so the next load-more asks for the same page.
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<AnswerListBeanWrapper>, AnswerListBeanWrapper>() {
            @Override
            public void onSuccess(AnswerListBeanWrapper data) {
                refreshLayout.finishLoadMore();
                if (TextUtils.isEmpty(data.next)) {
                    //加载完毕
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // When the page is the last one, this stores an empty URL, and the load-more
                // listener then stops requesting.
                nextPageUrl = data.next;

                if(!ListUtil.isEmpty(data.results)){
                    mDataList.addAll(data.results);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Loads the first page for questionsId from "answer/". It replaces the answer list and passes
     * the returned question to updateViewState.
     */
    private void getList(){
        HttpParams httpParams = new HttpParams();
        httpParams.put("question_id", questionsId);
        Api.get("answer/",TAG,httpParams, new OnServerCallBack<HttpResult<AnswerListBeanWrapper>, AnswerListBeanWrapper>() {
            @Override
            public void onSuccess(AnswerListBeanWrapper data) {
                refreshLayout.finishRefresh();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }

                // The list is cleared only on success, so a failed refresh keeps the current
                // answers on screen.
                mDataList.clear();

                if(!ListUtil.isEmpty(data.results)){
                    mDataList.addAll(data.results);
                }

                // Runs before the adapter is notified, so questionsListBean is already current
                // when rows can be tapped.
                updateViewState(data.question_result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Stores the returned question every time, even null, so the action guards follow the latest
     * response. The text is written only on the first non-null question. For example, the first
     * load fills the header with count 3; a later refresh stores the new bean, but isFirst is
     * false, so the header and count stay as shown.
     */
    private void updateViewState(QuestionsListBean data){
        this.questionsListBean = data;
        if(questionsListBean != null && isFirst){
            tvClassifyName.setText(questionsListBean.classify_name);
            tvQuestions.setText(questionsListBean.question_title);
            tvQuestionsDesc.setText(questionsListBean.describe);
            imageLayout.setData(questionsListBean.question_material);
            setAnswerCount();
            isFirst = false;
        }
    }

    private void setAnswerCount(){
        tvAnswerCount.setText(questionsListBean.getAnswerCountStr());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back into view, so registration is checked
        // first. Unregistering happens only in onDestroy, which means events also arrive while the
        // screen is in the background.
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

    /**
     * The main thread mode lets the handler touch the refresh layout and the count view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        // The count is raised locally by one per event, for example 3 becomes 4. The refresh
        // started here will not overwrite it, because isFirst is already false. With no question
        // loaded there is no count to raise.
        if (event != null && event.tag.equals("answer_success")) {
            refreshLayout.autoRefresh();

            if (questionsListBean != null) {
                questionsListBean.answer_user_count++;
                setAnswerCount();
            }
        }
    }
}
