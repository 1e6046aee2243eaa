/*
 * Shows one journal feed as a vertical list with pull-to-refresh and load-more. The type key given
 * to newInstance picks the query for the first page. getList replaces the list with that page, and
 * getPageList follows the next URL held in nextPageUrl to append more. Both methods edit
 * mDataList, which JournalAdapter was built with, and then call notifyDataSetChanged. EventBus
 * events for a release, comment, praise or collection trigger a fresh first-page load while the
 * fragment is visible to the user.
 */
package com.dravalix.seaweed.module.journal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.journal.JournalListWrapperBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.JournalAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JournalFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JournalAdapter adapter;
    /**
     * Holds the next-page URL from the last response. When it is empty, the load-more listener
     * sends no request.
     */
    private String nextPageUrl = "";
    /**
     * This is the same list object the adapter is built with, so editing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<JournalListBean> mDataList = new ArrayList<>();

    /**
     * Stores the type key in the arguments so initData can read it back. getList matches it
     * against journal_follow, journal_find and journal_nearby.
     */
    public static JournalFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("journal_type", type);
        JournalFragment fragment = new JournalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String journal_type;

    @Override
    protected void initData(@NonNull Bundle arguments) {
        super.initData(arguments);
        journal_type = arguments.getString("journal_type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.journal_find_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_journal);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        adapter = new JournalAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        // Refresh always reloads the first page. Load-more sends a request only when a next URL is
        // known; for example, after getPageList receives next = "", nextPageUrl is empty and
        // nothing is sent.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!TextUtils.isEmpty(nextPageUrl))
                getPageList();
        });
        // autoRefresh runs the refresh listener, so the first page loads as soon as the listeners
        // are set.
        refreshLayout.autoRefresh();
    }

    private void getPageList() {
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {

            @Override
            public void onSuccess(JournalListWrapperBean jounalListWrapperBean) {
                refreshLayout.finishLoadMore();
                // Load-more is enabled only when the response carries a next URL. A response with
                // next = "" switches it off, so the user cannot pull for more.
                if (TextUtils.isEmpty(jounalListWrapperBean.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else refreshLayout.setEnableLoadMore(true);
                nextPageUrl = jounalListWrapperBean.next;
                // Results are appended, so earlier pages stay on screen. A null or empty result
                // list adds nothing, but the adapter is still notified.
                if (!ListUtil.isEmpty(jounalListWrapperBean.results))
                    mDataList.addAll(jounalListWrapperBean.results);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure the spinner stops and nextPageUrl is left unchanged, so another pull
                // asks for the same page again.
                refreshLayout.finishLoadMore();

            }
        });
    }

    private void getList() {
        HttpParams httpParams = null;
        // journal_follow sends keyword=follow, and journal_nearby sends the user longitude and
        // latitude stored in GlobalData. journal_find leaves httpParams null.
        if (journal_type.equals("journal_follow")) {
            httpParams = new HttpParams();
            httpParams.put("keyword", "follow");
        } else if (journal_type.equals("journal_find")) {

        } else if (journal_type.equals("journal_nearby")) {
            httpParams = new HttpParams();
            httpParams.put("longitude", GlobalData.USER_LONGITUDE);
            httpParams.put("latitude", GlobalData.USER_LATITUDE);
        }

        Api.get("log/", TAG, httpParams, new OnServerCallBack<HttpResult<JournalListWrapperBean>, JournalListWrapperBean>() {
            @Override
            public void onSuccess(JournalListWrapperBean jounalListWrapperBean) {
                refreshLayout.finishRefresh();
                if (TextUtils.isEmpty(jounalListWrapperBean.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = jounalListWrapperBean.next;
                }
                // The list is cleared before adding, so a refresh replaces the old feed instead of
                // appending to it.
                mDataList.clear();
                if (!ListUtil.isEmpty(jounalListWrapperBean.results))
                    mDataList.addAll(jounalListWrapperBean.results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                refreshLayout.finishRefresh();

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.tag.equals("journal_release_success")
                    || messageEvent.tag.equals("journal_comment_success")
                    || messageEvent.tag.equals("journal_praise_success")
                    || messageEvent.tag.equals("journal_collection_success")) {
                // Reloads only when getUserVisibleHint is true, so a single event does not make
                // every feed refetch at once.
                if (getUserVisibleHint()) {
                    // Cleared first so that a load-more made before the new first page arrives
                    // finds no next URL and sends nothing.
                    nextPageUrl = "";
                    getList();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because onStart can run many times in the fragment's life, and
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration happens only here, so events can still arrive between onStop and
        // onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
