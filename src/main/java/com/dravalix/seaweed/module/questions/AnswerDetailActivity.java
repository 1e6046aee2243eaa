/*
 * Shows one answer, loaded by the id in the launching intent, together with its paged comment
 * list. The user can agree or withdraw agreement, collect the answer, comment on it, or go to
 * answering or inviting users for the parent question. getDetail fills answerDetail, the header
 * and the bottom bar, and every guarded tap handler does nothing until that object exists.
 * Pull-to-refresh runs getCommentList, which replaces the list and records nextPageUrl; load-more
 * runs getPageList, which appends the page at that URL. Agreement and collection results only
 * change local answerDetail fields and redraw, and follow-state changes arrive as EventBus events
 * while the activity is registered.
 */
package com.dravalix.seaweed.module.questions;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.AnswerCommentListBean;
import com.dravalix.common.bean.questions.AnswerCommentListWrapperBean;
import com.dravalix.common.bean.questions.AnswerListBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.CommonUserInfoItemLayout;
import com.dravalix.seaweed.module.questions.adapter.AnswerCommentListAdapter;
import com.dravalix.seaweed.module.questions.widget.CommentDialogFragment;
import com.dravalix.seaweed.utils.RouteUtils;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnswerDetailActivity extends BaseActivity {
    //回答id
    private int answerId;
    private AnswerListBean answerDetail;
    /**
     * An empty string means there is no further page; the load-more listener checks it before
     * calling getPageList, and each refresh or page response overwrites it with the response's
     * next link.
     */
    private String nextPageUrl = "";
    SmartRefreshLayout refreshLayout;
    private List<AnswerCommentListBean> commentList = new ArrayList<>();
    private AnswerCommentListAdapter commentListAdapter;
    /**
     * Request body shared by answerCollection and answerApproval; answerCollection clears it first
     * so that it sends only answer_id.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(2);

    /*================View========================*/
    private ImageButton ibReturn;
    private TextView tvSearch;
    private ImageButton ibMore;
    private TextView tvAnswerTitle;
    private TextView tvAnswerCount;
    private TextView tvInvitationQuestions;
    private TextView tvAnswer;
    private CommonUserInfoItemLayout userInfo;
    private TextView tvContent;
    private ShowVideoOrImageListLayout imageLayout;
    private RecyclerView recyclerViewComment;
    //底部评论view
    private TextView tvAgreeCount;
    private ImageButton ibUnagree;
    private TextView tvCollectionCount;
    private TextView tvComment;

    @Override
    protected int getLayoutId() {
        return R.layout.answer_detail_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Falls back to 0 when the intent has no answerId extra, and that value then goes into
        // every request path and body.
        answerId = getIntent().getIntExtra("answerId", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        tvSearch = findViewById(R.id.tv_search);
        ibMore = findViewById(R.id.ib_more);
        tvAnswerTitle = findViewById(R.id.tv_answer_title);
        tvAnswerCount = findViewById(R.id.tv_answer_count);
        tvInvitationQuestions = findViewById(R.id.tv_invitation_questions);
        tvAnswer = findViewById(R.id.tv_answer);
        userInfo = findViewById(R.id.user_info);
        tvContent = findViewById(R.id.tv_content);
        imageLayout = findViewById(R.id.image_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerViewComment = findViewById(R.id.recycler_view_comment);
        //底部评论view
        tvAgreeCount = findViewById(R.id.tv_agree_count);
        ibUnagree = findViewById(R.id.ib_unagree);
        tvCollectionCount = findViewById(R.id.tv_collection_count);
        tvComment = findViewById(R.id.tv_comment);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given commentList itself, so getCommentList and getPageList change that
        // list in place and then only call notifyDataSetChanged.
        commentListAdapter = new AnswerCommentListAdapter(mContext, commentList);
        recyclerViewComment.setAdapter(commentListAdapter);
        //获取回答详情
        getDetail();
    }

    @Override
    protected void setListener() {
        super.setListener();
        //返回
        ibReturn.setOnClickListener(v -> closeActivity());
        //收藏
        tvCollectionCount.setOnClickListener(v -> {
            // Taps before the detail has loaded do nothing, as the local flag is not known yet.
            if (answerDetail != null) {
                answerCollection();
            }
        });
        //点赞
        tvAgreeCount.setOnClickListener(v -> {
            // The two buttons split the toggle: tvAgreeCount only sends yes while not agreed, and
            // ibUnagree only sends no while agreed, so repeated taps on one button do not stack.
            if (answerDetail != null && !answerDetail.getIsApproval()) {
                //之前是没点赞的，则再次点击就是点赞
                answerApproval("yes");
            }
        });
        //取消点赞
        ibUnagree.setOnClickListener(v -> {
            if (answerDetail != null && answerDetail.getIsApproval()) {
                //之前是点赞的，则再次点击就是取消点赞
                answerApproval("no");
            }
        });
        //评论
        tvComment.setOnClickListener(v -> {
            CommentDialogFragment.newInstance(answerId, "comment_type_answer")
                    .setOnDataCallBack(new OnDataCallBack() {
                        @Override
                        public void callBack(Object data) {
                            // Once the dialog reports a posted comment, autoRefresh fires the
                            // refresh listener, so getCommentList reloads the first page and the
                            // comment count.
                            refreshLayout.autoRefresh();
                        }
                    })
                    .show(getSupportFragmentManager(), "CommentDialogFragment");
        });
        //查询
        tvSearch.setOnClickListener(v -> gotoInviteUser());
        //邀请问题
        tvInvitationQuestions.setOnClickListener(v -> gotoInviteUser());
        //写回答
        tvAnswer.setOnClickListener(v -> {
            if (answerDetail != null && answerDetail.question_results != null) {
                RouteUtils.openAnswerReleaseActivity(this.mContext, answerDetail.question_results.id);
            }
        });
        //查看全部回答
        tvAnswerCount.setOnClickListener(v -> closeActivity());
        //更多
        ibMore.setOnClickListener(v -> {
        });
        // Both pull-to-refresh and the autoRefresh call below go through getCommentList, which
        // always reloads from the first page.
        refreshLayout.setOnRefreshListener(refreshLayout -> getCommentList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // nextPageUrl stays empty until a refresh returns a next link, and it is emptied again
            // by a last page, so load-more sends no request in those states.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Starts the first comment load; it comes after the listener is set so that the refresh
        // reaches getCommentList.
        refreshLayout.autoRefresh();
    }

    private void gotoInviteUser() {
        // Search and invite both open the user search screen for the parent question with its id
        // as question_id, and they do nothing until a detail with a question has loaded.
        if (answerDetail != null && answerDetail.question_results != null) {
            Intent intent = new Intent(mContext, SearchUsersActivity.class);
            intent.putExtra("question_id", answerDetail.question_results.id);
            startActivity(intent);
            openActivityAnimation();
        }
    }

    /*
     * 获取回答详情
     * */
    private void getDetail() {
        // Failures are ignored, which leaves answerDetail null, so the guarded taps stay inert and
        // the views are not filled.
        Api.get("answer/" + answerId, TAG, null, new OnServerCallBack<HttpResult<AnswerListBean>, AnswerListBean>() {
            @Override
            public void onSuccess(AnswerListBean data) {
                updateViewState(data);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /*
     * 更新界面状态
     * */
    private void updateViewState(AnswerListBean data) {
        // A null body changes nothing. Otherwise the bean is stored first, because setAgreeNum,
        // setCollection and setCommentNum read answerDetail rather than data.
        if (data != null) {
            answerDetail = data;
            if (answerDetail.question_results != null) {
                tvAnswerTitle.setText(answerDetail.question_results.question_title);
                // For example, with answer_user_count 12 this reads 查看全部12个回答 >.
                tvAnswerCount.setText("查看全部" + answerDetail.question_results.answer_user_count + "个回答 >");
            }
            userInfo.setData(data.avatar, data.getFirstName(),data.create_time,data.user,data.is_follow);
            tvContent.setText(data.content);
            imageLayout.setData(data.answer_material);
            //点赞
            setAgreeNum();
            //收藏
            setCollection();
            //评论
            setCommentNum();
        }
    }


    /*
     * 点赞
     * */
    private void setAgreeNum() {
        // Requires answerDetail to be loaded; it is only called from updateViewState and after a
        // successful approval post.
        if (answerDetail.getIsApproval()) {
            tvAgreeCount.setTextColor(getResources().getColor(R.color.color_d4aa14));
            tvAgreeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_praise_yellow), null, null, null);
        } else {
            tvAgreeCount.setTextColor(getResources().getColor(R.color.color_ff999999));
            tvAgreeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_agree_unselected), null, null, null);
        }
        tvAgreeCount.setText("赞同" + answerDetail.agree_with_num);
    }

    /*
     * 收藏
     * */
    private void setCollection() {
        if (answerDetail.is_collection) {
            tvCollectionCount.setText("已收藏");
        } else {
            tvCollectionCount.setText("收藏");
        }
    }

    /*
     * 评论数量
     * */
    private void setCommentNum() {
        tvComment.setText(answerDetail.getCommentNum());
    }

    /**
     * 回答收藏
     */
    private void answerCollection() {
        map.clear();
        map.put("answer_id", answerId);
        Api.post("collection/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                // The flag is flipped locally rather than read back from the server: false becomes
                // true, the 收藏成功 toast shows, and setCollection changes the text to 已收藏.
                answerDetail.is_collection = !answerDetail.is_collection;
                if (answerDetail.is_collection) {
                    ToastUtils.showToast(mContext, "收藏成功");
                } else {
                    ToastUtils.showToast(mContext, "取消成功");
                }
                setCollection();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 回答点赞
     */
    private void answerApproval(String yes_no) {
        // yes_no is the value chosen by the tapped button, either yes or no.
        map.put("answer_id", answerId);
        map.put("yes_no", yes_no);
        Api.post("answer/approval/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if ("yes".equals(yes_no)) {
                    ToastUtils.showToast(mContext, "赞同成功");
                    // The count is adjusted locally: with 5 agrees, a successful yes shows 赞同6,
                    // and a later successful no brings it back to 赞同5.
                    answerDetail.agree_with_num++;
                } else {
                    ToastUtils.showToast(mContext, "取消赞同");
                    answerDetail.agree_with_num--;
                }
                //仅本地假显示
                answerDetail.is_approval = yes_no;
                setAgreeNum();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /*
     * 获取answer评论
     * */
    private void getCommentList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("answer_id", answerId);
        Api.get("answer_comment/", TAG, httpParams, new OnServerCallBack<HttpResult<AnswerCommentListWrapperBean>, AnswerCommentListWrapperBean>() {
            @Override
            public void onSuccess(AnswerCommentListWrapperBean data) {
                //详情可能尚未返回
                if (data != null && answerDetail != null) {
                    // The list response's total replaces the detail's comment count, so the bottom
                    // bar updates after a new comment triggers a refresh.
                    answerDetail.comment_num = data.count;
                    setCommentNum();
                }
                refreshLayout.finishRefresh();
                // A null response keeps the comments shown.
                if (data == null) {
                    return;
                }
                // An empty next link switches load-more off; otherwise the link is kept for
                // getPageList.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                // Page one replaces the whole list, so a refresh after several appended pages
                // starts over from the first page.
                commentList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    commentList.addAll(data.results);
                }
                commentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /*
     * 获取下一页评论
     * */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<AnswerCommentListWrapperBean>, AnswerCommentListWrapperBean>() {
            @Override
            public void onSuccess(AnswerCommentListWrapperBean data) {
                refreshLayout.finishLoadMore();
                if (data == null) {
                    return;
                }
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Stored even when empty, so that after the last page the load-more guard stops
                // any further requests.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    // Results are appended after the comments already shown.
                    commentList.addAll(data.results);
                }
                commentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /*
     * 更新关注状态
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        // Only "follow_state" events are handled here, and their data is read as a Boolean. They
        // are ignored until the detail has loaded.
        if (event != null && event.tag.equals("follow_state") && answerDetail != null) {
            answerDetail.is_follow = (Boolean) event.data;
            userInfo.setFollowState(answerDetail.is_follow);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, and EventBus rejects
        // registering the same subscriber twice, so the check guards every call after the first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends delivery of follow_state events once the screen is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
