/*
 * Shows one journal entry and its comments in pages. The entry id comes from the launching intent.
 * A pull-to-refresh asks for the first comment page, and that response also carries the entry
 * itself, which fills the header views once. Load-more follows the server's next-page URL and
 * appends the results. Like, favorite, comment and share actions do nothing until the entry has
 * loaded; like and favorite change local state in a JournalUtils callback and post EventBus
 * messages, while comment dialogs trigger a fresh refresh. Between onStart and onDestroy the
 * activity also listens for follow changes and nested-comment success.
 */
package com.dravalix.seaweed.module.journal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.bean.journal.JournalCommentListBean;
import com.dravalix.common.bean.journal.JournalCommentListWrapperBean;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.ShareActivity;
import com.dravalix.seaweed.module.journal.adapter.JournalCommentListAdapter;
import com.dravalix.seaweed.module.journal.model.JournalUtils;
import com.dravalix.seaweed.module.questions.widget.CommentDialogFragment;
import com.dravalix.seaweed.utils.RouteUtils;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JournalDetailActivity extends BaseActivity {

    private TitleLayout flTitle;
    private CommonUserInfoItemLayout userInfo;
    private TextView tvContent;
    private ShowVideoOrImageListLayout recyclerViewImageList;
    private TextView tvLocationName;
    private TextView tvCollection;
    private TextView tvComment;
    private TextView tvPraise;
    private SmartRefreshLayout refreshLayout;
    private TextView tvCommentCount;
    private TextView tvPraiseCount;
    private RecyclerView recyclerViewComment;

    /**
     * Backing list shared with the adapter by reference. Refreshes clear and refill it in place,
     * load-more appends to it, and each change is followed by a notify call so the adapter
     * redraws.
     */
    private List<JournalCommentListBean> commentList = new ArrayList<>();
    private JournalCommentListAdapter commentListAdapter;

    /**
     * Entry id sent with every request. initData replaces this starting value with the intent
     * extra, or with 0 when the extra is missing.
     */
    private int log_id = 1;
    /**
     * Null until the first comment page returns. Click handlers check it, so actions before
     * loading do nothing. Every refresh replaces it with the response's entry.
     */
    private JournalListBean journalListBean;
    /**
     * Created on first use and then reused. Each action sets a new data callback on it just before
     * its request, so only the latest callback receives the result.
     */
    private JournalUtils journalUtils;
    /**
     * Next-page URL from the last response. The load-more listener only requests when this is
     * non-empty.
     */
    private String nextPageUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.journal_detail_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        log_id = getIntent().getIntExtra("log_id", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = findViewById(R.id.fl_title);
        userInfo = findViewById(R.id.user_info);
        tvContent = findViewById(R.id.tv_content);
        recyclerViewImageList = findViewById(R.id.recycler_view_image_list);
        tvLocationName = findViewById(R.id.tv_location_name);
        tvCommentCount = findViewById(R.id.tv_comment_count);
        tvPraiseCount = findViewById(R.id.tv_praise_count);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerViewComment = findViewById(R.id.recycler_view_comment);
        tvCollection = findViewById(R.id.tv_collection);
        tvComment = findViewById(R.id.tv_comment);
        tvPraise = findViewById(R.id.tv_praise);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The adapter must exist before setListener runs, because setListener attaches the item
        // click listener to it.
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        commentListAdapter = new JournalCommentListAdapter(mContext, commentList);
        recyclerViewComment.setAdapter(commentListAdapter);
    }

    /**
     * Shows is_liked through the text color and icon, plus the formatted like count. Called on
     * first load and after each like toggle, so it reads the current journalListBean.
     */
    private void setPraiseNum() {
        if (journalListBean.is_liked) {
            tvPraise.setTextColor(getResources().getColor(R.color.color_d4aa14));
            tvPraise.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_praise_yellow), null, null, null);
        } else {
            tvPraise.setTextColor(getResources().getColor(R.color.color_ff333333));
            tvPraise.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_agree_selected), null, null, null);
        }
        tvPraiseCount.setText(journalListBean.getLogLikeNumStr());
    }

    /**
     * Same pattern as setPraiseNum for the favorite button, but with no count to show.
     */
    private void setCollection() {
        //favorite
        if (journalListBean.is_collection) {
            tvCollection.setTextColor(getResources().getColor(R.color.color_d4aa14));
            tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_collection_yellow), null, null, null);
        } else {
            tvCollection.setTextColor(getResources().getColor(R.color.color_ff333333));
            tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_collection), null, null, null);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        flTitle.setOnSaveListener(type -> {
            if (journalListBean != null) {
                share();
            }
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getCommentList();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Triggers the refresh listener above, so the first comment page and the entry load as
        // soon as the listeners are in place.
        refreshLayout.autoRefresh();

        tvComment.setOnClickListener(view -> {
            if (journalListBean != null) {
                journalComment();
            }
        });
        tvCollection.setOnClickListener(view -> {
            if (journalListBean != null) {
                journalCollection();
            }
        });
        tvPraise.setOnClickListener(view -> {
            if (journalListBean != null) {
                journalLike();
            }
        });

        commentListAdapter.setOnItemClickListener((view, position, type) -> {
            // The position is captured by the lambda and used again in notifyItemChanged once the
            // request finishes.
            JournalCommentListBean journalCommentListBean = commentList.get(position);
            if (type.equals("comment_like")) {
                if (journalUtils == null) {
                    journalUtils = JournalUtils.newInstance(mContext);
                }
                journalUtils.setOnDataCallBack(data -> {
                    // Toggles the local flag and count instead of reading the response. For
                    // example, unliked with 5 likes becomes liked with 6, and a second success
                    // returns to unliked with 5.
                    journalCommentListBean.is_liked = !journalCommentListBean.is_liked;
                    if (journalCommentListBean.is_liked) {
                        ToastUtils.showToast(mContext, "点赞成功");
                        journalCommentListBean.lbc_liked_num += 1;
                    } else {
                        ToastUtils.showToast(mContext, "取消点赞");
                        journalCommentListBean.lbc_liked_num -= 1;
                    }
                    commentListAdapter.notifyItemChanged(position);

                }).commentPraise(journalCommentListBean.id);
            } else if (type.equals("comment_answer")) {
                if (journalUtils == null) {
                    journalUtils = JournalUtils.newInstance(mContext);
                }
                // The reply dialog targets this comment's id. When it reports success, the whole
                // list reloads from the first page.
                CommentDialogFragment.newInstance(journalCommentListBean.id, "comment_type_journal_answer")
                        .setOnDataCallBack(data -> {
                            refreshLayout.autoRefresh();
                        })
                        .show(getSupportFragmentManager(), "CommentDialogFragment");
            }
        });
    }

    private void share() {
        ShareModel shareModel = new ShareModel();
        // The share uses log_id as the item, with text, media and owner taken from the loaded
        // entry. The caller has already checked that the entry is non-null.
        shareModel.item_id = log_id;
        shareModel.item_type = ShareActivity.KEY_SHARE_TYPE_LOG;
        shareModel.share_title = "示例应用";
        shareModel.share_content = journalListBean.log_text;
        shareModel.share_image = journalListBean.getCoverImage();
        shareModel.share_video = journalListBean.getCoverVideo();
        shareModel.uuid = journalListBean.user;
        RouteUtils.openShareActivity(mContext, shareModel);
    }


    private void journalLike() {
        if (journalUtils == null) {
            journalUtils = JournalUtils.newInstance(mContext);
        }
        journalUtils.setOnDataCallBack(data -> {
            // Same local toggle as for comments: liked with 10 goes to unliked with 9. The
            // broadcast lets other screens holding this entry update, then the header is redrawn.
            journalListBean.is_liked = !journalListBean.is_liked;
            if (journalListBean.is_liked) {
                ToastUtils.showToast(mContext, "点赞成功");
                journalListBean.log_liked_num += 1;
            } else {
                ToastUtils.showToast(mContext, "取消点赞");
                journalListBean.log_liked_num -= 1;
            }
            EventBus.getDefault().post(new MessageEvent<>("journal_praise_success"));
            setPraiseNum();
        }).journalPraise(log_id);
    }

    private void journalCollection() {
        if (journalUtils == null) {
            journalUtils = JournalUtils.newInstance(mContext);
        }
        journalUtils.setOnDataCallBack(data -> {
            // Only the flag flips here, since no favorite count is shown. Which toast appears
            // depends on the new state.
            journalListBean.is_collection = !journalListBean.is_collection;
            if (journalListBean.is_collection) {
                ToastUtils.showToast(mContext, "收藏成功");
            } else {
                ToastUtils.showToast(mContext, "取消成功");
            }
            EventBus.getDefault().post(new MessageEvent<>("journal_collection_success"));
            setCollection();
        }).journalCollection(log_id);

    }

    private void journalComment() {
        CommentDialogFragment.newInstance(log_id, "comment_type_journal")
                .setOnDataCallBack(data -> {
                    // Broadcasts before reloading so listeners elsewhere can update their comment
                    // counts.
                    EventBus.getDefault().post(new MessageEvent<>("journal_comment_success"));
                    refreshLayout.autoRefresh();
                })
                .show(getSupportFragmentManager(), "CommentDialogFragment");
    }


    /**
     * 获取评论列表
     */
    private void getCommentList() {
        HttpParams httpParams = new HttpParams();
        // Only the entry id is sent; the server's response decides the page size and the next-page
        // link.
        httpParams.put("log_id", log_id);
        Api.get("log_comment/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalCommentListWrapperBean>, JournalCommentListWrapperBean>() {
            @Override
            public void onSuccess(JournalCommentListWrapperBean data) {
                // Stops the spinner on both success and failure. A null body leaves the list and
                // header unchanged.
                refreshLayout.finishRefresh();
                if (data != null) {
                    tvCommentCount.setText(data.count + "条评论");
                    // With no next URL, load-more is turned off, but nextPageUrl keeps its earlier
                    // value because it is only written in the else branch.
                    if (TextUtils.isEmpty(data.next)) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        nextPageUrl = data.next;
                    }
                    // Cleared only after a non-null response, so a failed refresh keeps the old
                    // comments visible.
                    commentList.clear();

                    if (!ListUtil.isEmpty(data.results)) {
                        commentList.addAll(data.results);
                    }
                    // Runs after the count text is set. On the first load, the entry's own comment
                    // count string replaces the text set above; later refreshes keep the server
                    // count.
                    updateViewState(data.log_result);
                    commentListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishRefresh();
            }
        });
    }


    /**
     * 获取评论列表 下一页
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalCommentListWrapperBean>, JournalCommentListWrapperBean>() {
            @Override
            public void onSuccess(JournalCommentListWrapperBean data) {
                refreshLayout.finishLoadMore();
                // Disables load-more on the last page so the footer stops asking for more.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Written even when empty, so the listener's empty check also blocks further
                // requests after the last page.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    commentList.addAll(data.results);
                }
                commentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Set to false after the first non-null entry fills the header, so later refreshes only update
     * journalListBean and leave the header views as they were.
     */
    public boolean isFirst = true;

    private void updateViewState(JournalListBean data) {
        journalListBean = data;
        // A null log_result clears journalListBean and fills nothing, which leaves every action
        // button inactive.
        if (journalListBean != null && isFirst) {
            userInfo.setData(journalListBean.avatar, journalListBean.getFirstName(), journalListBean.create_time, journalListBean.user, journalListBean.is_follow);
            tvContent.setText(journalListBean.log_text);
            tvCommentCount.setText(journalListBean.getLogCommentNumStr());
            setCollection();
            setPraiseNum();
            recyclerViewImageList.setData(journalListBean.log_material);
            setLocation();
            isFirst = false;
        }
    }

    private void setLocation() {
        if (TextUtils.isEmpty(journalListBean.log_release_position)) {
            // INVISIBLE rather than GONE keeps the row's space in the layout when there is no
            // position.
            tvLocationName.setVisibility(View.INVISIBLE);
        } else {
            tvLocationName.setVisibility(View.VISIBLE);
            tvLocationName.setText(journalListBean.log_release_position);
        }
    }

    /**
     * This is delivered on the main thread because it touches views. For "follow_state", data is
     * expected to be a Boolean; it is kept only once the journal has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.tag.equals("follow_state")) {
                // The cast assumes the sender put a Boolean in the event. The update is skipped if
                // the entry has not loaded yet.
                Boolean data = (Boolean) messageEvent.data;
                if (journalListBean != null) {
                    journalListBean.is_follow = data;
                    userInfo.setFollowState(journalListBean.is_follow);
                }
            } else if (messageEvent.tag.equals("journal_comment_comment_success")) {
                // Cleared first, so a load-more triggered before the new first page arrives does
                // nothing.
                nextPageUrl = "";
                getCommentList();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in one activity's life; the check keeps it from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only in onDestroy, so events keep arriving while the activity is stopped but
        // not yet destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
