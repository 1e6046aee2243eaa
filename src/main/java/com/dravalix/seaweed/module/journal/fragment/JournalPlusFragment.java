/*
 * Shows one journal feed as a two-column staggered grid with pull-to-refresh and load-more. The
 * type key given to newInstance chooses the first-page query in getList, and getList hands the
 * results to adapter.setNewData. getPageList follows nextPageUrl and hands each further page to
 * adapter.addData. After setViewData, page data reaches the adapter only through those two adapter
 * methods; this class never edits mDataList directly. Release, comment, praise and collection
 * events on EventBus reload the first page while this fragment is visible to the user.
 */
package com.dravalix.seaweed.module.journal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.dravalix.seaweed.module.journal.adapter.JournalPlusAdapter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JournalPlusFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JournalPlusAdapter adapter;
    private StaggeredGridLayoutManager layout;
    /**
     * Holds the next-page URL from the last response. When it is empty, the load-more listener
     * sends no request.
     */
    private String nextPageUrl = "";
    private List<JournalListBean> mDataList = new ArrayList<>();
    /**
     * Kept in a field across setViewData calls so the same decoration object can be removed before
     * it is added again.
     */
    private DividerItemDecoration decor;

    public static JournalPlusFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("journal_type", type);
        JournalPlusFragment fragment = new JournalPlusFragment();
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
        return R.layout.journal_plus_fragment;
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
        // Two spans. GAP_HANDLING_NONE stops the layout manager from moving items between columns
        // on its own to fill gaps.
        layout = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        layout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On every scroll state change, the cached span assignments are cleared, so the
                // next layout places items into columns afresh. This evens out columns whose items
                // differ in height.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.invalidateSpanAssignments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // On the first call the decoration is created. On a later call it is removed first, so the
        // RecyclerView never holds it twice and the spacing is not doubled.
        if (decor == null)
            decor = new DividerItemDecoration(6, 18);
        else recyclerView.removeItemDecoration(decor);
        recyclerView.addItemDecoration(decor);
        // mDataList only seeds the adapter; later data goes through setNewData and addData.
        adapter = new JournalPlusAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        // Refresh always reloads the first page. Load-more sends a request only when a next URL is
        // known; for example, after getPageList receives next = "", nextPageUrl is empty and
        // nothing is sent.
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
                // Load-more stays enabled only while the server returns a non-empty next URL.
                if (TextUtils.isEmpty(jounalListWrapperBean.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else refreshLayout.setEnableLoadMore(true);
                nextPageUrl = jounalListWrapperBean.next;
                // Only a non-empty result list is passed to addData. A null or empty page leaves
                // the grid as it was.
                if (!ListUtil.isEmpty(jounalListWrapperBean.results))
                    adapter.addData(jounalListWrapperBean.results);

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure the spinner stops and nextPageUrl is kept, so another pull retries
                // the same page.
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
                // When next is empty, load-more is switched off and this branch does not write
                // nextPageUrl.
                if (TextUtils.isEmpty(jounalListWrapperBean.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = jounalListWrapperBean.next;
                }
                // Results go straight to setNewData with no null or empty check, unlike the append
                // path in getPageList.
                adapter.setNewData(jounalListWrapperBean.results);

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
                // every tab in the pager refetch.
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
