/*
 * Searches questions by keyword and keeps a newest-first search history of at most ten terms,
 * which is persisted with Hawk. initData loads the stored history into historyList, and the tag
 * flow shows it through questionHistoryAdapter. Pressing the keyboard's search action, or tapping
 * a history tag, sets keyword and calls search(). search() moves the term to the front of the
 * history, saves it, and replaces mDataList with the first page from "question/". When a reply
 * carries a next URL, pull-up loading is turned on and getPageList() appends further pages;
 * leaving by cancel or back saves the history again before closing.
 */
package com.dravalix.seaweed.module.questions;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.bean.questions.QuestionsListBeanWrapper;
import com.dravalix.common.config.Constant;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.HomeQuestionsListAdapter;
import com.dravalix.seaweed.module.questions.adapter.QuestionHistoryAdapter;
import com.lzy.okgo.model.HttpParams;
import com.orhanobut.hawk.Hawk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class QuestionsSearchActivity extends BaseActivity {

    // UI
    private EditText etSearch;
    private TextView tvCancel;
    private ImageButton ibDelete;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private TagFlowLayout tagFlowLayout;

    // Adapter
    private HomeQuestionsListAdapter adapter;
    private QuestionHistoryAdapter questionHistoryAdapter;

    // Data
    private List<QuestionsListBean> mDataList = new ArrayList<>();
    /**
     * Last trimmed term from an editor action or a tag tap; search() sends it and records it in
     * the history.
     */
    private String keyword = "";
    /**
     * Next-page URL from the server; while it is empty the load-more listener does nothing.
     */
    private String nextPageUrl = "";
    /**
     * Newest first; questionHistoryAdapter is built on this same list, so every change needs
     * notifyDataChanged to show.
     */
    private List<String> historyList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.questions_search_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Any exception while reading storage is printed and the history simply starts empty.
        try {
            List<String> strings = Hawk.get(Constant.KEY_QUESTION_SEARCH_HISTORY);
            if (!ListUtil.isEmpty(strings)) {
                historyList.addAll(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        ibDelete = findViewById(R.id.ib_delete);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);

        etSearch.requestFocus();
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new HomeQuestionsListAdapter(mContext, mDataList);
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        recyclerView.setAdapter(adapter);

        // Tag positions map one-to-one onto historyList because the adapter wraps that list.
        questionHistoryAdapter = new QuestionHistoryAdapter(mContext, historyList);
        tagFlowLayout.setAdapter(questionHistoryAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvCancel.setOnClickListener(v -> {
            saveSearchHistory();
            closeActivity();
        });

        // keyword is refreshed on every editor action, but a search runs only for the search
        // action; returning false leaves the event to default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            keyword = etSearch.getText().toString().trim();

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                search();
            }

            return false;
        });

        // Returning true marks the tap as handled after the term is put back into the field and
        // searched again.
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            keyword = historyList.get(position);
            etSearch.setText(keyword);
            hideSoftKeyBord();
            search();
            return true;
        });

        // Clearing and then saving stores an empty list, so the history stays empty after the
        // screen is reopened.
        ibDelete.setOnClickListener(v -> {
            historyList.clear();
            saveSearchHistory();
            questionHistoryAdapter.notifyDataChanged();
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Both pull gestures start off; load more is turned on only once a reply reports a next
        // page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Appends the page at nextPageUrl to mDataList, then moves nextPageUrl to that page's next
     * link and turns load more off when there is none; finishLoadMore runs on both success and
     * failure to end the loading indicator.
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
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
            public void onFailure(int code, String message) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that the history is saved before the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSearchHistory();
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSearchHistory() {
        Hawk.put(Constant.KEY_QUESTION_SEARCH_HISTORY, historyList);
    }

    /**
     * 搜索问题
     */
    private void search() {
        // 保存搜索历史
        if (historyList.contains(keyword)) {
            // A repeated term is removed so that re-adding it at index 0 moves it to the front
            // without a duplicate: [a, b, c] searching b gives [b, a, c].
            historyList.remove(keyword);
        } else if (historyList.size() > 9) {
            // A new term with ten entries already present drops the oldest (last) entry first, so
            // a full list stays at ten.
            historyList.remove(historyList.size() - 1);
        }
        historyList.add(0, keyword);

        questionHistoryAdapter.notifyDataChanged();

        // History is saved on every search, not only on exit.
        saveSearchHistory();

        HttpParams httpParams = new HttpParams();
        httpParams.put("keyword", keyword);
        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {

                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                // Clearing before adding makes a new search replace the old results, even when the
                // reply has none.
                mDataList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }

                showEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure mDataList still holds the previous results, so the empty view
                // reflects those.
                showEmptyState();
            }
        });
    }

    /**
     * tvEmpty is visible only while mDataList is empty; both outcomes of a first-page search call
     * this.
     */
    private void showEmptyState() {
        if (ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
}
