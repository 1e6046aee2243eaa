/*
 * Shows one category's questions with pull-to-refresh and load-more. newInstance stores the
 * category id and the popular categories in the arguments, initData reads them back, and
 * setViewData hands the popular data to the adapter as header data. Refresh calls getList, which
 * reloads the first page and resets the list to a header entry plus results. Load-more calls
 * getPageList, which appends the page named by nextPageUrl. Both set nextPageUrl and whether
 * load-more is allowed from the response's next field.
 */
package com.dravalix.seaweed.module.questions.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.QuestionsClassifyBean;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.bean.questions.QuestionsListBeanWrapper;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.HomeQuestionsListAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeQuestionsListFragment extends BaseFragment {
    private DividerItemDecoration decor;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; once a refresh succeeds, its first entry is the header placeholder.
     */
    private List<QuestionsListBean> mDataList = new ArrayList<>();
    private HomeQuestionsListAdapter adapter;
    /**
     * Next-page URL from the last response; empty means no further page is known.
     */
    private String nextPageUrl = "";
    private QuestionsClassifyBean hotClassify;
    /**
     * 0 means no category filter, and getList then sends no classify_id.
     */
    private int classify_id = 0;

    public static HomeQuestionsListFragment newInstance(int id,QuestionsClassifyBean hotClassify) {

        Bundle args = new Bundle();
        args.putInt("classify_id",id);
        args.putSerializable("hotClassify",hotClassify);
        HomeQuestionsListFragment fragment = new HomeQuestionsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        classify_id = arguments.getInt("classify_id");
        hotClassify = (QuestionsClassifyBean) arguments.getSerializable("hotClassify");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.questions_list_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The decoration is kept across view recreation and removed before being added again, so
        // the divider is not applied twice.
        if (decor == null) {
            decor = new DividerItemDecoration(48, 18);
        } else {
            recyclerView.removeItemDecoration(decor);
        }
        recyclerView.addItemDecoration(decor);//设置分隔线
        adapter = new HomeQuestionsListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderData(hotClassify);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Requests only when a next page is known.
            if (!TextUtils.isEmpty(nextPageUrl))
                getPageList();
        });
        // Fires the refresh listener, so the first page loads as soon as the listeners are set.
        refreshLayout.autoRefresh();

    }


    /**
     * *分页请求
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishLoadMore();
                // An empty next disables load-more and is also stored in nextPageUrl.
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

    /**
     * 获取列表数据
     */
    private void getList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("question_title", "");
        // Category 0, used by the recommended tab, leaves out the classify_id filter.
        if (classify_id != 0)
            httpParams.put("classify_id", classify_id);
        Api.get("question/", TAG, httpParams, new OnServerCallBack<HttpResult<QuestionsListBeanWrapper>, QuestionsListBeanWrapper>() {
            @Override
            public void onSuccess(QuestionsListBeanWrapper data) {
                refreshLayout.finishRefresh();
                // On the last page nextPageUrl keeps its old value, but load-more is disabled, so
                // that URL is not requested again.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }

                // Refresh replaces the list rather than appending, and index 0 holds the header
                // placeholder even when results are empty.
                mDataList.clear();
                mDataList.add(new QuestionsListBean("header"));//添加表头

                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the old rows stay and only the refresh indicator stops.
                refreshLayout.finishRefresh();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Same registration guard as the home fragment: the fragment listens from onStart until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event == null) return;
        if (event.tag.equals("answer_success")) {//回答成功之后刷新列表
            // Only a page whose user-visible hint is set reloads after an answer, so other
            // category pages are not refreshed by this event.
            if (getUserVisibleHint()) {
                refreshLayout.autoRefresh();
            }
        }
    }

}
