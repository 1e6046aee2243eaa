/*
 * Shows one tab's news as a pull-to-refresh list that loads more pages on scroll. The tab's
 * InformationTabListBean arrives through the fragment arguments. getList fetches the first page
 * with filters derived from that bean and replaces mDataList, while getPageList follows the
 * server-supplied next URL and appends to it. Both methods share mDataList with the adapter and
 * keep nextPageUrl and the load-more switch in step with the server's next value. setListener
 * starts the first load through autoRefresh, and the fragment subscribes to EventBus between
 * onStart and onDestroy.
 */
package com.dravalix.seaweed.information.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.infomation.InformationListBean;
import com.dravalix.common.bean.infomation.InformationListWrapperBean;
import com.dravalix.common.bean.infomation.InformationTabListBean;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.information.R;
import com.dravalix.seaweed.information.adapter.InformationListAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资讯首页列表
 */
public class InformationHomeListFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private InformationListAdapter adapter;
    /**
     * Kept across view recreation so setViewData can remove the old instance before adding it
     * again.
     */
    private DividerItemDecoration decor;

    private HttpParams httpParams;
    /**
     * An empty value means no further page is known, and the load-more listener does nothing while
     * it is empty.
     */
    private String nextPageUrl = "";
    private InformationTabListBean informationTabListBean;
    private List<InformationListBean> mDataList = new ArrayList<>();

    /**
     * The tab bean is stored as a Serializable argument so it is restored with the fragment;
     * initData reads it back under the same key.
     */
    public static InformationHomeListFragment newInstance(InformationTabListBean data) {
        Bundle args = new Bundle();
        args.putSerializable("InformationTabListBean", data);
        InformationHomeListFragment fragment = new InformationHomeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.infomation_home_list_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        informationTabListBean = (InformationTabListBean) arguments.getSerializable("InformationTabListBean");
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // On a repeated setViewData the same decoration is removed and added again, so the
        // RecyclerView never carries it twice and the item spacing does not double.
        if (decor == null) {
            decor = new DividerItemDecoration(48, 16);
        } else {
            recyclerView.removeItemDecoration(decor);
        }
        recyclerView.addItemDecoration(decor);
        // The adapter is given mDataList, which getList and getPageList later change in place
        // before calling notifyDataSetChanged.
        adapter = new InformationListAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load more only follows a stored next URL; both request methods turn load more
                // off when the server returns none.
                if (!TextUtils.isEmpty(nextPageUrl)) {
                    getPageList();
                }
            }
        });
        // Shows the refresh indicator and fires onRefresh, so the first page comes through the
        // same getList path as a manual pull. The refresh listener must be set before this call.
        refreshLayout.autoRefresh();
    }

    /**
     * 分页
     */
    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {
            @Override
            public void onSuccess(InformationListWrapperBean data) {
                refreshLayout.finishLoadMore();
                // An empty next turns load more off, so reaching the end of the list stops
                // requesting pages.
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Stored even when empty, which is how the load-more listener learns that the last
                // page has been reached.
                nextPageUrl = data.next;
                if (!ListUtil.isEmpty(data.results)) {
                    // Appends after the rows already shown, so 20 loaded rows plus a page of 20
                    // gives 40.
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
     * 获取列表
     */
    private void getList() {
        // Created once and reused on every refresh, so each pull sends this tab's filter again.
        if (httpParams == null) {
            httpParams = new HttpParams();
        }
        // The fixed tabs use id -1: the subscribe tab sends ding_yue=1 and the square tab sends no
        // filter. A category tab with id 7 sends news_classify_id=7.
        if (informationTabListBean.id == -1) {
            if (TextUtils.equals(informationTabListBean.tabType, "information_subscribe")) {
                httpParams.put("ding_yue", 1);
            }
        } else {
            httpParams.put("news_classify_id", informationTabListBean.id);
        }
        Api.get(HttpUrlList.NEWS, TAG, httpParams, new OnServerCallBack<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {
            @Override
            public void onSuccess(InformationListWrapperBean data) {
                refreshLayout.finishRefresh();
                if (TextUtils.isEmpty(data.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = data.next;
                }
                // A refresh replaces the list rather than appending to it, so pulling again
                // returns to the first page.
                mDataList.clear();
                if (!ListUtil.isEmpty(data.results)) {
                    mDataList.addAll(data.results);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Called on the main thread for each MessageEvent posted while the fragment is registered; the
     * body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts, so this check keeps the same subscriber from
        // being registered twice. It stays registered until onDestroy.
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
}
