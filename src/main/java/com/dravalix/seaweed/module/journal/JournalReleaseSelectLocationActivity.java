/*
 * Lets the user pick a place for a journal entry by searching AMap points of interest near the
 * stored user position. The keyword from the search box, the user's city code and the page number
 * in currentPage (counted from 1) make up a query of 20 items per page. Results come back
 * asynchronously to onPoiSearched. The first page replaces mDataList and later pages append to it,
 * and showEmptyState then sets the empty view and which gestures stay enabled. Tapping a row posts
 * a LocationInfo with the place title and coordinates under "PoiItem" and closes the screen.
 */
package com.dravalix.seaweed.module.journal;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.JournalReleaseSelectLocationAdapter;
import com.dravalix.seaweed.module.journal.model.LocationInfo;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JournalReleaseSelectLocationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private EditText etSearch;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    /**
     * Search text, read from the box on each editor action. It is still empty for the automatic
     * first search.
     */
    private String keyWord = "";
    /**
     * Page number, counted from 1. Refresh resets it to 1, load more adds one, and a failed later
     * page takes it back by one.
     */
    private int currentPage = 1;
    private PoiSearch.Query poiSearchQuery;
    private PoiSearch poiSearch;
    private JournalReleaseSelectLocationAdapter adapter;



    private List<PoiItem> mDataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_select_location_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = (EditText) findViewById(R.id.et_search);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new JournalReleaseSelectLocationAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // keyWord is updated on any editor action, but only the search action starts a query.
            // Refresh and load more are switched on first because showEmptyState may have turned
            // both off after an empty result.
            keyWord = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setEnableRefresh(true);
                refreshLayout.autoRefresh();
            }
            // Returning false lets the system handle the action as well.
            return false;
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // autoRefresh comes through here, so every new search starts from page 1.
                currentPage = 1;
                getList();
            }
        });

        // Runs the first search as soon as the screen is set up, before any text is typed.
        refreshLayout.autoRefresh();

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                getList();
            }
        });


        // position indexes mDataList, the list the adapter was built with.
        adapter.setOnItemClickListener((view, position, type) -> {
            PoiItem poiItem = mDataList.get(position);
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.log_release_position = poiItem.getTitle();
            locationInfo.latitude = poiItem.getLatLonPoint().getLatitude();
            locationInfo.longitude = poiItem.getLatLonPoint().getLongitude();
            EventBus.getDefault().post(new MessageEvent<>("PoiItem", locationInfo));
            closeActivity();
        });
    }

    public void getList() {
        // A new query and a new PoiSearch are built for each request, so each one uses the keyword
        // and page number current at call time.
        poiSearchQuery = new PoiSearch.Query(keyWord, "", GlobalData.USER_CITY_CODE);
        poiSearchQuery.setPageSize(20);
        poiSearchQuery.setPageNum(currentPage);

        poiSearch = new PoiSearch(this, poiSearchQuery);
        // The bound radius is in meters: 10 * 1000 keeps results within 10 km of the user latitude
        // and longitude held in GlobalData.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(GlobalData.USER_LATITUDE, GlobalData.USER_LONGITUDE), 10 * 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

        Logger.d(rCode);

        // 1000 is the AMap success code
        if (rCode == 1000) {
            // Page 1 means a new search or a refresh, so its results replace the list instead of
            // being appended.
            if (currentPage == 1) {
                refreshLayout.finishRefresh();
                mDataList.clear();
                if (!ListUtil.isEmpty(poiResult.getPois())) {
                    mDataList.addAll(poiResult.getPois());
                }

                // With 20 items per page, a first page of 20 turns load more on and a first page
                // of 12 turns it off. showEmptyState applies the same threshold again afterwards.
                if (mDataList.size() < 19) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            } else {
                // An empty later page ends paging and shows the no-more-data footer.
                if (!ListUtil.isEmpty(poiResult.getPois())) {
                    mDataList.addAll(poiResult.getPois());
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

        } else {
            // On error the spinner for the request in flight stops and the list is kept; a failed
            // later page is asked for again by the next load more.
            if (currentPage == 1) {
                refreshLayout.finishRefresh();
            } else {
                currentPage--;
                refreshLayout.finishLoadMore();
            }
        }
        // Runs after success and error alike. showEmptyState goes last, so its settings override
        // those made above.
        adapter.notifyDataSetChanged();
        showEmptyState();
    }



    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /**
     * An empty list shows tvEmpty and disables refresh and load more until the next search action.
     * A list shorter than a first page keeps load more off.
     */
    private void showEmptyState() {
        if (ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        } else {
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setEnableLoadMore(mDataList.size() >= 19);
            refreshLayout.setEnableRefresh(true);
        }
    }

}
