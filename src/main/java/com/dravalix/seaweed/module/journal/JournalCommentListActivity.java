/*
 * Lists the replies under one comment, whose id comes from the "comment_id" intent extra, with
 * pull-to-refresh and paging. A refresh calls getCommentList, which replaces mDataList with the
 * first page from log_comment_two/. Load-more calls getPageList, which appends the page at
 * nextPageUrl. Both enable load-more only while the response carries a non-empty next link. A tap
 * can either like a reply or open a reply dialog, and each callback triggers a full refresh.
 */
package com.dravalix.seaweed.module.journal;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.journal.CommentSecondBean;
import com.dravalix.common.bean.journal.JournalCommentCommentListWrapperBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.JournalCommentCommentListAdapter;
import com.dravalix.seaweed.module.journal.model.JournalUtils;
import com.dravalix.seaweed.module.questions.widget.CommentDialogFragment;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class JournalCommentListActivity extends BaseActivity {

    SmartRefreshLayout refreshLayout;

    private TitleLayout flTitle;
    private RecyclerView recyclerView;
    private JournalCommentCommentListAdapter adapter;

    private int comment_id;

    /**
     * Next-page URL from the last response; load-more does nothing while it is empty.
     */
    private String nextPageUrl;

    /**
     * The list handed to the adapter: a refresh clears and refills it, paging appends to it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<CommentSecondBean> mDataList = new ArrayList<>();
    private JournalUtils journalUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.journal_comment_list_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        // A missing extra gives 0, which is then sent as log_comment_id and used for the reply
        // dialog.
        comment_id = getIntent().getIntExtra("comment_id", 0);
    }

    @Override
    protected void initView() {
        super.initView();

        refreshLayout = findViewById(R.id.refresh_layout);
        flTitle = findViewById(R.id.fl_title);
        recyclerView = findViewById(R.id.recycler_view);

    }

    @Override
    protected void setViewData() {
        super.setViewData();

        adapter = new JournalCommentCommentListAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void setListener() {
        super.setListener();

        // The adapter reports a position in mDataList and a type string; any type other than the
        // two below is ignored.
        adapter.setOnItemClickListener((view, position, type) -> {
            CommentSecondBean item = mDataList.get(position);
            if (type.equals("comment_like")) {
                // Created on the first like and reused afterwards; each like installs a fresh
                // callback on it.
                if (journalUtils == null) {
                    journalUtils = JournalUtils.newInstance(mContext);
                }
                journalUtils.setOnDataCallBack((Object data) -> {
                    // Reloads the list from the first page after the like call reports back,
                    // rather than updating the one row.
                    refreshLayout.autoRefresh();
                }).commentCommentPraise(item.id);

            } else if (type.equals("comment_answer")) {
                // The dialog is keyed by the activity's comment_id, not by the tapped reply's id.
                CommentDialogFragment.newInstance(comment_id, "comment_type_journal_answer")
                        .setOnDataCallBack(new OnDataCallBack() {
                            @Override
                            public void callBack(Object data) {
                                refreshLayout.autoRefresh();

                                // Posts journal_comment_comment_success on the default EventBus
                                // right after starting the refresh.
                                EventBus.getDefault().post(new MessageEvent<>("journal_comment_comment_success"));
                            }
                        })
                        .show(getSupportFragmentManager(), "CommentDialogFragment");
            }
        });


        refreshLayout.setOnRefreshListener((RefreshLayout refreshlayout) -> {
            getCommentList();
        });

        refreshLayout.setOnLoadMoreListener((RefreshLayout refreshlayout) -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });

        // Starts the first load; it comes after the refresh listener is registered so that
        // getCommentList actually runs.
        refreshLayout.autoRefresh();
    }


    private void getCommentList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("log_comment_id", comment_id);
        Api.get("log_comment_two/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalCommentCommentListWrapperBean>, JournalCommentCommentListWrapperBean>() {
            @Override
            public void onSuccess(JournalCommentCommentListWrapperBean data) {
                refreshLayout.finishRefresh();

                // With no next link, paging is switched off. nextPageUrl is only overwritten when
                // a link is present.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }

                // Clearing only after the response arrives keeps the old rows on screen during the
                // refresh.
                mDataList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the spinner stops; the list and paging state stay as they were.
                refreshLayout.finishRefresh();

            }
        });
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalCommentCommentListWrapperBean>, JournalCommentCommentListWrapperBean>() {
            @Override
            public void onSuccess(JournalCommentCommentListWrapperBean data) {
                refreshLayout.finishLoadMore();

                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Stored even when empty, so after the last page load-more is both disabled and
                // blocked by the empty check.
                nextPageUrl = data.next;

                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed page leaves nextPageUrl unchanged, so the next load-more requests the
                // same URL again.
                refreshLayout.finishLoadMore();
            }
        });
    }


}
