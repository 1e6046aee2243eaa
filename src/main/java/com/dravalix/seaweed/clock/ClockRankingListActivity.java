/*
 * Lists the full check-in ranking for the port named by the incoming ClockListBean extra. initData
 * takes the port from the bean, and setViewData shows the bean's ranking caption and issues one
 * request with that port. A successful reply replaces the displayed list in place.
 */
package com.dravalix.seaweed.clock;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.clock.ClockListBean;
import com.dravalix.common.bean.clock.ClockRankListBean;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.seaweed.clock.adapter.ClockRankListAdapter;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡排行榜列表
 */

public class ClockRankingListActivity extends BaseActivity {

    private TextView tvClockLocation;
    private RecyclerView recyclerView;
    private List<ClockRankListBean> mDataList = new ArrayList<>();
    private ClockRankListAdapter adapter;
    private ClockListBean clockListBean;
    /**
     * Stays empty when no ClockListBean extra is supplied, and is then sent as-is in the request.
     */
    private String port = "";

    @Override
    protected void initData() {
        super.initData();
        clockListBean = (ClockListBean) getIntent().getSerializableExtra("ClockListBean");
        if (clockListBean != null) {
            port = clockListBean.port;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clock_ranking_list_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        tvClockLocation = (TextView) findViewById(R.id.tv_clock_location);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The default adapter constructor gives the full-list mode, unlike the short mode used on
        // the port detail screen.
        adapter = new ClockRankListAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getRankList();

        if (clockListBean != null) {
            tvClockLocation.setText(clockListBean.getClockPortRankStr());
        }
    }

    public void getRankList() {
        HttpParams httpParams=new HttpParams();
        // The port is the only filter sent to the full-ranking endpoint.
        httpParams.put("port",port);
        Api.get(HttpUrlList.CLOCK_PORT_ALL_DETAILS, TAG, httpParams, new OnServerCallBack<HttpResult<List<ClockRankListBean>>, List<ClockRankListBean>>() {

            @Override
            public void onSuccess(List<ClockRankListBean> result) {

                // Each success replaces the whole list in the instance the adapter holds; a failed
                // request leaves the list unchanged.
                mDataList.clear();
                mDataList.addAll(result);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String errMsg) {
            }
        });
    }

}
