/*
 * Searches journal posts by text and shows the results in a two-column staggered grid, paging
 * through the server's next URL. A search action in the editor stores the trimmed text in log_text
 * and calls search, which replaces mDataList with the first page. Load-more then calls
 * getPageList, which appends the page at nextPageUrl. Pull-to-refresh is always off, and load-more
 * is on only while the last response carried a next link.
 */
package com.dravalix.seaweed.module.journal;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.journal.JournalListWrapperBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.JournalPlusAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class JournalSearchActivity extends BaseActivity {
    private EditText etSearch;
    private TextView tvCancel;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    /**
     * 查询内容
     */
    private String log_text = "";
    /**
     * 下一页的地址
     */
    private String nextPageUrl = "";
    /**
     * 帖子列表
     */
    private List<JournalListBean> mDataList = new ArrayList<>();
    private JournalPlusAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.journal_search_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);
        etSearch.requestFocus();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Two vertical columns. Items of different heights pack into whichever column is shorter.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(6, 18));
        adapter = new JournalPlusAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvCancel.setOnClickListener(v -> {
            closeActivity();
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The text is captured on any editor action, but a search runs only on
            // IME_ACTION_SEARCH.
            log_text = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                search();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // search() writes nextPageUrl only when the response has a next link, while
            // getPageList always overwrites it with data.next.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Both gestures start disabled. Only a response with a non-empty next turns load-more on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    private void search() {
        HttpParams httpParams = new HttpParams();
        // Sent to log/ as the log_text query parameter. An empty string is still sent.
        httpParams.put("log_text", log_text);
        Api.get("log/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                // The first page replaces earlier results, so a new query never mixes with an old
                // one. Null or empty results leave the list empty and show tvEmpty.
                mDataList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                showEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure the old list stays, and only the empty text is updated from it.
                showEmptyState();
            }
        });
    }

    /**
     * 显示空数据提示
     */
    private void showEmptyState() {
        if (ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean data) {
                // finishLoadMore runs on both success and failure so the load-more footer stops
                // its spinner.
                refreshLayout.finishLoadMore();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    // Each page is appended after the existing items. An empty page adds nothing
                    // but still refreshes the adapter.
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                refreshLayout.finishLoadMore();
            }
        });
    }
}
