/*
 * Searches news by title and shows the results in a paged list. Pressing the keyboard's search
 * action stores the trimmed text and calls getList, which replaces the whole list. The server's
 * next link is kept in nextPageUrl, and pull-up load-more calls getPageList to append the
 * following page. Pull-to-refresh is never enabled, load-more is switched on only when a response
 * carries a next link, and tvEmpty is updated after each first-page response.
 */
package com.dravalix.seaweed.information;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.infomation.InformationListBean;
import com.dravalix.common.bean.infomation.InformationListWrapperBean;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.information.adapter.InformationListAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯搜索
 * */
public class InformationSearchActivity extends BaseActivity {
    private EditText etSearch;
    private TextView tvCancel;

    /**
     * Updated on every editor action, but only sent to the server when the action is search.
     */
    private String newsTitle = "";
    /**
     * Created lazily on the first search and reused for later ones.
     */
    private HttpParams httpParams;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    /**
     * Full URL of the next page as returned by the server. getPageList requests it directly, so
     * the search parameters are not added again.
     */
    private String nextPageUrl = "";
    private List<InformationListBean> mDataList = new ArrayList<>();
    private InformationListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_search;
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);//RecyclerView资源ID
        tvEmpty = findViewById(R.id.tv_empty);
        etSearch.requestFocus();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 16));
        adapter = new InformationListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void setListener() {
        super.setListener();
        tvCancel.setOnClickListener(v -> {
            closeActivity();
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            newsTitle = etSearch.getText().toString().trim();
            //搜索按键action
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                getList();
            }
            // Returning false lets the default handling of the editor action continue.
            return false;
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout ->{
            // Skips the request when no next-page URL is stored.
            if(!TextUtils.isEmpty(nextPageUrl)) {
                getPageList();
            }
        });
        // Both start disabled; getList turns load-more on when the first page reports more
        // results.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 搜索列表
     * */
    private void getList() {
        if(httpParams == null) {
            httpParams = new HttpParams();
        }
        httpParams.put("news_title", newsTitle);
        Api.get(HttpUrlList.NEWS, TAG, httpParams, new OnServerCallBack<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {
            @Override
            public void onSuccess(InformationListWrapperBean data) {
                // When there is no next link, nextPageUrl keeps its old value, but load-more is
                // disabled so that value is not used.
                if(TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }

                // A new search replaces earlier results rather than appending to them, and the
                // empty view is checked only after the new data is in place.
                mDataList.clear();
                if(!ListUtil.isEmpty(data.results)) mDataList.addAll(data.results);

                showEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the list is not cleared, so the empty view reflects whatever the
                // previous search left.
                showEmptyState();
            }
        });
    }

    /**
     * 加载分页数据
     * */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {
            @Override
            public void onSuccess(InformationListWrapperBean data) {
                // finishLoadMore is called on both success and failure so the load-more footer
                // leaves its loading state.
                refreshLayout.finishLoadMore();
                if(TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Unlike getList, this overwrites nextPageUrl even with an empty value, which,
                // together with load-more being disabled, ends paging.
                nextPageUrl = data.next;
                if(!ListUtil.isEmpty(data.results)) mDataList.addAll(data.results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 显示空的状态
     * */
    private void showEmptyState(){
        if(ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

}
